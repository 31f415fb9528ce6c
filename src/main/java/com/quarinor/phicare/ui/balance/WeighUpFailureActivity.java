/*
 * Failure screen shown after weighing. It displays the weight from the "weight" extra alongside
 * the failure text and the steps to take. The back key, the title-bar button and the acknowledge
 * button all call requestUnlock, which loads members, picks the current one and posts an unlock
 * request as JSON. unlockObserver sets the weighRequestCode result and finishes on a transport
 * error, on status "0" or "10", or when the failure dialog is confirmed. Any other status shows a
 * toast and that dialog. Unlike the disconnected screen, it reports back to the caller through a
 * result instead of starting MainPageActivity.
 */
package com.quarinor.phicare.ui.balance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.JsonUtils;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.widgets.PhiTitleBar;
import com.quarinor.widgets.PhiToast;
import com.quarinor.widgets.alertdialog.AlertDialog2;

import java.util.List;

import rx.Observer;

/**
 * 称重接收数据失败的页面
 */
public class WeighUpFailureActivity extends BaseActivity implements View.OnClickListener {
  private TextView failureText;
  private TextView weightLabel;
  private TextView weightText;
  private TextView unitText;
  private TextView processOneText;
  private TextView processTwoText;
  private Button knowButton;
  private PhiTitleBar titleBar;
  /**
   * Set by the member-load callback and read by findMemberIndex during the same callback.
   */
  private List<MemberInfo> mData;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_weigh_up_failure);
    // A missing extra defaults to 0, so the screen then shows 0 formatted as a weight.
    double dw = getIntent().getDoubleExtra("weight", 0);
    // The double is narrowed to float because formatWeight takes a float.
    float df = (float) dw;
    String weight = CommonUtils.formatWeight(df);
    titleBar = findViewById(R.id.ptb_me_title_bar);
    weightLabel = findViewById(R.id.tvWeightData);
    weightLabel.setText(R.string.weight_data);
    weightText = findViewById(R.id.tvWeightDataValue);
    weightText.setText(weight);
    unitText = findViewById(R.id.tvUnit);
    unitText.setText(R.string.weight_data_unit);

    failureText = findViewById(R.id.tvFailure);
    failureText.setText(R.string.body_analysis_failure);
    processOneText = findViewById(R.id.tvProcessOne);
    processOneText.setText(R.string.process_one);
    processTwoText = findViewById(R.id.tvProcessTwo);
    processTwoText.setText(R.string.process_two);
    knowButton = findViewById(R.id.btKnow);
    knowButton.setText(R.string.analysis_know);
    knowButton.setOnClickListener(this);
    setupTitleBar();
  }

  private void setupTitleBar() {
    if (titleBar != null) {
      TitleBarUtils.setupTitleBar(this, titleBar);
      titleBar.setLeftImageResource(R.drawable.weigh_up_btn_delete);
      titleBar.setLeftClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          requestUnlock();
        }
      });
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back sends the unlock request instead of closing; the screen finishes from the observer's
    // paths.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      requestUnlock();
    }
    return false;
  }

  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
      case R.id.btKnow:
        requestUnlock();
        break;
      default:
        break;
    }
  }

  private void requestUnlock() {
    MemberManager memberManager = MemberManager.getInstance(getApplicationContext());
    // The callback fires after the members load asynchronously; onFailure is empty, so a failed
    // load leaves the screen unchanged.
    memberManager.loadMembers(new MemberManager.DataCallback<List<MemberInfo>>() {
      @Override
      public void onSuccess(final List<MemberInfo> data) {
        // The first member's nickname is replaced with the account nickname before the null check
        // that follows.
        data.get(0).setNickname(AccountManager.getInstance().getNickName());
        mData = data;

        if (mData != null) {
          // findMemberIndex reads mData, which is why mData is assigned just above.
          MemberInfo currentMemberInfo = mData.get(findMemberIndex());

          BalanceUnlock balanceUnlock = new BalanceUnlock();
          balanceUnlock.setMemberId(currentMemberInfo.getMemberId());

          String balanceUnlockJson = JsonUtils.toJson(balanceUnlock);
          // The unlock response is routed to unlockObserver, which sets the result and finishes,
          // or shows the dialog.
          DataRepository.getInstance(WeighUpFailureActivity.this.getApplicationContext()).unlockBalance(balanceUnlockJson, unlockObserver);
        }
      }

      @Override
      public void onFailure(final String msg) {

      }
    });
  }

  Observer<BalanceUnlockResponse> unlockObserver = new Observer<BalanceUnlockResponse>() {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(final Throwable e) {
      // A transport error, status "0", status "10" and a confirmed dialog all return
      // weighRequestCode. The caller cannot tell them apart.
      setResult(AppConfig.weighRequestCode);
      finish();
    }

    @Override
    public void onNext(final BalanceUnlockResponse balanceUnlockResponse) {
      handleResponse(balanceUnlockResponse);
    }

    public void handleResponse(final BalanceUnlockResponse balanceUnlockResponse) {
      balanceUnlockResponse.getStatus();
      // Status is compared as a string. "0" and "10" both report weighRequestCode to the caller;
      // any other value, for example "2", shows the failure toast and dialog.
      if (balanceUnlockResponse.getStatus().equals("0")) {
        setResult(AppConfig.weighRequestCode);
        finish();
      } else if (balanceUnlockResponse.getStatus().equals("10")) {
        setResult(AppConfig.weighRequestCode);
        finish();
      } else {
        //如果失败，弹出dialog.toast提示解锁失败。
        PhiToast.makeText(PhiCareApp.getContext(), getResources().getString(R.string.unlock_failed), 0).show();
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(WeighUpFailureActivity.this);
        builder.setTitle(getResources().getString(R.string.kindly_reminder));
        builder.setMessage(getResources().getString(R.string.sure_to_back));
        // A null listener on cancel only dismisses the dialog and keeps this screen open for
        // another attempt.
        builder.setNegativeButton(getResources().getString(R.string.back_cancel),
            null);
        builder.setPositiveButton(getResources().getString(R.string.back_confirm),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Confirming the dialog reports the same result as a successful unlock, so the
                // caller proceeds either way.
                setResult(AppConfig.weighRequestCode);
                finish();
              }
            });
        builder.create().show();
      }
    }
  };

  /**
   * Returns the index of the member whose id equals the current member id, or 0 when none matches
   * or mData is null. For ids [a, b] with current b, the result is 1; with current z, it is 0.
   */
  public int findMemberIndex() {
    String currentMemberId = MemberManager.getInstance(PhiCareApp.getContext()).getCurrentMemberId();
    int currentMemberIndex = 0;
    if (mData != null) {
      for (int i = 0; i < mData.size(); i++) {
        if (mData.get(i).getMemberId().equals(currentMemberId)) {
          currentMemberIndex = i;
          break;
        }
      }
    }
    return currentMemberIndex;
  }
}
