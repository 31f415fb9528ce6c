/*
 * A run is tracked by two flags, running and finished, and by a handler on the main looper that
 * the presenter posts to. startConfig checks the SSID, locks the inputs and starts the presenter;
 * each MSG_PROGRESS tick advances the presenter's progress and schedules the next tick, and
 * reaching 100 counts as a time-out. A success result confirms the bind, sends the location and
 * sets RESULT_OK; a time-out or any other result resets the inputs for a retry. Leaving the screen
 * through back or the title bar stops a run that is still going.
 */
package com.quarinor.phicare.ui.balance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.balance.wfc.WfcProgressContract;
import com.quarinor.phicare.balance.wfc.WfcProgressPresenter;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.ui.balance.esptouch.demo_activity.WifiAdmin;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.widgets.PhiTitleBar;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Sets up the scale's Wi-Fi: the user gives the Wi-Fi's name and password, and
 * {@link WfcProgressPresenter} announces them to the scale, binds the scale that answers and
 * sends it the server address. Ends with RESULT_OK when the scale is set up.
 */
public class WifiConfigActivity extends BaseActivity implements WfcProgressContract.View {

    private static final String TAG = "WifiConfigActivity";

    /** Progress tick, sent first by the presenter and then every 650 ms by this screen. */
    public static final int MSG_PROGRESS = 11;
    /** Result of the set-up, its text in obj. */
    public static final int MSG_RESULT = 12;

    /**
     * The delay between ticks; how long a run lasts before timing out depends on how far
     * incrementProgress moves the progress on each tick.
     */
    private static final int TICK_MILLIS = 650;

    private EditText ssidEdit;
    private EditText passwordEdit;
    private TextView startButton;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView resultText;

    private WifiAdmin wifiAdmin;
    private WfcProgressPresenter presenter;
    /**
     * Created at field initialisation on the main looper; it holds the activity weakly and is
     * given to the presenter.
     */
    private final Handler configHandler = new ConfigHandler(this);
    /**
     * running is true while a run is in progress; finished becomes true only after success, and
     * from then on the start button closes the screen.
     */
    private boolean running;
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config);

        PhiTitleBar titleBar = findViewById(R.id.wifi_config_title_bar);
        titleBar.setLeftImageResource(R.drawable.button_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        titleBar.setTitle(R.string.wfc_choice_wifi);

        ssidEdit = findViewById(R.id.wifi_config_ssid);
        passwordEdit = findViewById(R.id.wifi_config_password);
        startButton = findViewById(R.id.wifi_config_start);
        progressBar = findViewById(R.id.wifi_config_progress);
        statusText = findViewById(R.id.wifi_config_status);
        resultText = findViewById(R.id.wifi_config_result);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);

        wifiAdmin = new WifiAdmin(this);
        // The SSID is prefilled with the network the phone is connected to, and the user can edit
        // it.
        ssidEdit.setText(wifiAdmin.getConnectedSsid());
        presenter = new WfcProgressPresenter(this, configHandler);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a run are ignored, and the button is also disabled then.
                if (finished) {
                    finish();
                } else if (!running) {
                    startConfig();
                }
            }
        });
    }

    private void startConfig() {
        // Only the SSID is checked; an empty password is allowed.
        if (getSSID().isEmpty()) {
            ToastUtils.showToastFromResId(R.string.wifi_config_ssid_empty);
            return;
        }
        running = true;
        ssidEdit.setEnabled(false);
        passwordEdit.setEnabled(false);
        startButton.setEnabled(false);
        resultText.setText("");
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.wifi_config_running, 0));
        recordEvent("wifi_config_start");
        presenter.startSmartConfig();
    }

    /** A progress tick: on to the next one, or the time-out at 100. */
    private void onProgressTick() {
        // A tick that arrives after the run ended is dropped, so it cannot reschedule itself.
        if (!running) {
            return;
        }
        presenter.incrementProgress();
        int progress = presenter.getProgress();
        // Once progress reaches 100 the presenter is told about the time-out, and endConfig stops
        // it and unlocks the inputs.
        if (progress >= 100) {
            presenter.notifyTimeout();
            recordEvent("wifi_config_timeout");
            endConfig(getString(R.string.wifi_config_timeout));
            return;
        }
        progressBar.setProgress(progress);
        statusText.setText(getString(R.string.wifi_config_running, progress));
        // Each tick schedules exactly one next tick, so a single chain runs; removeMessages in
        // onResult and endConfig breaks the chain.
        configHandler.sendEmptyMessageDelayed(MSG_PROGRESS, TICK_MILLIS);
    }

    private void onResult(String result) {
        if (!running) {
            return;
        }
        // Success is detected only by matching the text of the success string resource; any other
        // text, including "null" from a message with no obj, goes to the failure branch.
        if (getString(R.string.wfc_prog_configresult_success).equals(result)) {
            configHandler.removeMessages(MSG_PROGRESS);
            running = false;
            finished = true;
            progressBar.setProgress(100);
            statusText.setText("");
            resultText.setText(result);
            startButton.setText(R.string.finish);
            startButton.setEnabled(true);
            recordEvent("wifi_config_success");
            presenter.confirmBalanceBind();
            BalanceSetFragment.sendLocation(DataRepository.getInstance(this).getLocalSource()
                    .getBalanceMac());
            // The screen stays open after setting RESULT_OK until the user taps finish or goes
            // back.
            setResult(RESULT_OK);
        } else {
            recordEvent("wifi_config_failure");
            endConfig(result);
        }
    }

    /** Ends a run that did not succeed; the user may start again. */
    private void endConfig(String message) {
        configHandler.removeMessages(MSG_PROGRESS);
        presenter.stopSmartConfig();
        running = false;
        progressBar.setVisibility(View.GONE);
        statusText.setText("");
        resultText.setText(message);
        ssidEdit.setEnabled(true);
        passwordEdit.setEnabled(true);
        startButton.setText(R.string.wifi_config_retry);
        startButton.setEnabled(true);
    }

    private void close() {
        // The presenter is stopped only while a run is in progress; endConfig has already stopped
        // it after a failure or a time-out.
        if (running) {
            presenter.stopSmartConfig();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event is handled, so holding Back calls close just once; Back always
        // goes through close.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pending ticks and results are removed before the presenter is destroyed, so none of them
        // reaches a torn-down screen.
        configHandler.removeCallbacksAndMessages(null);
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public WifiAdmin getWifiAdmin() {
        return wifiAdmin;
    }

    @Override
    public void showStatus(final String status) {
        Logger.d(TAG, "status: " + status);
        // May be called off the main thread, so it is posted to the UI; it is ignored once the run
        // has ended, so a late status does not overwrite the result text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    statusText.setText(status);
                }
            }
        });
    }

    @Override
    public String getSSID() {
        return ssidEdit.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    @Override
    public void recordEvent(String event) {
        // Each step is recorded under the key "step" of the "Balance_WifiConfig" analytics event.
        HashMap<String, String> data = new HashMap<>();
        data.put("step", event);
        MobclickAgent.onEvent(this, "Balance_WifiConfig", data);
    }

    /** Takes the presenter's messages on the main thread. */
    private static class ConfigHandler extends Handler {
        private final WeakReference<WifiConfigActivity> screen;

        ConfigHandler(WifiConfigActivity activity) {
            super(Looper.getMainLooper());
            screen = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WifiConfigActivity activity = screen.get();
            // Messages are dropped once the activity has been collected or is finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == MSG_PROGRESS) {
                activity.onProgressTick();
            } else if (msg.what == MSG_RESULT) {
                activity.onResult(String.valueOf(msg.obj));
            }
        }
    }
}
