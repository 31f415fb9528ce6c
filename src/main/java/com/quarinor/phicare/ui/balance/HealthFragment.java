/*
 * Shows the health home page: a header with the current family member's avatar, and a
 * swipe-refreshable list of cards built from that member's weight data and claim list. Members
 * come from MemberManager. Each load or change of members posts MSG_REFRESH_CARDS to the handler,
 * which runs loadHomepageCard. Its weight-card request feeds showWeighCards, which in turn
 * requests the claim list that appends the balance_data_list card. A tap on the weigh icon starts
 * a separate chain: reload members, fetch the max measure id, lock the balance, then open
 * WeighUpOneActivity; every request goes into the CompositeSubscription handed in through
 * setSubscriptions.
 */
package com.quarinor.phicare.ui.balance;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppConfig;
import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.data.model.card.CardData;
import com.quarinor.phicare.data.remote.http.entry.BalanceLock;
import com.quarinor.phicare.data.remote.http.entry.BalanceLockResponse;
import com.quarinor.phicare.data.remote.http.entry.BaseDataResponse;
import com.quarinor.phicare.data.remote.http.entry.MaxMeasureIdResponse;
import com.quarinor.account.data.remote.entry.ServiceResponse;
import com.quarinor.phicare.data.remote.http.entry.UserIdRequest;
import com.quarinor.phicare.data.remote.http.entry.cloudaccount.WeighCardInfo;
import com.quarinor.phicare.ui.BaseFragment;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.adapter.FamilyMemberAdapter;
import com.quarinor.phicare.ui.me.AvatarHelper;
import com.quarinor.phicare.ui.me.member.MemberInfoFormActivity;
import com.quarinor.phicare.ui.widgets.RefreshRecyclerView.DividerItemDecoration;
import com.quarinor.phicare.ui.widgets.RefreshRecyclerView.RefreshRecyclerView;
import com.quarinor.phicare.ui.widgets.RefreshRecyclerView.adapter.Action;
import com.quarinor.phicare.ui.widgets.RefreshRecyclerView.adapter.CardAdapter;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.JsonUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.Preferences;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.card.cache.CardMapping;
import com.quarinor.widgets.PhiTitleBar;
import com.quarinor.widgets.PhiToast;
import com.quarinor.widgets.alertdialog.AlertDialog2;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as the click listener for the weigh icon, the member switcher, the member bar and the
 * dialog's add-member row; onClick tells them apart by view id.
 */
