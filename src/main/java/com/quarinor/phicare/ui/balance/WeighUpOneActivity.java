/*
 * Waits for one weighing result and moves to the next screen. The result can arrive as a broadcast
 * on the action "com.quarinor.smartwatchapp.newLockedData" or from a repository poll every 10000
 * ms, which sends the launching intent's max measure id and the current member id. An electrode
 * number of 0 leads to the failure screen with the weight, and any other value leads to the second
 * step screen. A 60000 ms timer opens the disconnected screen unless a broadcast removes it first.
 * The back key and the title bar's left button load the member list, ask the server to unlock the
 * scale, and then return to the main page.
 */
package com.quarinor.phicare.ui.balance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppConfig;
import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.data.remote.http.entry.BalanceUnlock;
import com.quarinor.phicare.data.remote.http.entry.BalanceUnlockResponse;
import com.quarinor.phicare.data.remote.http.entry.MaxMeasureId;
import com.quarinor.phicare.data.remote.http.entry.NewDataResponse;
import com.quarinor.phicare.data.remote.http.entry.cloudaccount.BalanceWeighInfo;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.util.JsonUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.widgets.PhiTitleBar;
import com.quarinor.widgets.alertdialog.AlertDialog2;

import java.util.List;

import rx.Observer;
import rx.Subscription;

