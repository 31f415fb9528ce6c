package com.quarinor.phicare.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the app's screens. Presenters are handed the screen itself as {@code baseView} and the
 * screen's main-thread {@code mHandler}.
 */
public class BaseActivity extends Activity {

    protected final BaseActivity baseView = this;

    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
