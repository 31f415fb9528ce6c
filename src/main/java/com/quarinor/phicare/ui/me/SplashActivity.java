/*
 * Shows the launch screen full-screen and hands the work to `SplashPresenter`, which loads the
 * splash data and runs a skip countdown. The presenter updates the skip button through
 * `showSkipCountdown`. Permission results are forwarded to the presenter, and page start and end
 * are reported to the analytics agent in `onResume` and `onPause`.
 */
package com.quarinor.phicare.ui.me;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.presenter.me.SplashContract;
import com.quarinor.phicare.presenter.me.SplashPresenter;
import com.quarinor.phicare.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity implements SplashContract.View {

  private static final String TAG = "SplashActivity";

  private SplashContract.Presenter presenter;

  private ImageView dataImageView;

  private Button skipButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // On LOLLIPOP and up, content is laid out behind a transparent status bar so the splash image
    // fills the whole screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      getWindow().setStatusBarColor(Color.TRANSPARENT);
      setImmersive(true);
    } else {
      setImmersive(false);
    }

    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }

    Log.d("Phicare", "channel:0YYB");

    setContentView(R.layout.loading_activity);
    // Views are found before the presenter starts, so `skipButton` is already set when the
    // countdown first calls `showSkipCountdown`.
    initViews();

    presenter = new SplashPresenter(this);
    presenter.setView(baseView);
    presenter.loadSplashData();
    presenter.startSkipTimer();
  }

  @Override protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("SplashActivity");
    MobclickAgent.onResume(this);
  }

  @Override protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("SplashActivity");
    MobclickAgent.onPause(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwarded so the presenter can act on permissions it requested through `getActivity`.
    presenter.handlePermissionResult(requestCode, permissions, grantResults);
  }

  /**
   * Builds the label from the given count, a space and the localized skip word; for example, "3"
   * becomes "3 " plus that word. The button is made visible on each call.
   */
  @Override public void showSkipCountdown(String second) {
    StringBuilder text = new StringBuilder();
    text.append(second)
        .append(" ")
        .append(getResources().getString(R.string.skip));
    skipButton.setVisibility(View.VISIBLE);
    skipButton.setText(text.toString());
  }

  @Override public Activity getActivity() {
    return this;
  }

  private void initViews() {
    dataImageView = (ImageView) findViewById(R.id.data_image);
    dataImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

      }
    });
    skipButton = (Button) findViewById(R.id.skip_button);
  }
}
