/*
 * Builds the app's main screen from two fragments stacked in one container and a me-page view in
 * the same layout, and uses a single PageSwitcher to show one of them at a time. Tab positions,
 * page indices and the order of ME_SCREENS all line up, so a tap's position is used directly as an
 * index. The static pageSwitcher is the shared handle for switching pages, and it belongs to the
 * newest instance. The notification extra and a few request codes only set
 * AppConfig.reloadHomeCards; the reload itself is done elsewhere.
 */
package com.quarinor.phicare.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppConfig;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.adapter.MeListAdapter;
import com.quarinor.phicare.ui.balance.ActivateKcodeActivity;
import com.quarinor.phicare.ui.balance.BalanceAdviceFeedback;
import com.quarinor.phicare.ui.balance.BalanceFaqActivity;
import com.quarinor.phicare.ui.balance.BalanceSetFragment;
import com.quarinor.phicare.ui.balance.HealthFragment;
import com.quarinor.phicare.ui.balance.dataTrends.DataTrendsActivity;
import com.quarinor.phicare.ui.me.AccountManageActivity;
import com.quarinor.phicare.ui.me.AvatarHelper;
import com.quarinor.phicare.ui.me.LoginActivity;
import com.quarinor.phicare.ui.me.ModifyPasswordActivity;
import com.quarinor.phicare.ui.me.MyTargetActivity;
import com.quarinor.phicare.ui.me.PersonInfoModifyActivity;
import com.quarinor.phicare.ui.me.ShowImageActivity;
import com.quarinor.phicare.ui.me.body.BodyDataActivity;
import com.quarinor.phicare.ui.me.member.MemberManageActivity;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.ToastUtils;

/**
 * The main page: the health home, the scale page and the me page (the own avatar, which opens
 * full size, and the rows of the me screens), switched by the tabs at its foot. It hands the
 * pages its subscriptions, which end with it. Started from a weigh-in notification (extra AppConfig.notificationKey) it shows the health home and reloads its cards.
 */
