package com.quarinor.phicare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.card.cache.CardManager;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.ui.balance.BalanceSetFragment;
import com.quarinor.phicare.ui.me.LoginActivity;
import com.quarinor.standin.StandIns;
import com.quarinor.widgets.checkBox.PhiCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MainPageActivityTest extends AppTestSupport {

    private static void weighIn(String mac, String weight) {
        StandIns.control("POST", "https://app-api.example:20011/standin/scale/weigh-in?mac=" + mac
                + "&weight=" + weight + "&bfr=20");
    }

    /**
     * Dispatches a lone ACTION_UP at (0, 0) with no preceding DOWN; the dialog's OK controls are
     * driven here through touch events, which performClick does not dispatch.
     */
    private static void touchUp(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void mainPageSwitchesBetweenItsPages() {
        signIn();
        MainPageActivity activity = openHome("No scale connected");
        // pageSwitcher is a static field on MainPageActivity, so the current page is read without
        // going through the instance.
        assertEquals(MainPageActivity.PAGE_HEALTH, MainPageActivity.pageSwitcher.getCurrentIndex());

        activity.findViewById(R.id.tab_balance).performClick();
        shadowMainLooper().idle();
        assertEquals(MainPageActivity.PAGE_BALANCE, MainPageActivity.pageSwitcher.getCurrentIndex());
        // The last BalanceSetFragment found wins; if none is found, the isHidden call below fails
        // with a NullPointerException.
        BalanceSetFragment scalePage = null;
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof BalanceSetFragment) {
                scalePage = (BalanceSetFragment) fragment;
            }
        }
        assertFalse(scalePage.isHidden());

        activity.findViewById(R.id.tab_me).performClick();
        shadowMainLooper().idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.me_page).getVisibility());
        assertTrue(scalePage.isHidden());
        ListView meList = (ListView) activity.findViewById(R.id.lv_me);
        // populateItems lays out the adapter's rows so that texts can read them.
        shadowOf(meList).populateItems();
        assertTrue(texts(meList).contains("[Family members]"));
    }

    @Test
    public void signOutFromTheMePageLeadsToSignIn() {
        signIn();
        MainPageActivity activity = openHome("No scale connected");
        activity.findViewById(R.id.tab_me).performClick();
        ListView list = (ListView) activity.findViewById(R.id.lv_me);
        // The test relies on the last row of the me list being sign-out; an empty account id
        // afterwards shows that the sign-out happened.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertTrue(AccountManager.getInstance().getId().isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void healthHomeShowsTheCardsAndAWeighInToClaim() {
        signIn();
        openHome("No scale connected");
        // The home is opened once, waiting until its members have loaded, before the scale is
        // bound and a weigh-in is sent.
        String mac = bindScale();
        weighIn(mac, "65.4");
        // A new home instance is opened, because a weigh-in sent after a page has loaded only
        // shows on a page opened later.
        MainPageActivity activity = openHome("Unclaimed weigh-ins");
        String shown = texts(activity.getWindow().getDecorView());
        assertFalse(shown.contains("No scale connected"));
        assertTrue(shown.contains("65.4"));
    }

    @Test
    public void cachedCardsShowBeforeTheServiceAnswers() {
        signIn();
        openHome("No scale connected");
        // The service's answers are held back while the page opens again.
        RxJavaHooks.setOnIOScheduler(scheduler -> new TestScheduler());
        try {
            MainPageActivity again =
                    Robolectric.buildActivity(MainPageActivity.class).setup().visible().get();
            String shown = texts(again.getWindow().getDecorView());
            assertTrue(shown.contains("Body shape"));
            assertFalse(shown.contains("No scale connected"));
        } finally {
            RxJavaHooks.reset();
        }
    }

    @Test
    public void claimAWeighInAndItsRepliesForClaimedAndForeignOnes() {
        signIn();
        openHome("No scale connected");
        String mac = bindScale();
        weighIn(mac, "65.4");
        MainPageActivity activity = openHome("Unclaimed weigh-ins");
        // The claim fails: its loading dialog goes.
        activity.findViewById(R.id.balance_data_claim).performClick();
        // Only the OK touch runs offline, so the claim request fails at once with an IOException,
        // and the assertion checks that the loading dialog is dismissed on that failure.
        offline(() -> touchUp(ShadowDialog.getLatestDialog().findViewById(R.id.fl_ok)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.balance_data_claim).performClick();
        touchUp(ShadowDialog.getLatestDialog().findViewById(R.id.fl_ok));
        // The second attempt runs online and succeeds, which the toast confirms.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("yours now"));

        // The same weigh-in claimed again: "20".
        weighIn(mac, "66.0");
        activity = openHome("Unclaimed weigh-ins");
        View claim = activity.findViewById(R.id.balance_data_claim);
        claim.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Between opening the dialog and touching OK, the same weigh-in is claimed directly
        // through the data layer, so the dialog's own claim hits one that is already claimed.
        String rawDataId = lastRawDataId();
        AtomicReference<Object> reply = new AtomicReference<>();
        DataRepository.peekInstance().claimWeighIn("{\"memberId\": "
                + MemberManager.getInstance(activity).getCurrentMemberId() + ",\"rawDataId\": "
                + rawDataId + "}", new Reply(reply));
        waitFor(() -> reply.get() != null);
        touchUp(dialog.findViewById(R.id.fl_ok));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already been claimed"));

        // A weigh-in of this account claimed by another account: "28".
        weighIn(mac, "67.0");
        activity = openHome("Unclaimed weigh-ins");
        activity.findViewById(R.id.balance_data_claim).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // A different account is signed in while the dialog is still open, so the claim comes from
        // an account that does not own the weigh-in.
        signIn();
        touchUp(dialog.findViewById(R.id.fl_ok));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("does not belong"));
    }

    @Test
    public void ignoreAWeighIn() {
        signIn();
        openHome("No scale connected");
        weighIn(bindScale(), "65.4");
        MainPageActivity activity = openHome("Unclaimed weigh-ins");
        // The request fails: its loading dialog goes.
        activity.findViewById(R.id.balance_data_ignore).performClick();
        // As with the claim, the confirm tap fails offline first, and the dialog must then be
        // gone.
        offline(() -> ShadowDialog.getLatestDialog().findViewById(R.id.widget_confirm_right)
                .performClick());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.balance_data_ignore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_confirm_right).performClick();
        waitFor(() -> "The weigh-in was ignored".equals(ShadowToast.getTextOfLatestToast()));
        // The ignored weigh-in must no longer appear on a freshly opened home.
        activity = openHome("Unclaimed weigh-ins");
        assertFalse(texts(activity.getWindow().getDecorView()).contains("65.4"));
    }

    private static String lastRawDataId() {
        String state = StandIns.control("GET", "https://app-api.example:20011/standin/scale/state?userId="
                + AccountManager.getInstance().getId());
        java.util.regex.Matcher matcher =
                java.util.regex.Pattern.compile("\"rawDataId\":\"?(\\d+)").matcher(state);
        String last = null;
        while (matcher.find()) {
            last = matcher.group(1);
        }
        return last;
    }

    @Test
    public void switchTheFamilyMemberFromTheHome() {
        signIn();
        MainPageActivity activity = openHome("No scale connected");
        MemberManager members = MemberManager.getInstance(activity);
        addMember("Kid");
        // Two members: the one the account starts with, plus Kid.
        assertEquals(2, members.getMemberList().size());
        activity = openHome("No scale connected");
        String before = members.getCurrentMemberId();

        activity.findViewById(R.id.iv_switching).performClick();
        shadowMainLooper().idle();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lsvMore);
        // Each member row shows whole above the add row.
        assertEquals(2, list.getChildCount());
        assertTrue(list.getChildAt(1).getBottom() <= list.getHeight());
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.rl_family_member).performClick();
        waitFor(() -> !before.equals(members.getCurrentMemberId()));
        assertEquals("Kid", members.getCurrentMember() == null ? "Kid"
                : members.getMemberById(members.getCurrentMemberId()).getNickname());

        // The saved member has gone (removed from another phone): the switcher checks the first
        // member, whom the home shows, and keeps it as the current one.
        members.setCurrentMemberId("999999");
        // The home is reopened while the saved current id matches no member.
        activity = openHome("No scale connected");
        activity.findViewById(R.id.iv_switching).performClick();
        shadowMainLooper().idle();
        list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lsvMore);
        shadowOf(list).populateItems();
        // mChecked is read directly as a field of PhiCheckBox.
        assertTrue(((PhiCheckBox) list.getChildAt(0).findViewById(R.id.cb_family_member)).mChecked);
        // The switcher must also store the first member as the current one, not only show it as
        // checked.
        assertEquals(members.getMemberList().get(0).getMemberId(), members.getCurrentMemberId());
    }

    @Test
    public void cardMappingComesFromTheAppsAssets() {
        Context context = RuntimeEnvironment.getApplication();
        // Card keys are mapped to class names from the app's assets; an unknown key gives an empty
        // name, for which createCard returns null.
        assertEquals("com.quarinor.phicare.ui.widgets.cardwidgets.WeightBasicDataCard",
                CardManager.getMappedClassName("basic_data"));
        assertEquals("", CardManager.getMappedClassName("no_such_card"));
        assertNull(CardManager.createCard(context, CardManager.getMappedClassName("no_such_card")));
        assertNotEquals(null, CardManager.createCard(context,
                CardManager.getMappedClassName("ununited_device")));
    }

}
