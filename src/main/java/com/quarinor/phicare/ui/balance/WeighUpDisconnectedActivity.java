/*
 * Shown when weighing cannot reach the network: static help text, an inline Wi-Fi icon and an
 * underlined service phone number. The back key, the title-bar button and the try-again button all
 * call requestUnlock. It loads the member list asynchronously, picks the current member and posts
 * an unlock request as JSON. unlockObserver returns to MainPageActivity on a transport error or
 * status "0" or "10", and otherwise shows a toast and a confirm dialog. Tapping the phone number
 * opens the dialer with the displayed text, after asking for CALL_PHONE on M and above.
 */
package com.quarinor.phicare.ui.balance;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.data.remote.http.entry.BalanceUnlock;
import com.quarinor.phicare.data.remote.http.entry.BalanceUnlockResponse;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.util.JsonUtils;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.widgets.PhiTitleBar;
import com.quarinor.widgets.PhiToast;
import com.quarinor.widgets.alertdialog.AlertDialog2;

import java.util.List;

import rx.Observer;

public class WeighUpDisconnectedActivity extends BaseActivity implements View.OnClickListener {
  private TextView noDataText;
  private TextView noNetText;
  private Button tryAgainButton;
  private TextView phoneText;
  private PhiTitleBar titleBar;
  private TextView remindText;
  private TextView remindTwoText;
  private TextView serviceText;
  /**
   * Filled by the last successful member load; findMemberIndex reads it, so it must be set before
   * that lookup.
   */
  private List<MemberInfo> mData;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_wei_up_disconnected);
    titleBar = findViewById(R.id.ptb_me_title_bar);
    noDataText = findViewById(R.id.tvNoData);
    noDataText.setText(R.string.no_data_collected);
    noNetText = findViewById(R.id.tvNoNet);
    noNetText.setText(R.string.no_net);
    remindText = findViewById(R.id.tvRemind);
    remindText.setText(R.string.net_remind);
    remindTwoText = findViewById(R.id.tvRemindTwo);
    Drawable drawable = getResources().getDrawable(R.drawable.weigh_icon_wifi);
    //这一步必须要做,否则不会显示.
    drawable.setBounds(0, 0, 40, 30);
    // The four placeholder characters are covered entirely by the image span, so only the icon is
    // drawn in their place.
    SpannableString span = new SpannableString("pics");
    span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    // The three appends run in order, placing the icon between the two halves of the reminder
    // sentence.
    remindTwoText.append(getResources().getString(R.string.net_remind_two));
    remindTwoText.append(span);
    remindTwoText.append(getResources().getString(R.string.net_remind_two_plus));
    tryAgainButton = findViewById(R.id.btnTryAgain);
    tryAgainButton.setText(R.string.try_again);
    tryAgainButton.setOnClickListener(this);
    serviceText = findViewById(R.id.tvService);
    serviceText.setText(R.string.worker_service);
    phoneText = findViewById(R.id.tvPhone);
    // The phone number is drawn underlined so that it reads as tappable.
    phoneText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    phoneText.setText(R.string.service_phone);
    phoneText.setOnClickListener(this);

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
    // Back starts the unlock request instead of closing the screen directly; the screen closes
    // from the observer's paths.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      requestUnlock();
    }
    return false;
  }

  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
      case R.id.btnTryAgain:
        requestUnlock();
        break;
      case R.id.tvPhone:
        callPhone();
        break;
      default:
        break;
    }
  }


  public void callPhone() {
    String num = getPhoneNumber();
    // On M and above, a tap without permission only requests it with code 2; the dialer is not
    // opened on that tap.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      //判断权限
      int selfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
      if (selfPermission != PackageManager.PERMISSION_GRANTED) {
        String[] permission = {Manifest.permission.CALL_PHONE};
        ActivityCompat.requestPermissions(this, permission, 2);
      } else {
        dialNumber(num);
      }
    } else {
      dialNumber(num);
    }
  }

  public String getPhoneNumber() {
    // The number dialled is whatever text the view shows, which onCreate sets from service_phone.
    TextView textView = (TextView) findViewById(R.id.tvPhone);
    String num = textView.getText().toString();
    return num;
  }

  public void dialNumber(String num) {
    Intent intent = new Intent();
    // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
    intent.setAction(Intent.ACTION_DIAL);
    Uri data = Uri.parse("tel:" + num);
    intent.setData(data);
    startActivity(intent);
  }

  /**
   * 执行unlock
   */
  private void requestUnlock() {

    // The callback runs after the members load. An empty or null list sends nothing, and onFailure
    // is empty, so a failed load gives no feedback.
    MemberManager memberManager = MemberManager.getInstance(getApplicationContext());
    memberManager.loadMembers(new MemberManager.DataCallback<List<MemberInfo>>() {
      @Override
      public void onSuccess(final List<MemberInfo> data) {
        mData = data;

        if (mData != null && !mData.isEmpty()) {
          // The first member's nickname is overwritten with the account nickname before the
          // current member is chosen.
          mData.get(0).setNickname(AccountManager.getInstance().getNickName());
          MemberInfo currentMemberInfo = mData.get(findMemberIndex());

          BalanceUnlock balanceUnlock = new BalanceUnlock();
          balanceUnlock.setMemberId(currentMemberInfo.getMemberId());

          String balanceUnlockJson = JsonUtils.toJson(balanceUnlock);
          // The response is delivered to unlockObserver, which decides where the user goes next.
          DataRepository.getInstance(WeighUpDisconnectedActivity.this.getApplicationContext()).unlockBalance(balanceUnlockJson, unlockObserver);
        }
      }

      @Override
      public void onFailure(final String msg) {

      }
    });

  }

  /**
   * Created with the activity and reused for every unlock request.
   */
  Observer<BalanceUnlockResponse> unlockObserver = new Observer<BalanceUnlockResponse>() {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(final Throwable e) {
      Intent intent = new Intent(WeighUpDisconnectedActivity.this, MainPageActivity.class);
      // CLEAR_TOP with SINGLE_TOP clears the activities above an existing MainPageActivity and
      // hands it the intent, instead of stacking a new copy.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
      finish();
    }

    @Override
    public void onNext(final BalanceUnlockResponse balanceUnlockResponse) {
      handleResponse(balanceUnlockResponse);
    }

    public void handleResponse(BalanceUnlockResponse balanceUnlockResponse) {
      balanceUnlockResponse.getStatus();
      // Status is compared as a string. "0" and "10" lead to the same navigation; any other value,
      // for example "1", falls through to the failure dialog.
      if (balanceUnlockResponse.getStatus().equals("0")) {
        Intent intent = new Intent(WeighUpDisconnectedActivity.this, MainPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
      } else if (balanceUnlockResponse.getStatus().equals("10")) {
        Intent intent = new Intent(WeighUpDisconnectedActivity.this, MainPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
      } else {
        //如果失败，弹出dialog.toast提示解锁失败。
        PhiToast.makeText(PhiCareApp.getContext(), getResources().getString(R.string.unlock_failed), 0).show();
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(WeighUpDisconnectedActivity.this);
        builder.setTitle(getResources().getString(R.string.kindly_reminder));
        builder.setMessage(getResources().getString(R.string.sure_to_back));
        // A null listener on cancel just dismisses the dialog and leaves the user on this screen,
        // free to retry.
        builder.setNegativeButton(getResources().getString(R.string.back_cancel),
            null);
        builder.setPositiveButton(getResources().getString(R.string.back_confirm),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(WeighUpDisconnectedActivity.this, MainPageActivity.class);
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
   * Returns the position of the member whose id matches the current member id, or 0 when none
   * matches or mData is null. For ids [a, b, c] with current b, the result is 1; with current x,
   * it is 0.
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