public class MainPageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * These indices match the order of the tabs array (health, balance, me), so onClick passes a
     * tab's array position straight to switchTo.
     */
    public static final int PAGE_HEALTH = 0;
    public static final int PAGE_BALANCE = 1;
    public static final int PAGE_ME = 2;

    /** Switches the pages of the main page that is open. */
    public static PageSwitcher pageSwitcher;

    /** The screens of the me page's rows, in the order of R.array.me_list. */
    private static final Class<?>[] ME_SCREENS = {PersonInfoModifyActivity.class,
            MemberManageActivity.class, MyTargetActivity.class, BodyDataActivity.class,
            DataTrendsActivity.class, ModifyPasswordActivity.class, AccountManageActivity.class,
            ActivateKcodeActivity.class, BalanceAdviceFeedback.class, BalanceFaqActivity.class};

    private HealthFragment healthFragment;
    private BalanceSetFragment balanceSetFragment;
    private View mePage;
    private ImageView meAvatar;
    private TextView[] tabs;
    /**
     * Row labels from R.array.me_list; onItemClick reads them by position, and rows past the end
     * of ME_SCREENS are matched by their text instead.
     */
    private String[] meItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        healthFragment = new HealthFragment();
        // Each fragment gets the subscriptions before it is added, so it already has them when the
        // transaction runs.
        healthFragment.setSubscriptions(mSubscriptions);
        balanceSetFragment = new BalanceSetFragment();
        balanceSetFragment.setSubscription(mSubscriptions);
        // Both fragments are added once and afterwards only shown or hidden, so each keeps its
        // state across tab switches; the balance page starts hidden, so only the health page is
        // visible before the first switchTo.
        getFragmentManager().beginTransaction()
                .add(R.id.main_content, healthFragment)
                .add(R.id.main_content, balanceSetFragment)
                .hide(balanceSetFragment)
                .commit();
        mePage = findViewById(R.id.me_page);
        meItems = getResources().getStringArray(R.array.me_list);
        ListView meList = (ListView) findViewById(R.id.lv_me);
        meList.setAdapter(new MeListAdapter(this, R.layout.item_me_list, meItems));
        meList.setOnItemClickListener(this);
        meAvatar = (ImageView) findViewById(R.id.me_avatar);
        meAvatar.setOnClickListener(this);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_health),
                (TextView) findViewById(R.id.tab_balance), (TextView) findViewById(R.id.tab_me)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Must come after the fragments, mePage and tabs are set, because switchTo uses all of
        // them; each new MainPageActivity replaces the static switcher.
        pageSwitcher = new PageSwitcher();
        pageSwitcher.switchTo(PAGE_HEALTH);
        // Runs after the switcher exists, because a notification launch calls switchTo again.
        handleNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotification(intent);
    }

    private void handleNotification(Intent intent) {
        // The extra defaults to false, so an ordinary launch leaves the page and the reload flag
        // alone.
        if (intent.getBooleanExtra(AppConfig.notificationKey, false)) {
            pageSwitcher.switchTo(PAGE_HEALTH);
            AppConfig.reloadHomeCards = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The avatar may have been changed on the profile screen.
        if (pageSwitcher != null && pageSwitcher.getCurrentIndex() == PAGE_ME) {
            showAvatar();
        }
    }

    private void showAvatar() {
        String avatar = AccountManager.getInstance().getHeadPictureUrl();
        // With an empty URL nothing is loaded, and the ImageView keeps whatever image it already
        // shows.
        if (!TextUtils.isEmpty(avatar)) {
            AvatarHelper.loadAvatar(avatar, meAvatar);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After weighing or setting up the scale the home cards are reloaded on resume.
        if (requestCode == AppConfig.bindScaleRequestCode || requestCode == AppConfig.weighRequestCode) {
            AppConfig.reloadHomeCards = true;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == meAvatar) {
            startActivity(new Intent(this, ShowImageActivity.class));
        }
        // A tab's position is its page index, so tapping tab_me calls switchTo(2); tapping the
        // current tab runs switchTo again, which on the me page reloads the avatar.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == view) {
                pageSwitcher.switchTo(i);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The label is read before the bounds check, so every position must exist in
        // R.array.me_list; past the screen list, the row whose text equals check_update shows a
        // toast and any other row signs out.
        String item = meItems[position];
        // Every screen gets the help extra, but only the FAQ screen gets true: position 9 starts
        // BalanceFaqActivity with true, while position 0 starts PersonInfoModifyActivity with
        // false.
        if (position < ME_SCREENS.length) {
            // The Help row shows the help page of the FAQ screen.
            startActivity(new Intent(this, ME_SCREENS[position]).putExtra(
                    BalanceFaqActivity.HELP_QUESTION_EXTRA, ME_SCREENS[position] == BalanceFaqActivity.class));
        } else if (item.equals(getString(R.string.check_update))) {
            ToastUtils.showToastFromResId(R.string.latest_version);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            // The session is cleared and the login screen started, and then this activity is
            // finished so Back does not return to the main page.
            CommonUtils.clearSession();
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The static is cleared only if it still belongs to this instance, so a newer
        // MainPageActivity's switcher is not dropped.
        if (pageSwitcher != null && pageSwitcher.activity() == this) {
            pageSwitcher = null;
        }
        super.onDestroy();
    }

    /**
     * Shows one page of the main page and hides the others.
     */
    public class PageSwitcher {

        /**
         * Starts at 0, which is PAGE_HEALTH, and is set before the transaction runs.
         */
        private int currentIndex;

        /**
         * For example, switchTo(1) hides health, shows balance, sets the me page to GONE and
         * selects only tabs[1]; an index outside 0 to 2 hides every page and selects no tab.
         */
        public void switchTo(int index) {
            currentIndex = index;
            android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (index == PAGE_HEALTH) {
                transaction.show(healthFragment);
            } else {
                transaction.hide(healthFragment);
            }
            if (index == PAGE_BALANCE) {
                transaction.show(balanceSetFragment);
            } else {
                transaction.hide(balanceSetFragment);
            }
            transaction.commit();
            mePage.setVisibility(index == PAGE_ME ? View.VISIBLE : View.GONE);
            if (index == PAGE_ME) {
                // The avatar is loaded again every time the me page is shown.
                showAvatar();
            }
            for (int i = 0; i < tabs.length; i++) {
                tabs[i].setSelected(i == index);
            }
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        /**
         * Lets onDestroy check whether the static switcher belongs to the instance being
         * destroyed.
         */
        Activity activity() {
            return MainPageActivity.this;
        }
    }
}
