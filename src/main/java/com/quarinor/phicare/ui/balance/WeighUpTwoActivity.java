/*
 * Second step of weighing, shown with the "collected" text and the same shake and wave animations
 * as the first step. It asks the server to unlock the scale for the current member 2000 ms after
 * creation, and again on the back key or the title bar's left button. A request error or status
 * "0" sets weighRequestCode as the result and finishes, which makes the first screen finish too.
 * Any other status shows a toast and a confirmation dialog.
 */
package com.quarinor.phicare.ui.balance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppConfig;
import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.data.remote.http.entry.BalanceUnlock;
import com.quarinor.phicare.data.remote.http.entry.BalanceUnlockResponse;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.util.JsonUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.widgets.PhiTitleBar;
import com.quarinor.widgets.PhiToast;
import com.quarinor.widgets.alertdialog.AlertDialog2;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observer;

public class WeighUpTwoActivity extends BaseActivity {

    private static final String TAG = "WeighUpTwoActivity";
    private PhiTitleBar titleBar;
    private WaveView waveView;
    private TextView collectedTextView;
    private TextView weighUpTextView;

    /**
     * 控制水波纹动画时长，单位为毫秒
     */
    public final int waveDelay = 1000000;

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


    private ImageView imageView;
    Context mContext;
    /**
     * Replaced by each successful loadMembers call. getCurrentMemberIndex reads it right after
     * that assignment.
     */
    private List<MemberInfo> mData;

    /**
     * 延迟调用解锁接口的时间，单位毫秒
     */
    public final int disconnectDelay = 2000;
    private Button actionButton;
    /**
     * Created in onCreate. onDestroy cancels it without a null check, so onCreate must have
     * reached scheduleUnlockAttempt before the screen is destroyed.
     */
    private Timer unlockTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_weight_up_two);
        titleBar = (PhiTitleBar) findViewById(R.id.ptb_me_title_bar);

        mContext = this;

        waveView = (WaveView) findViewById(R.id.wave_view);

        collectedTextView = (TextView) findViewById(R.id.tvDataCollectFinished);
        collectedTextView.setText(R.string.data_is_collected);

        weighUpTextView = (TextView) findViewById(R.id.tvWeightUp);
        weighUpTextView.setText(R.string.please_weigh_up);

        shakeImageView = (ImageView) findViewById(R.id.imageView4);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.shake_y);
        animation.setDuration(animDuration);
        animation.setRepeatCount(repeatCount);
        shakeImageView.startAnimation(animation);

        initTitleBar();

        // Scheduled before the wave starts. The 2000 ms countdown begins here, during onCreate.
        scheduleUnlockAttempt();

        startWaveAnimation();
    }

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same handling as the first screen: back starts the unlock, and the default back handling
        // is skipped because super.onKeyDown is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            unlockBalance();
            return false;
        }
        return false;
    }

    private void scheduleUnlockAttempt() {
        // One-shot Timer, cancelled in onDestroy. The unlock fires 2000 ms after onCreate on the
        // Timer's thread, unless the screen has been destroyed by then.
        unlockTimer = new Timer();
        unlockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                unlockBalance();
            }
        }, disconnectDelay);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a task that is still pending. A task that has already run, and the
        // request it sent, are not undone.
        unlockTimer.cancel();
        super.onDestroy();
    }

    /**
     * Same wave settings as the first screen, with the same stop after waveDelay ms.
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

    /**
     * Can be reached from the timer, the back key and the title bar. Each call sends its own
     * request, and every response reaches unlockObserver.
     */
    private void unlockBalance() {
        MemberManager.getInstance(getApplicationContext()).loadMembers(new MemberManager.DataCallback<List<MemberInfo>>() {
            @Override
            public void onSuccess(java.util.List<MemberInfo> memberInfos) {
                Logger.e(TAG, "getMemberList() : onSuccess");
                memberInfos.get(0).setNickname(AccountManager.getInstance().getNickName());
                mData = memberInfos;
                if (mData != null) {

                    // Falls back to index 0 when the current member id is absent from the loaded
                    // list.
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
     * Success and error both return weighRequestCode. The first screen checks only its request
     * code, so it finishes as well and the flow ends.
     */
    Observer<BalanceUnlockResponse> unlockObserver = new Observer<BalanceUnlockResponse>() {
        @Override
        public void onCompleted() {
            Logger.e(TAG, "onCompleted()");
        }

        @Override
        public void onError(Throwable e) {
            Logger.e(TAG, "onError()" + e.toString());
            setResult(AppConfig.weighRequestCode);
            finish();
        }

        @Override
        public void onNext(BalanceUnlockResponse balanceUnlock) {
            handleUnlockResponse(balanceUnlock);
        }

        public void handleUnlockResponse(BalanceUnlockResponse balanceUnlock) {
            // The status is read for the log line, then read again for the decision below.
            Logger.e(TAG, "setBalanceUnlock() " + balanceUnlock.getStatus());
            balanceUnlock.getStatus();
            // "0" ends the flow with weighRequestCode. Any other value shows a toast and lets the
            // user choose in a dialog.
            if (balanceUnlock.getStatus().equals("0")) {
                setResult(AppConfig.weighRequestCode);
                finish();
            } else {
                PhiToast.makeText(PhiCareApp.getContext(), getResources().getString(R.string.unlock_failed),
                        Toast.LENGTH_SHORT).show();
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(WeighUpTwoActivity.this);
                builder.setTitle(getResources().getString(R.string.kindly_reminder));
                builder.setMessage(getResources().getString(R.string.sure_to_back));
                // Cancelling only closes the dialog. The one-shot timer has already fired, so no
                // further unlock runs unless the user presses back or the title bar button.
                builder.setNegativeButton(getResources().getString(R.string.back_cancel), null);
                builder.setPositiveButton(getResources().getString(R.string.back_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(AppConfig.weighRequestCode);
                                finish();
                            }
                        });
                builder.create().show();
            }
        }
    };

    /**
     * Linear search by member id. It returns 0 when mData is null or no member matches.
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
}
