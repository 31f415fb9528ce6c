/*
 * Exercises sharing a measurement under Robolectric: a weigh-in is recorded and claimed, the
 * details page starts the share screen, and each share button is checked against the lines the
 * share library logs under the UMShareAPI tag. Target apps count as present only once their
 * package names are registered with the shadow package manager. The share screen is built while
 * RxJava's IO scheduler runs inline, so its data is in place when setup() returns. The shared URL
 * is always compared as the preview URL with /h5/share/pre/ replaced by /h5/share/.
 */
package com.quarinor.phicare.ui.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Every test in the class runs on a screen 360dp wide and 2000dp tall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ShareActivityTest extends AppTestSupport {

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // installPackage registers the package, so later package lookups in the same test find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Opens the share screen with the service's share texts in before it shows. */
    private static ShareActivity openShare(Intent intent) {
        // Replaces the IO scheduler with the immediate one, so work subscribed on IO runs on the
        // calling thread during setup().
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        try {
            return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        } finally {
            // The reset sits in finally so that a failing setup cannot leave later Rx calls in the
            // test running inline.
            RxJavaHooks.reset();
        }
    }

    /** The shares that the Umeng stand-in logged. */
    private static List<String> shares() {
        List<String> shares = new ArrayList<>();
        // ShadowLog keeps every item logged during the test in order, so index 0 is always the
        // first share.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMShareAPI")) {
            shares.add(item.msg);
        }
        return shares;
    }

    private static void touchUp(View view) {
        // Down time and event time are both now; the claim dialog's OK control gets a lone
        // ACTION_UP at 0,0 rather than a performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void shareAMeasurementFromItsDetailsToWeChat() {
        signIn();
        openHome("No scale connected");
        String mac = bindScale();
        // Records a weigh-in of 65.4 kg with 20 % body fat for the bound scale's MAC.
        StandIns.control("POST", "https://app-api.example:20011/standin/scale/weigh-in?mac=" + mac
                + "&weight=65.4&bfr=20");
        MainPageActivity home = openHome("Unclaimed weigh-ins");
        home.findViewById(R.id.balance_data_claim).performClick();
        Dialog claim = ShadowDialog.getLatestDialog();
        touchUp(claim.findViewById(R.id.fl_ok));
        // String.valueOf turns a missing toast into "null", so the poll keeps going instead of
        // throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("yours now"));
        home = openHome("65.4");

        home.findViewById(R.id.data_details).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DataDetailsActivity detailsPage =
                Robolectric.buildActivity(DataDetailsActivity.class, details).setup().get();
        WebView detailsView = (WebView) detailsPage.findViewById(R.id.datadetailsWebView);
        assertTrue(StandIns.control("GET", shadowOf(detailsView).getLastLoadedUrl())
                .contains("Weight 65.4 kg"));
        ServicePagesTest.outsideLinkIsNotLoaded(detailsView);
        shareAction(detailsPage).performClick();
        Intent intent = shadowOf(detailsPage).getNextStartedActivity();
        // The share screen must be opened for the member currently selected.
        assertEquals(MemberManager.getInstance(detailsPage).getCurrentMemberId(),
                intent.getStringExtra("memberId"));

        // Registered before openShare, so the share screen finds the package present when it is
        // set up.
        install("com.tencent.mm");
        ShareActivity share = openShare(intent);
        WebView preview = (WebView) share.findViewById(R.id.shareWebView);
        String previewUrl = shadowOf(preview).getLastLoadedUrl();
        assertTrue(StandIns.control("GET", previewUrl).contains("Share preview"));
        ServicePagesTest.pageLoads(preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        ServicePagesTest.outsideLinkIsNotLoaded(preview);

        share.findViewById(R.id.share_wechat).performClick();
        ShadowLooper.idleMainLooper();
        // For example, a preview URL ending in /h5/share/pre/abc is shared as the same URL ending
        // in /h5/share/abc.
        String shared = previewUrl.replace("/h5/share/pre/", "/h5/share/");
        // The text carries the weigh-in's values: weight=65.4 and bfr=20 come out as "Weight 65.4
        // kg, body fat 20.0 %".
        assertEquals("share platform=WEIXIN url=" + shared
                + " title=My body data text=Weight 65.4 kg, body fat 20.0 %", shares().get(0));
        assertTrue(StandIns.control("GET", shared).contains("Weight 65.4 kg"));
        // Another second of main looper time, after which the screen must have finished following
        // the share.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(share.isFinishing());
    }

    private static Intent shareIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("memberId", MemberManager.getInstance(RuntimeEnvironment.getApplication())
                        .getCurrentMemberId())
                .putExtra("measureId", "-1").putExtra("fromActivity", "fromHistory");
    }

    @Test
    public void momentsAndQzoneGetTheTextAsTitleAndQqGetsBoth() {
        signIn();
        openHome("No scale connected");
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        ShareActivity share = openShare(shareIntent());
        share.findViewById(R.id.share_wxcircle).performClick();
        share.findViewById(R.id.share_qq_options).performClick();
        share.findViewById(R.id.share_qzone).performClick();
        String url = shadowOf((WebView) share.findViewById(R.id.shareWebView)).getLastLoadedUrl()
                .replace("/h5/share/pre/", "/h5/share/");
        List<String> shares = shares();
        // Exactly one log line per button clicked, in click order.
        assertEquals(3, shares.size());
        // WEIXIN_CIRCLE and QZONE put the share text into the title and log text=null, while QQ
        // keeps the fixed title and sends the text separately.
        assertEquals("share platform=WEIXIN_CIRCLE url=" + url
                + " title=No weigh-in yet text=null", shares.get(0));
        assertEquals("share platform=QQ url=" + url + " title=My body data text=No weigh-in yet",
                shares.get(1));
        assertEquals("share platform=QZONE url=" + url + " title=No weigh-in yet text=null",
                shares.get(2));
    }

    private static View shareAction(DataDetailsActivity details) {
        ViewGroup bar = (ViewGroup) details.findViewById(R.id.data_title_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The actions sit in the first LinearLayout among the title bar's children, and the
            // share button is taken to be that layout's first child.
            if (bar.getChildAt(i) instanceof LinearLayout) {
                return ((LinearLayout) bar.getChildAt(i)).getChildAt(0);
            }
        }
        throw new AssertionError("no actions in the title bar");
    }

    @Test
    public void noShareWithoutAMeasurementOrWithoutTheApp() {
        signIn();
        openHome("No scale connected");
        // The details of a member without weigh-ins, as the basic data card opens them.
        DataDetailsActivity details = Robolectric.buildActivity(DataDetailsActivity.class,
                new Intent().putExtra("measure_id", -1L).putExtra("measureId", "-1")).setup().get();
        shareAction(details).performClick();
        // With measureId -1 there is nothing to share, so a toast explains it instead of opening
        // the share screen.
        assertEquals("There is no measurement to share", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(details).getNextStartedActivity();
        // Either nothing was started, or only an intent naming no component, so no share screen
        // was opened.
        assertTrue(started == null || started.getComponent() == null);

        ShareActivity share = openShare(shareIntent());
        share.findViewById(R.id.share_qq_options).performClick();
        // Without com.tencent.mobileqq registered, the button finishes the screen and asks for the
        // install.
        assertTrue(share.isFinishing());
        assertEquals("Please install the app first", ShadowToast.getTextOfLatestToast());
        // A fresh screen is needed because the previous one is already finishing.
        share = openShare(shareIntent());
        share.findViewById(R.id.share_wechat).performClick();
        assertTrue(share.isFinishing());
        // Neither button reached the share library, so nothing was logged.
        assertTrue(shares().isEmpty());
    }

}
