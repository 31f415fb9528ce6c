/*
 * Shows the signed-in user's avatar full-size, loading the current head picture URL from
 * `AccountManager` into the screen's image view through Glide, under a title bar with a back
 * action.
 */
package com.quarinor.phicare.ui.me;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quarinor.account.AccountManager;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.util.TitleBarUtils;

public class ShowImageActivity extends BaseActivity {

  AccountManager userInfo = AccountManager.getInstance();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.show_image);
    TitleBarUtils.setupBackTitleBar(this, R.string.my_avatar);

    ImageView imageView = (ImageView) findViewById(R.id.my_avatar);
    Glide.with(this)
        .load(userInfo.getHeadPictureUrl())
        .into(imageView);
  }
}
