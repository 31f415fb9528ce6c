/*
 * Lets the user choose how to configure the scale's Wi-Fi, either entering it by hand or scanning
 * a QR code. The manual option opens the Wi-Fi screen for a result. The QR option goes through a
 * runtime camera permission check on Android M and later and then opens the scanner only when a
 * network is available, closing this screen once the scanner starts.
 */
package com.quarinor.phicare.ui.balance;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.ui.balance.zxing.activity.CaptureActivity;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.widgets.PhiTitleBar;

/**
 * 体重秤wifi 手动配置与二维码配置选择页面
 */
public class ChoiceWfcWayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that ties the permission result back to the camera request.
     */
    private static final int REQUEST_CAMERA = 1;

    private PhiTitleBar titleBar;
    private RelativeLayout qrCodeOption;
    private RelativeLayout wifiOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_wfc_choiceway);

        titleBar = findViewById(R.id.balance_wfc_choiceway_title_bar);
        titleBar.setLeftImageResource(R.drawable.button_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TitleBarUtils.setupTitleBarWithResId(this, titleBar, R.string.balance_wifi_choiceWay);

        qrCodeOption = findViewById(R.id.wfc_cho_qrcode);
        qrCodeOption.setOnClickListener(this);

        wifiOption = findViewById(R.id.wfc_cho_wfc);
        wifiOption.setOnClickListener(this);
    }

    public void requestCameraPermission() {
        // Does nothing below Android M; onClick calls openCaptureScreen directly on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            } else {
                openCaptureScreen();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CAMERA:
            // A denied or cancelled request leaves the user on this screen with no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCaptureScreen();
            }
            break;
        default:
            break;
        }
    }

    private void openCaptureScreen() {
        if (CommonUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivity(intent);
            // This screen closes only when the scanner actually opens; with no network it stays
            // and shows a toast.
            finish();
        } else {
            ToastUtils.showToastFromResId(R.string.please_check_net);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.wfc_cho_wfc:
            Intent intent = new Intent(this, WifiConfigActivity.class);
            startActivityForResult(intent, 0);
            break;
        case R.id.wfc_cho_qrcode:
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestCameraPermission();
            } else {
                openCaptureScreen();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes the screen; held-key repeats are ignored, and every
        // key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }
}