public class WeighUpOneActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "WeighUpOneActivity";
    private WaveView waveView;
    private TextView collectingTextView;
    private TextView weighUpTextView;
    private PhiTitleBar titleBar;
    /**
     * Held in a field so that WeighResultReceiver can remove the same Runnable from mHandler once
     * a result arrives.
     */
    private Runnable disconnectTimer;
    /**
     * 手机与体脂秤断开的时间，单位为毫秒，即1分钟无响应则提示用户连接超时
     */
    public final int disconnectDelay = 60 * 1000;


    /**
     * 水波动画速度
     */
    public final int waveSpeed = 1700;

    /**
     * 水波动画时长，单位为毫秒
     */
    public final long animDuration = 5000;

    /**
     * 动画重复次数
     */
    public final int repeatCount = 1700;
    private ImageView shakeImageView;

    private ImageButton deleteButton;
    Context mContext;
    private Runnable pollTimer;
    /**
     * Set by each successful loadMembers call in unlockBalance. getCurrentMemberIndex searches
     * this list, so it has to be assigned before that lookup runs.
     */
    private List<MemberInfo> mData;

    /**
     * Extra name that every poll reads from this screen's launching intent. If the extra is
     * absent, getStringExtra returns null, and null is the measure id set on the request.
     */
    public static final String MAX_MEASURE_ID_KEY = "max_measure_id";
    /**
     * 控制水波纹动画时长，单位为毫秒
     */
    public final int waveDelay = 1000000;
    IntentFilter receiverFilter = null;
    WeighResultReceiver resultReceiver = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == AppConfig.weighRequestCode) {
            setResult(AppConfig.weighRequestCode);
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.fragment_weight_up_one);

        mContext = this;

        waveView = (WaveView) findViewById(R.id.wave_view);
        Logger.e(TAG,"broadcast proceed success1");

        titleBar = (PhiTitleBar) findViewById(R.id.ptb_me_title_bar);

        deleteButton = (ImageButton) findViewById(R.id.imageButton);
        deleteButton.setOnClickListener(this);

        shakeImageView = (ImageView) findViewById(R.id.imageView4);
        // Repeat count and duration are set before startAnimation, so the first run already uses
        // 5000 ms per cycle.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.shake_y);
        animation.setDuration(animDuration);
        animation.setRepeatCount(repeatCount);
        shakeImageView.startAnimation(animation);

        collectingTextView = (TextView) findViewById(R.id.tvDataCollect);
        collectingTextView.setText(R.string.data_is_collecting);
        weighUpTextView = (TextView) findViewById(R.id.tvWeightUp);
        weighUpTextView.setText(R.string.please_weigh_up);
        // The receiver is registered here and unregistered in onDestroy. Both timers run on the
        // main thread's mHandler, whose callbacks end with the screen.
        resultReceiver = new WeighResultReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.quarinor.smartwatchapp.newLockedData");
        registerReceiver(resultReceiver, receiverFilter);
        // The timers and the poll start only after the receiver is registered, so a broadcast that
        // arrives once polling is active is not missed.
        initTitleBar();
        startDisconnectTimer();
        startPolling();

        startWaveAnimation();
    }


    /**
     * 轮询接口，直至测量完毕
     */
    public void startPolling() {

        // The Runnable re-posts itself before it builds the request. This keeps a steady 10000 ms
        // cadence for as long as mHandler runs it, whether or not earlier requests have answered.
        pollTimer = new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(this, 10000);

                Logger.e(TAG, "broadcast test2");

                // Read again on every run, so the id comes from the intent as it is at that
                // moment.
                String maxMeasureId = getIntent().getStringExtra(MAX_MEASURE_ID_KEY);
                MaxMeasureId maxMeasureIddata = new MaxMeasureId();
                // The current member is looked up per poll, so a member change between polls shows
                // up in the next request.
                String memberId = MemberManager.getInstance(PhiCareApp.getContext()).getCurrentMemberId();
                maxMeasureIddata.setMeasureId(maxMeasureId);
                maxMeasureIddata.setMemberId(memberId);
                String json = JsonUtils.toJson(maxMeasureIddata);
                Logger.e(TAG, "json:" + json);
                // Responses go to newDataObserver. The Subscription is added to mSubscriptions,
                // which BaseActivity holds.
                Subscription requestPingDSubscription = DataRepository.getInstance(getApplicationContext())
                        .getNewData(json, newDataObserver);
                mSubscriptions.add(requestPingDSubscription);
            }
        };
        // First run after 10000 ms, then every 10000 ms, on the main thread.
        mHandler.postDelayed(pollTimer, 10000);
    }

    /**
     * Skipped when the layout has no title bar. Otherwise the left button shows a delete icon and,
     * like the back key, starts the unlock.
     */
    private void initTitleBar() {
        if (titleBar != null) {
            TitleBarUtils.setupTitleBar(this, titleBar);
            titleBar.setLeftImageResource(R.drawable.weigh_up_btn_delete);
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    unlockBalance();

                }
            });
        }
    }


    /**
     * 当测量时间超过1分钟后系统会提示用户连接超时
     */
    private void startDisconnectTimer() {
        // The Intent is built once here, and its flags are set only when the timer fires.
        final Intent intent = new Intent(this, WeighUpDisconnectedActivity.class);
        disconnectTimer = new Runnable() {
            @Override
            public void run() {
                // CLEAR_TOP together with SINGLE_TOP means that if the disconnected screen is
                // already on the task, the screens above it are cleared. The existing instance
                // then receives the intent instead of a new instance being created.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Logger.e(TAG, "broadcast proceed success2");
                startActivity(intent);
                // Finishing after the start removes this screen, so back from the disconnected
                // screen does not return here.
                finish();
            }
        };
        mHandler.postDelayed(disconnectTimer, disconnectDelay);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * The wave's radii are read from dimension resources in pixels. The stop is posted on the
     * view's own queue, to run waveDelay ms after start.
     */
    private void startWaveAnimation() {
        Resources resources = PhiCareApp.getContext().getResources();
        waveView.setDuration(animDuration);
        waveView.setInitialRadius(resources.getDimensionPixelSize(R.dimen.weigh_up_wave_initRadius));
        waveView.setMaxRadius(resources.getDimensionPixelSize(R.dimen.weigh_up_wave_maxRadius));
        waveView.setStyle(Paint.Style.STROKE);
        waveView.setSpeed(waveSpeed);
        waveView.setColor(Color.WHITE);
        waveView.start();
        waveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                waveView.stop();
            }
        }, waveDelay);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the unlock and is not consumed. Because super.onKeyDown is never called, the
        // Activity's default back handling does not run, so the screen leaves only through
        // unlockObserver.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            unlockBalance();
            return false;
        }
        return false;
    }
    /**
     * Loads members asynchronously. On success, the first member's nickname is overwritten with
     * the account nickname, and the list is stored. The current member's id is then sent as an
     * unlock request to unlockObserver. On failure the error is only logged and the screen stays
     * as it is.
     */
    private void unlockBalance() {
        MemberManager.getInstance(getApplicationContext()).loadMembers(new MemberManager.DataCallback<List<MemberInfo>>() {
            @Override
            public void onSuccess(java.util.List<MemberInfo> memberInfos) {
                Logger.e(TAG, "getMemberList() : onSuccess");
                memberInfos.get(0).setNickname(AccountManager.getInstance().getNickName());
                mData = memberInfos;
                if (mData != null) {

                    // If the current member id is not in the list, index 0 is used. For example,
                    // with a current id "m3" and a list [m1, m2], the unlock is sent for m1.
                    MemberInfo memberInfo = mData.get(getCurrentMemberIndex());
                    BalanceUnlock balanceUnlock = new BalanceUnlock();
                    balanceUnlock.setMemberId(memberInfo.getMemberId());
                    String json = JsonUtils.toJson(balanceUnlock);
                    DataRepository.getInstance(getApplicationContext()).unlockBalance(json, unlockObserver);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Logger.e(TAG, "getMemberList() : error!");
            }
        });
    }
    /**
     * Every outcome except a non-"0" status sends the user to the main page and finishes this
     * screen. A non-"0" status asks the user first, through a dialog.
     */
    Observer<BalanceUnlockResponse> unlockObserver = new Observer<BalanceUnlockResponse>() {
        @Override
        public void onCompleted() {
            Logger.e(TAG, "onCompleted()");
        }

        @Override
        public void onError(Throwable e) {
            Logger.e(TAG, "onError()" + e.toString());

            // A failed unlock request still leaves the weighing flow, using the same flags as the
            // success path.
            Intent intent=new Intent(WeighUpOneActivity.this,MainPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }

        @Override
        public void onNext(BalanceUnlockResponse balanceUnlock) {
            handleUnlockResponse(balanceUnlock);
        }

        public void handleUnlockResponse(BalanceUnlockResponse balanceUnlock) {

            Logger.e(TAG, "setBalanceUnlock() ");
            balanceUnlock.getStatus();
            // Status "0" leaves at once. Any other value shows a confirmation dialog instead.
            if (balanceUnlock.getStatus().equals("0")) {


                Logger.e(TAG, balanceUnlock.toString());

                Intent intent=new Intent(WeighUpOneActivity.this,MainPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();

            } else {
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(WeighUpOneActivity.this);
                builder.setTitle(getResources().getString(R.string.kindly_reminder));
                builder.setMessage(getResources().getString(R.string.sure_to_back));
                // A null listener only dismisses the dialog, and the screen stays open.
                builder.setNegativeButton(getResources().getString(R.string.back_cancel), null);
                builder.setPositiveButton(getResources().getString(R.string.back_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent=new Intent(WeighUpOneActivity.this,MainPageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                builder.create().show();
            }
        }
    };
    /**
     * data accept地方
     */
    Observer<NewDataResponse<BalanceWeighInfo>> newDataObserver = new Observer<NewDataResponse<BalanceWeighInfo>>() {

        @Override
        public void onCompleted() {
            Logger.e(TAG, "onCompleted()");
        }

        @Override
        public void onError(Throwable e) {
            // Only logged, so the next scheduled poll simply tries again.
            Logger.e(TAG, "onError()test" + e.toString());
        }

        @Override
        public void onNext(NewDataResponse<BalanceWeighInfo> balanceWeighInfo) {
            Logger.e(TAG, "onNext()" + balanceWeighInfo.toString());
            // While the result does not yet exist, nothing happens, and the screen keeps waiting
            // for the next poll or a broadcast.
            if (balanceWeighInfo.getData().isExist()) {
                // Same electrode test as the receiver. Unlike the receiver, this path uses
                // startActivity and finish, not startActivityForResult, so no result ever comes
                // back here.
                if (balanceWeighInfo.getData().getElectrodeNumber() == 0) {
                    Logger.e(TAG, "broadcast test21");
                    Intent intent = new Intent(WeighUpOneActivity.this, WeighUpFailureActivity.class);
                    intent.putExtra("weight", balanceWeighInfo.getData().getWeight());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();

                } else {
                    Logger.e(TAG, "broadcast test22");
                    Intent intent = new Intent(WeighUpOneActivity.this, WeighUpTwoActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();

                }

            }
        }

    };

    /**
     * Pairs with the registerReceiver call in onCreate. Each registration needs exactly one
     * unregister.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resultReceiver);
    }
    /**
     * Linear search by member id. It returns 0 when mData is null or no member matches, so callers
     * always get a valid index for a non-empty list.
     */
    public int getCurrentMemberIndex() {
        String memberId = MemberManager.getInstance(PhiCareApp.getContext()).getCurrentMemberId();

        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).getMemberId().equals(memberId)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * A missing "electrodeNumber" extra defaults to -1, which goes to the second step screen, and
     * a missing weight defaults to 0. The disconnect timer is removed before the next screen
     * starts. This screen stays underneath, and onActivityResult closes it when that screen
     * returns.
     */
    class WeighResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.e(TAG, "broadcast test1");
            int electrodeNumber = intent.getIntExtra("electrodeNumber", -1);
            if (electrodeNumber == 0) {
                Double weight=intent.getDoubleExtra("weight", 0);
                Intent intent1 = new Intent(context, WeighUpFailureActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent1.putExtra("weight", weight);
                mHandler.removeCallbacks(disconnectTimer);
                startActivityForResult(intent1, AppConfig.weighRequestCode);

            } else {
                Intent intent1 = new Intent(context, WeighUpTwoActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mHandler.removeCallbacks(disconnectTimer);
                startActivityForResult(intent1, AppConfig.weighRequestCode);
            }
        }

    }
}