public class HealthFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "HealthFragment";
    /**
     * init health data
     */
    private final static int MSG_REFRESH_CARDS = 123;

    /**
     * show the swipe refresh indicator
     */
    private final static int MSG_SHOW_SWIPE_REFRESH = 124;

    private PhiTitleBar titleBar;

    /**
     * Rebuilt by showWeighCards and showCachedCards, which clear it and add cards in a fixed
     * order; handleCardClaim later appends one more card.
     */
    private CardAdapter cardAdapter;
    private ImageView weighIcon;
    private ImageView userFamilyIcon;
    private ImageView switchingIcon;
    /**
     * Position of the shown member in memberList. It is recomputed from MemberManager's current
     * member id whenever members load or change, and loadHomepageCard sets it to the index it is
     * given.
     */
    public int currentMemberIndex;
    /**
     * Only assigned through setSubscriptions, so it must be set before any request starts, since
     * every request path calls add on it.
     */
    private CompositeSubscription subscriptions;
    /**
     * True when the last showWeighCards call found a bound device; in that case the
     * ununited_device card is left out.
     */
    public boolean ununitedDevice;
    /**
     * Kept after the switcher dialog is built so that the add-member row's click can dismiss it.
     */
    private AlertDialog2 alertDialog;
    /**
     * List from MemberManager. Entry 0 is treated as the account holder: its nickname is
     * overwritten with the account nickname, and showMemberAvatar uses the account picture for
     * index 0.
     */
    private List<MemberInfo> memberList;
    private RefreshRecyclerView refreshRecyclerView;

    /**
     * Filled by handleMeasureId and passed as the max_measure_id extra when the lock succeeds with
     * status "0".
     */
    public String maxMeasureId;

    private boolean isJump;
    private HealthWeighBroadcast weighBroadcast;
    private Map<String, String> mCardTypeMap;
    private RelativeLayout familyMemberLayout;
    /**
     * Held so that a later loadMembers and onDestroy can remove exactly this listener from
     * MemberManager.
     */
    private MemberManager.MemberChangeListener memberListener;
    private View rootView;

    /**
     * Created without a Looper argument, so it runs on the thread that builds the fragment. A
     * message sent with a zero delay is queued, so the card reload or refresh indicator runs after
     * the current callback returns.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SHOW_SWIPE_REFRESH) {
                refreshRecyclerView.showSwipeRefresh();
            } else if (msg.what == MSG_REFRESH_CARDS) {
                loadHomepageCard(getCurrentMemberIndex());
            }
        }
    };

    /**
     * Counts user-id retries after a member-list failure. It is never reset in the code shown, so
     * initMember is tried at most once for the life of the fragment.
     */
    private int retryCount = 0;

    /**
     * First step after checkWeighLock: it receives the max measure id and then requests the
     * balance lock.
     */
    Observer<MaxMeasureIdResponse> measureIdSubscriber = new Observer<MaxMeasureIdResponse>() {
        @Override
        public void onNext(MaxMeasureIdResponse maxMeasureIdResponse) {
            handleMeasureId(maxMeasureIdResponse);
        }

        @Override
        public void onCompleted() {
            Logger.e(TAG, "onCompleted()");
        }

        @Override
        public void onError(Throwable e) {
            // A failure ends the weigh chain here, before any lock request is sent.
            Logger.e(TAG, "onError()" + e.toString());
            // The weigh icon listener that onClick removed comes back, so the user can try again.
            weighIcon.setOnClickListener(HealthFragment.this);
        }

        public void handleMeasureId(MaxMeasureIdResponse response) {
            // Stored on the fragment so that handleLockResponse can put it into the intent later.
            maxMeasureId = response.getData();
            // The lock is requested for MemberManager's current member. It is serialized from a
            // BalanceLock carrying only the member id, the same form checkWeighLock uses for the
            // measure-id request.
            String memberId = MemberManager.getInstance(PhiCareApp.getContext()).getCurrentMemberId();
            BalanceLock balanceLock = new BalanceLock();
            balanceLock.setMemberId(memberId);
            String lockRequest = JsonUtils.toJson(balanceLock);
            Subscription subscription = DataRepository.peekInstance().lockBalance(lockRequest, lockSubscriber);
            subscriptions.add(subscription);
        }
    };


    /**
     * Last step of the weigh chain: it reads the lock status and either opens WeighUpOneActivity
     * or shows a toast for the failure.
     */
    Observer<BaseDataResponse<BalanceLockResponse>> lockSubscriber = new Observer<BaseDataResponse<BalanceLockResponse>>() {
        // Records whether handleLockResponse opened the weigh screen, so onCompleted knows whether
        // to give the weigh icon its listener back.
        private boolean navigated = false;

        @Override
        public void onNext(BaseDataResponse<BalanceLockResponse> balanceLockResponse) {
            handleLockResponse(balanceLockResponse);
        }

        @Override
        public void onCompleted() {
            Logger.e(TAG, "onCompleted()"+navigated);
            // When no screen was opened, the user is still on this page and must be able to tap
            // again. After navigation the listener is restored by onResume instead.
            if (!navigated) {
                weighIcon.setOnClickListener(HealthFragment.this);
                Logger.e(TAG,"begin lock module ten");
            }
        }

        @Override
        public void onError(Throwable e) {
            Logger.e(TAG, "onError()" + e.toString());
            PhiToast.makeText(PhiCareApp.getContext(), PhiCareApp.getContext().getResources().getString(R.string.lock_failed_10), Toast.LENGTH_SHORT).show();
            weighIcon.setOnClickListener(HealthFragment.this);
        }

        public void handleLockResponse(BaseDataResponse<BalanceLockResponse> response) {
            Logger.e(TAG,"begin lock module");
            // Reset on each response so that a previous success does not stop onCompleted from
            // restoring the listener.
            navigated = false;
            String status= response.getStatus();
            // Status "0" means the request succeeded, but the lock flag in the data still decides.
            // Only the string "true" opens the screen; anything else shows the lock_failed_10
            // toast.
            if ("0".equals(response.getStatus())) {
                Logger.e(TAG,"begin lock module one");
                if ("true".equals(response.getData().getLock())) {
                    Logger.e(TAG,"begin lock module two");
                    navigated = true;
                    Intent intent = new Intent(getActivity(), WeighUpOneActivity.class);
                    intent.putExtra("max_measure_id", maxMeasureId);
                    getActivity().startActivityForResult(intent, AppConfig.weighRequestCode);
                } else {
                    PhiToast.makeText(PhiCareApp.getContext(), PhiCareApp.getContext().getResources().getString(R.string.lock_failed_10), Toast.LENGTH_SHORT).show();
                    Logger.e(TAG, response.toString());
                    Logger.e(TAG,"define one");
                }
            } else if("6".equals(status)){
                PhiToast.makeText(PhiCareApp.getContext(), PhiCareApp.getContext().getResources().getString(R.string.lock_failed_6), Toast.LENGTH_SHORT).show();
                Logger.e(TAG, response.toString());
                Logger.e(TAG,"define two");
            }else if("11".equals(status)){
                // Unlike the status "0" path, this branch leaves navigated false, so onCompleted
                // also puts the weigh icon's listener back.
                Intent intent = new Intent(getActivity(), WeighUpOneActivity.class);
                getActivity().startActivityForResult(intent, AppConfig.weighRequestCode);
                Logger.e(TAG,"define six");
            }else if("12".equals(status)){
                PhiToast.makeText(PhiCareApp.getContext(), PhiCareApp.getContext().getResources().getString(R.string.lock_failed_11), Toast.LENGTH_SHORT).show();
                Logger.e(TAG, response.toString());
                Logger.e(TAG,"define three");
            }else {
                PhiToast.makeText(PhiCareApp.getContext(), PhiCareApp.getContext().getResources().getString(R.string.lock_failed_10), Toast.LENGTH_SHORT).show();
                Logger.e(TAG, response.toString());
                Logger.e(TAG,"define four");
            }
        }
    };

    /**
     * request on cloud
     */
    Observer<WeighCardInfo> cardClaimSubscriber = new Observer<WeighCardInfo>() {

        @Override
        public void onNext(WeighCardInfo info) {
            handleCardClaim(info);
        }

        @Override
        public void onCompleted() {
            // Cancel the weigh notification
            NotificationManager notificationManager = (NotificationManager) PhiCareApp.getContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Runs once the claim request finishes, so a pending weigh notification is cleared
            // once the fresh list has been loaded.
            notificationManager.cancel(AppConfig.weighNotificationId);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            Logger.v("hao", "claim error : " + e.toString());
            PhiToast.makeText(PhiCareApp.getContext(), PhiCareApp.getContext().getResources().getString(R.string.please_check_net), Toast.LENGTH_SHORT).show();
            // The swipe indicator is dismissed here and in handleCardClaim, because the claim
            // request is the last request of a refresh.
            refreshRecyclerView.dismissSwipeRefresh();
        }

        public void handleCardClaim(WeighCardInfo info) {
            CardData cardData = new CardData();
            // The display name comes from CardMapping's type-to-name map, keyed by the same type
            // string set below.
            cardData.setCardName(mCardTypeMap.get("balance_data_list"));
            Logger.v("hao", "WeighCardClaim : " + JsonUtils.toJson(info.getData()));
            cardData.setContent(JsonUtils.toJson(info.getData()));
            cardData.setType("balance_data_list");
            List<CardData> cards = cardAdapter.getData();
            // Keeps a single balance card at the end. For example, with [basic_data, weight_chart,
            // balance_data_list], the old balance card is removed and the new one is added, which
            // still gives three cards.
            if (cards.get(cards.size() - 1).getType().equals("balance_data_list")) {
                cardAdapter.remove(cardAdapter.getData().size() - 1);
            }
            cardAdapter.add(cardData);
            refreshRecyclerView.dismissSwipeRefresh();
            cardAdapter.notifyDataSetChanged();
            Logger.d("refresh endTime", System.currentTimeMillis() + "");
        }
    };
    /**
     * request on cloud
     */
    Observer<WeighCardInfo> weightInfoSubscriber = new Observer<WeighCardInfo>() {

        @Override
        public void onNext(WeighCardInfo info) {
            handleWeightInfo(info);
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            try {
                e.printStackTrace();
                Logger.v("hao", "weight info error : " + e.toString());
                // On a network failure, the JSON cached for the current member is shown instead.
                // That goes through showWeighCards, so the claim request is still attempted.
                if (memberList != null && memberList.size() > 0) {
                    showWeighCards(
                            Preferences.getInstance().getString(AppConfig.healthHomepageKey + memberList.get(getCurrentMemberIndex()).getMemberId()));
                }
                PhiToast.makeText(PhiCareApp.getContext(), PhiCareApp.getContext().getResources().getString(R.string.please_check_net), Toast.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
            }
        }

        public void handleWeightInfo(WeighCardInfo info) {
            showWeighCards(JsonUtils.toJson(info));
        }
    };

    private void showToast(String message) {
        PhiToast.makeText(PhiCareApp.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showToastWithText(@StringRes int text, String message) {
        PhiToast.makeText(PhiCareApp.getContext(), getResources().getString(text)+message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for the single retry after the member list fails with "0". Once the user-id request
     * answers, members are loaded again without the refresh indicator.
     */
    class UserIdSubscriber extends Subscriber<ServiceResponse> {
        @Override
        public void onNext(ServiceResponse response) {
            handleResponse(response);
        }


        @Override
        public void onCompleted() {
            CommonUtils.onTokenRequestCompleted();
        }

        @Override
        public void onError(Throwable e) {
            PhiToast.makeText(PhiCareApp.getContext(), PhiCareApp.getContext().getResources().getString(R.string.please_check_net), Toast.LENGTH_SHORT).show();
        }

        public void handleResponse(ServiceResponse response) {
            loadMembers(false);
        }

    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params come from the container. initAll needs
        // rootView to already be set.
        rootView = inflater.inflate(R.layout.fragment_health_layout, null);
        initAll();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The avatar is reloaded on every hide or show, so a member changed on another page shows
        // up when this one returns.
        showMemberAvatar(currentMemberIndex);
    }

    private void initAll() {
        // Order matters. initView creates the adapter and finds the views. setupRecyclerView then
        // loads mCardTypeMap and starts the first member load, which may build cards at once.
        // setupListeners needs the views already found.
        initView();
        setupRecyclerView();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the weigh icon after navigating away, since onClick removes the listener and
        // only some paths of the weigh chain put it back.
        weighIcon.setOnClickListener(this);
        isJump = true;
        Logger.d("HealthFragment", "onResume: isJump = " + isJump);
        // reloadHomeCards is a shared flag in AppConfig. It is cleared after posting, so each
        // request to reload the cards triggers one reload.
        if (AppConfig.reloadHomeCards) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH_CARDS), 0);
            AppConfig.reloadHomeCards = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("hao", "requestCode : " + requestCode + ",   resultCode : " + resultCode + ",   data : " + data);
    }

    public void setSubscriptions(CompositeSubscription subscriptions) {
        this.subscriptions = subscriptions;
    }

    private void initView() {
        familyMemberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_family_member);
        switchingIcon = (ImageView) rootView.findViewById(R.id.iv_switching);
        cardAdapter = new CardAdapter(getActivity());
        titleBar = (PhiTitleBar) rootView.findViewById(R.id.ptb_health_title_bar);
        userFamilyIcon = (ImageView) rootView.findViewById(R.id.iv_user_family_icon);
        weighIcon = (ImageView) rootView.findViewById(R.id.iv_weigh_icon);
        refreshRecyclerView = (RefreshRecyclerView) rootView.findViewById(R.id.rrv_recyclerView);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        divider.setDivider(getResources().getDrawable(R.drawable.divider_homepage_card));
        refreshRecyclerView.addItemDecoration(divider);
    }

    private void setupRecyclerView() {
        // Must be loaded before any card is built, because each card's name is looked up in this
        // map by its type.
        mCardTypeMap = CardMapping.getInstance().getMapping();

        TitleBarUtils.setupTitleBarWithResId(getActivity(), titleBar, R.string.health);
        refreshRecyclerView.setSwipeRefreshColors(0xff437845, 0xffe44f98, 0xff2fac21);

        refreshRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshRecyclerView.setAdapter(cardAdapter);
        cardAdapter.NoLoadMore();
        // With true, the swipe indicator is shown while members load. The UserIdSubscriber retry
        // passes false.
        loadMembers(true);
        refreshRecyclerView.setRefreshAction(new Action() {
            @Override
            public void onAction() {
             /*
              * Refresh the data
             */
                handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH_CARDS), 0);
            }
        });


        // When the adapter reports a change to the balance list card, the cards for the current
        // member are reloaded and the avatar is refreshed.
        cardAdapter.setOnChangeBalanceDataListCard(new CardAdapter.onChangeBalanceDataListCard() {
            @Override
            public void setOnChangeBalanceDataListCard() {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH_CARDS), 0);
            showMemberAvatar(getCurrentMemberIndex());
            }
        });

    }

    public void loadMembers(boolean enableLoadingProgress) {
        if (enableLoadingProgress) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_SWIPE_REFRESH), 0);
        }

        // When MemberManager has nothing saved on disk, a placeholder page appears at once: a
        // basic_data card and a weight_chart card with empty JSON.
        if (!MemberManager.getInstance(PhiCareApp.getContext()).restoreFromDisk()) {
            Logger.d("hao", "showProgressDialog");
            showCachedCards("");
        }

        MemberManager.getInstance(PhiCareApp.getContext()).loadMembers(new MemberManager.DataCallback<List<MemberInfo>>() {
            @Override
            public void onSuccess(List<MemberInfo> memberInfos) {
                System.out.println("MemberInfo data.toString() : " + memberInfos.toString());
                // Entry 0 gets the account nickname, matching showMemberAvatar's use of the
                // account picture for index 0. This assumes the list is not empty.
                memberInfos.get(0).setNickname(AccountManager.getInstance().getNickName());
                memberList = memberInfos;
                currentMemberIndex = getCurrentMemberIndex();
                showMemberAvatar(currentMemberIndex);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH_CARDS), 0);
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.d("hao", "getMemberList onFailure : " + errorMessage);
                // Only the failure message "0" triggers the user-id request, and only while
                // retryCount is 0. Any other failure, or a second "0", shows the network toast.
                if ("0".equals(errorMessage) && retryCount < 1) {
                    requestUserId();
                    retryCount++;
                } else {
                    PhiToast.makeText(PhiCareApp.getContext(), PhiCareApp.getContext().getResources().getString(R.string.please_check_net), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A reload replaces the listener of the load before it, which must not stay registered.
        MemberManager.getInstance(PhiCareApp.getContext()).removeListener(memberListener);
        // Keeps the page in sync when MemberManager reports new members after this load, using the
        // same steps as onSuccess.
        memberListener = new MemberManager.MemberChangeListener() {
            @Override
            public void onMembersChanged(List<MemberInfo> members) {
                members.get(0).setNickname(AccountManager.getInstance().getNickName());
                memberList = members;
                currentMemberIndex = getCurrentMemberIndex();
                showMemberAvatar(currentMemberIndex);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH_CARDS), 0);
            }
        };
        MemberManager.getInstance(PhiCareApp.getContext()).addListener(memberListener);
    }

    private void requestUserId() {
        UserIdRequest request = new UserIdRequest();
        // The request carries the logged-in account's id, serialized as a UserIdRequest.
        request.setUserId(AccountManager.getInstance().getId());
        String userID = JsonUtils.toJson(request);
        UserIdSubscriber userIdSubscriber = new UserIdSubscriber();
        Subscription subscription = DataRepository.peekInstance().initMember(userID, userIdSubscriber);
        subscriptions.add(subscription);
    }

    /**
     * Takes the member's position in memberList. It may first show cached cards, then always
     * requests fresh weight data for that member.
     */
    public void loadHomepageCard(int which) {
        try {
            Logger.d("hao", "mCardAdapter.getItemCount() : " + cardAdapter.getItemCount());
            // The cache is used only when something is stored for the current member and the
            // adapter holds at most three cards. That is the size of the lists that showWeighCards
            // and showCachedCards build before the claim card arrives.
            if (Preferences.getInstance().getString(AppConfig.healthHomepageKey + memberList.get(getCurrentMemberIndex()).getMemberId()) != null
                    && cardAdapter.getItemCount() <= 3) {
                Logger.d("hao", "refresh cache");
                showCachedCards(Preferences.getInstance().getString(AppConfig.healthHomepageKey + memberList.get(getCurrentMemberIndex()).getMemberId()));
                Logger.d("hao", "AppConfig.HEALTH_HOMEPAGE json : " + Preferences.getInstance().getString(AppConfig.healthHomepageKey + memberList.get(getCurrentMemberIndex()).getMemberId()));
            }

            familyMemberLayout.setVisibility(View.VISIBLE);
            DataRepository dataRepository = DataRepository.peekInstance();
            // Updated before the request so that showWeighCards, which reads currentMemberIndex,
            // builds the claim request for the same member.
            currentMemberIndex = which;
            Subscription subscription = dataRepository
                    .getWeightCard("{\"memberId\": " + (memberList.get(which).getMemberId()) + "}", weightInfoSubscriber);
            subscriptions.add(subscription);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void setupListeners() {
        weighIcon.setOnClickListener(this);
        switchingIcon.setOnClickListener(this);
        familyMemberLayout.setOnClickListener(this);
        // Before Lollipop, the member bar's top margin is 60dp minus the status bar height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Stays -1 if the lookup below throws, which gives a top margin of 60dp plus 1px.
            int stateHeight = -1;
            try {
                // read the status bar height from the internal dimension resources
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                // The field holds a resource id, read through its string form and then resolved to
                // pixels.
                int x = Integer.parseInt(field.get(obj).toString());
                stateHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) familyMemberLayout.getLayoutParams();
            params.setMargins(CommonUtils.dipToPx(16), CommonUtils.dipToPx(60) - stateHeight, 0, 0);
            familyMemberLayout.setLayoutParams(params);
        }

        refreshRecyclerView.mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            AlphaAnimation fadeOutAnimation;
            AlphaAnimation fadeInAnimation;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (dy > 0) fades the member bar out over 200 ms and sets it to
                // GONE. Any other dy, including 0, fades it back in over 200 ms if it is GONE.
                if (dy > 0) {
                    if (familyMemberLayout.getVisibility() == View.VISIBLE && fadeOutAnimation == null) {
                        fadeOutAnimation = new AlphaAnimation(1.0f, 0f);
                        fadeOutAnimation.setDuration(200);
                        familyMemberLayout.startAnimation(fadeOutAnimation);
                        Logger.v("hao", "animation appear");
                        familyMemberLayout.setVisibility(View.GONE);
                        fadeOutAnimation = null;
                    }
                } else {
                    if (familyMemberLayout.getVisibility() == View.GONE && fadeInAnimation == null) {
                        fadeInAnimation = new AlphaAnimation(0f, 1.0f);
                        fadeInAnimation.setDuration(200);
                        familyMemberLayout.startAnimation(fadeInAnimation);
                        Logger.v("hao", "animation dismiss");
                        familyMemberLayout.setVisibility(View.VISIBLE);
                        fadeInAnimation = null;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_weigh_icon:
                // Without a network, only a toast is shown and the listener stays in place.
                boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(getActivity());
                Logger.d("HealthFragment", "performAction: isNetworkAvailable = " + isNetworkAvailable);
                if (isNetworkAvailable) {
                    // The listener is dropped to ignore repeat taps during the async chain.
                    // lockSubscriber.onCompleted, a failed request of the chain or onResume
                    // restores it.
                    weighIcon.setOnClickListener(null);
                    Logger.e(TAG, "onClick() weigh_icon");
                    checkWeighLock();
                } else {
                    ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.network_timeout), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.iv_switching:
                // The switcher needs members to list; without them, a network toast is shown
                // instead.
                if (memberList == null || memberList.size() <= 0) {
                    showToast(getResources().getString(R.string.please_check_net));
                    break;
                }
                alertDialog = new AlertDialog2.AlertDialogBuilder(getActivity()).create();
                alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                alertDialog.setInverseBackgroundForced(true);
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
                // With TOP gravity, the y set below is an offset from the top edge, which places
                // the dialog 83dp down.
                alertDialog.getWindow().setGravity(Gravity.TOP);
                // A background without insets, so that the height below is the rows' alone.
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.white);
                WindowManager.LayoutParams dialogParams = alertDialog.getWindow().getAttributes();
                dialogParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Height example: 56dp per member row, with at most 4 rows, plus the 52dp add-member
                // row, plus 27dp once there are 5 or more members. 3 members give 56*4-4 = 220dp;
                // 7 give 56*5-4+27 = 303dp.
                int num = memberList.size() >= 5 ? 4 : memberList.size();
                dialogParams.height = CommonUtils.dipToPx(56 * (num + 1) - 4 + (memberList.size() >= 5 ? 27 : 0));
                dialogParams.y = CommonUtils.dipToPx(83);
                alertDialog.getWindow().setAttributes(dialogParams);
                alertDialog.getWindow().setContentView(R.layout.pop_family_member);
                Window window = alertDialog.getWindow();
                ListView memberSelectionListView = (ListView) window.findViewById(R.id.lsvMore);
                RelativeLayout togetherWeigh = (RelativeLayout) window.findViewById(R.id.rl_together_wiegh);
                // Row clicks come back to this onClick as R.id.rl_together_wiegh.
                togetherWeigh.setOnClickListener(this);
                // Entry 0's nickname is set again before the adapter shows the list, matching the
                // loads in loadMembers.
                memberList.get(0).setNickname(AccountManager.getInstance().getNickName());
                FamilyMemberAdapter adapter = new FamilyMemberAdapter(memberList, getActivity(), memberSelectionListView, alertDialog, 0);
                memberSelectionListView.setAdapter(adapter);
                memberSelectionListView.setSelection(adapter.selectedPosition - 1);

                adapter.setSelectionCallback(new FamilyMemberAdapter.SelectionCallback() {
                    @Override
                    public void onSelectionConfirmed() {
                        getCurrentMemberIndex();
                        // After a member is picked in the dialog, the cards for the new current
                        // member are reloaded and the avatar is swapped.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH_CARDS), 0);
                        showMemberAvatar(getCurrentMemberIndex());
                    }
                });
                break;
            case R.id.rl_together_wiegh:
                // Ten or more members show the member_full toast. Otherwise the member form opens
                // and the dialog is closed.
                if (memberList.size() > 9 && memberList.size() > 0) {
                    showToast(PhiCareApp.getContext().getResources().getString(R.string.member_full));
                } else {
                    startActivity(new Intent(getActivity(), MemberInfoFormActivity.class));
                    alertDialog.dismiss();
                }
                break;
        }
    }

    /**
     * First step of the weigh chain: it reloads members and asks for the max measure id of the
     * current member.
     */
    public void checkWeighLock() {
        MemberManager.getInstance(PhiCareApp.getContext()).loadMembers(new MemberManager.DataCallback<List<MemberInfo>>() {
            @Override
            public void onSuccess(List<MemberInfo> obj) {
                // The callback may come after the fragment has been detached. Without an attached
                // fragment, no request is made and the weigh icon is left alone.
                if (HealthFragment.this.isAdded()) {
                    Logger.e(TAG, "getMemberList() : onSuccess");
                    if (obj != null) {
                        // The index is looked up in the fragment's memberList by MemberManager's
                        // current member id, and then used on the freshly loaded list obj.
                        MemberInfo info = obj.get(getCurrentMemberIndex());
                        BalanceLock memberId = new BalanceLock();
                        memberId.setMemberId(info.getMemberId());
                        String request = JsonUtils.toJson(memberId);
                        Subscription subscription = DataRepository.peekInstance().getMaxMeasureId(request, measureIdSubscriber);
                        subscriptions.add(subscription);
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (HealthFragment.this.isAdded()) {
                    Logger.e(TAG, "getMemberList() : error!");
                    // A failed member load ends the chain, so the weigh icon gets its listener
                    // back.
                    weighIcon.setOnClickListener(HealthFragment.this);
                }
            }
        });
    }


    /**
     * Rebuilds the card list from weight-card JSON. The order is basic_data, then ununited_device
     * only when no device is bound, then weight_chart. It then requests the claim list for the
     * member at currentMemberIndex.
     */
    private void showWeighCards(String json) {

        cardAdapter.clear();

        CardData basicData = new CardData();
        basicData.setCardName(mCardTypeMap.get("basic_data"));
            basicData.setType("basic_data");
            cardAdapter.add(basicData);

        CardData ununitedDevice = new CardData();
        ununitedDevice.setCardName(mCardTypeMap.get("ununited_device"));
        // When a device is bound, the ununited_device card is filled but never added, so the list
        // has two cards; otherwise it has three.
        if (CommonUtils.isDeviceBound()) {
            ununitedDevice.setContent("true");
            this.ununitedDevice = true;
        } else {
            this.ununitedDevice = false;
            ununitedDevice.setContent("false");
            ununitedDevice.setType("ununited_device");
            cardAdapter.add(ununitedDevice);
        }

        CardData weightChart = new CardData();
        weightChart.setCardName(mCardTypeMap.get("weight_chart"));
        weightChart.setContent(json);
        weightChart.setType("weight_chart");
        cardAdapter.add(weightChart);

        try {
            // The JSON is passed together with the key built from healthHomepageKey and the member
            // id, the same key that loadHomepageCard and the weight-info error path read. A
            // failure here is printed and does not stop the claim request.
            Preferences.getInstance().putString(json, AppConfig.healthHomepageKey + memberList.get(getCurrentMemberIndex()).getMemberId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        DataRepository dataRepository = DataRepository.peekInstance();
        Logger.v("hao",
                "uploadHomePageClaim   parameter  :  {\"memberId\": " + (memberList.get(currentMemberIndex).getMemberId()) + "}");
        Subscription subscription =
                dataRepository.getClaimList("{\"memberId\": " + (memberList.get(currentMemberIndex).getMemberId()) + "}",
                        cardClaimSubscriber);
        subscriptions.add(subscription);
    }

    /**
     * Rebuilds the page from saved JSON without any network request. Only the basic_data and
     * weight_chart cards are added, and no claim request follows.
     */
    private void showCachedCards(String json) {
        cardAdapter.clear();

        CardData basicData = new CardData();
        basicData.setCardName(mCardTypeMap.get("basic_data"));
        basicData.setType("basic_data");
        cardAdapter.add(basicData);
        CardData ununitedDevice = new CardData();
        ununitedDevice.setCardName(mCardTypeMap.get("ununited_device"));
        ununitedDevice.setContent("true");

        CardData weightChart = new CardData();
        weightChart.setCardName(mCardTypeMap.get("weight_chart"));
        Logger.d("hao", "card json : " + json);
        weightChart.setContent(json);
        weightChart.setType("weight_chart");
        cardAdapter.add(weightChart);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on the host activity, paired with the unregister call in onDestroy. New-data
        // broadcasts reload the cards only while the main page is in front.
        weighBroadcast = new HealthWeighBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarinor.smartwatchapp.newDataToAssign");
        getActivity().registerReceiver(weighBroadcast, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending refresh messages so loadHomepageCard cannot run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(weighBroadcast);
        // Releases the listener added in loadMembers, so MemberManager no longer calls back into
        // this fragment.
        MemberManager.getInstance(PhiCareApp.getContext()).removeListener(memberListener);
    }

    public class HealthWeighBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quarinor.smartwatchapp.newDataToAssign")) {
                if (isTopActivity(context, MainPageActivity.class.getName())) {
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH_CARDS), 0);
                }
            }
        }

        /**
         * Compares the class name of the top activity in the most recent task with the given name.
         * It returns false for a null context, an empty name, or no task info.
         */
        private boolean isTopActivity(Context context, String activityName) {
            boolean isTop = false;
            if (context != null && !TextUtils.isEmpty(activityName)) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runTasks = activityManager.getRunningTasks(1);
                isTop = (runTasks != null) && (runTasks.size() > 0) && activityName.equals(runTasks.get(0).topActivity.getClassName());
            }
            return isTop;
        }
    }

    /**
     * Does a linear search of memberList for MemberManager's current member id. It returns 0 when
     * the list is null or has no match. For example, with ids [a, b, c] and current id c, it
     * returns 2.
     */
    public int getCurrentMemberIndex() {
        String id = MemberManager.getInstance(PhiCareApp.getContext()).getCurrentMemberId();
        if (memberList != null) {
            for (int i = 0; i < memberList.size(); i++) {
                if (memberList.get(i).getMemberId().equals(id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Index 0 shows the account's own picture and any other index shows that member's head
     * picture; in both cases AvatarHelper loads the URL into the header icon.
     */
    public void showMemberAvatar(int index) {
        String url = null;
        if (index != 0) {
            MemberInfo member = memberList.get(index);
            url = member.getHeadPicture();
        } else {
            url = AccountManager.getInstance().getHeadPictureUrl();
        }
        AvatarHelper.loadAvatar(url, userFamilyIcon);
    }
}
