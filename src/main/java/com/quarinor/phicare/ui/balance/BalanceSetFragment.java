/*
 * Runs the weighing scale's settings page inside the main page activity and acts as the view half
 * of the BalanceContract pair with a BalancePresenter. On resume it asks the presenter for the
 * bind state, heating state and auto-heat setting. The presenter answers through the callbacks,
 * which switch between the bind screen and the main screen and lock or unlock the auto-heat
 * switch. Two menu lists and several text entries open QR code, Wi-Fi, guide, FAQ and feedback
 * screens. Auto heat and unbind both ask for confirmation in a dialog before the presenter is
 * told, and the skipCheckCallback and unbinding flags keep programmatic switch changes and
 * repeated unbinds from reaching it.
 */
package com.quarinor.phicare.ui.balance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.R;
import com.quarinor.phicare.balance.presenter.BalanceContract;
import com.quarinor.phicare.balance.presenter.BalancePresenter;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.ui.adapter.DeviceMenuAdapter;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.LocationHelper;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.ui.BaseFragment;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.guide.GuideActivity;
import com.quarinor.phicare.ui.widgets.NoScrollListView;
import com.quarinor.widgets.PhiSwitchButton;
import com.quarinor.widgets.PhiTitleBar;
import com.quarinor.widgets.alertdialog.AlertDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

/**
 * 体重秤设置界面
 */

public class BalanceSetFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        BalanceContract.BalanceView {

    private PhiTitleBar titleBar;
    private View bindView;
    private View mainView;
    private View unbindTopView;
    private TextView guideEntry;
    private TextView faqEntry;
    private TextView macAddressText;
    private TextView unbindButton;

    private NoScrollListView settingsList;
    private NoScrollListView introList;

    /**
     * Each row is a map with an "ICON" drawable id and a "TITLE" string; the same key pair is used
     * by both lists and passed to DeviceMenuAdapter.
     */
    private List<Map<String, Object>> settingsItems = new ArrayList<>();
    private List<Map<String, Object>> introItems = new ArrayList<>();
    private View autoHeatView;
    private PhiSwitchButton autoHeatSwitch;
    private TextView autoHeatText;
    private TextView heatTipText;
    private BalanceContract.Presenter presenter;

    /**
     * True from the moment the unbind dialog's OK is pressed until onUnbindFinished, and while
     * true the unbind button only shows a wait toast.
     */
    private boolean unbinding;
    /**
     * True means the next checked-state change came from the user and is sent to the presenter.
     * setAutoHeatChecked clears it just before changing the switch from code, and the listener
     * sets it back to true without calling the presenter.
     */
    private boolean skipCheckCallback;
    /**
     * True while the fragment is stopped or hidden; showMessage drops toasts in that state.
     */
    private boolean hidden;

    private static final String TAG = "BalanceSetFragment";
    public static final int DEFAULT_TYPE = 1;
    /**
     * Only what setSubscription stored before onCreate reaches the presenter, because onCreate
     * passes the field on once.
     */
    private CompositeSubscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BalancePresenter(this);
        // setSubscription has to be called before this point for the presenter to get a
        // subscription; a later call only updates this field.
        presenter.setSubscription(subscription);
        unbinding = false;
        skipCheckCallback = true;
        hidden = false;
        // Location lookup starts here and is stopped again in onDetach.
        LocationHelper.requestLocation(getActivity(), null, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the container.
        View view = inflater.inflate(R.layout.fragment_balance_set_layout, null);

        titleBar = view.findViewById(R.id.balance_set_title_bar);
        TitleBarUtils.setupTitleBarWithResId(getActivity(), titleBar,
                R.string.device_title);
        bindView = view.findViewById(R.id.bind_device_view);
        unbindTopView = view.findViewById(R.id.balance_set_unbind_top);
        mainView = view.findViewById(R.id.balance_main_view);
        guideEntry = view.findViewById(R.id.balance_set_unbind_operation);
        faqEntry = view.findViewById(R.id.balance_set_unbind_faq);
        macAddressText = view.findViewById(R.id.mac_address);
        unbindButton = view.findViewById(R.id.balance_unbind_btn);
        settingsList = view.findViewById(R.id.balance_settings_list);
        introList = view.findViewById(R.id.scalses_introduction_list);

        autoHeatView = view.findViewById(R.id.auto_heat);
        // The switch starts clickable; onHeatingStateChanged makes it unclickable while the scale
        // is heating.
        autoHeatSwitch = autoHeatView.findViewById(R.id.auto_heat_btn);
        autoHeatSwitch.setClickable(true);
        autoHeatSwitch.setBitmapOn(getResources().getDrawable(R.drawable.switch_btn_bg_on));
        autoHeatSwitch.setTrackResource(R.drawable.switch_btn_track);
        autoHeatText = autoHeatView.findViewById(R.id.auto_heat_text);
        heatTipText = autoHeatView.findViewById(R.id.heat_tip_text);

        initSettingsList();
        initIntroList();
        bindListeners();

        return view;
    }

    private void initSettingsList() {
        String[] settings = getResources().getStringArray(R.array.devices_scalses_settings);
        // The string array must have no more than two entries, one per icon here, or the loop
        // below indexes past the icon array.
        int[] settingIcons = new int[]{R.drawable.device_icon_code,
                R.drawable.device_icon_wifi};
        // Clearing first keeps rows from doubling when the view is created again for the same
        // fragment.
        settingsItems.clear();
        for (int i = 0; i < settings.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("ICON", settingIcons[i]);
            item.put("TITLE", settings[i]);
            settingsItems.add(item);
        }
        DeviceMenuAdapter adapter = new DeviceMenuAdapter(getActivity(), settingsItems);
        settingsList.setAdapter(adapter);
        settingsList.setOnItemClickListener(this);
        settingsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void initIntroList() {
        String[] intros = getResources().getStringArray(R.array.devices_scalses_introduction);
        // The intro string array likewise needs no more than three entries to match these icons.
        int[] introIcons = new int[]{R.drawable.device_icon_operationguide,
                R.drawable.device_icon_commonproblem,
                R.drawable.device_icon_feedback};
        introItems.clear();
        for (int i = 0; i < intros.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("ICON", introIcons[i]);
            item.put("TITLE", intros[i]);
            introItems.add(item);
        }
        DeviceMenuAdapter adapter = new DeviceMenuAdapter(getActivity(), introItems);
        introList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        introList.setOnItemClickListener(this);
        introList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void bindListeners() {
        // The empty listener makes the bind view consume clicks so they do not pass to views
        // beneath it.
        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        unbindTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChoiceWfcWayActivity.class);

                DataRepository dataRepository = DataRepository.getInstance(PhiCareApp.getAppContext());
                // The first tap after a fresh install opens the guide screen instead of the Wi-Fi
                // choice, and the flag is saved at once so every later tap goes straight to the
                // choice screen.
                if (!dataRepository.isGuideShowed()) {
                    intent = new Intent(getActivity(), GuideActivity.class);
                    dataRepository.setGuideShowed(true);
                }
                startActivity(intent);
            }
        });

        guideEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BalanceOperationGuide.class);
                startActivity(intent);
            }
        });

        faqEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BalanceFaqActivity.class);
                startActivity(intent);
            }
        });

        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unbinding) {
                    ToastUtils.showToastText(getString(R.string.unbinding_please_wait));
                } else {
                    showUnbindDialog();
                }
            }
        });

        autoHeatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While heating, the switch is unclickable, so a tap on the row tells the user why
                // instead of changing anything.
                if (!autoHeatSwitch.isClickable()) {
                    ToastUtils.showToastFromResId(R.string.balance_is_heating);
                }
            }
        });

        autoHeatSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Turning auto heat on must be confirmed: the touch is consumed so the switch
                // stays off, and the dialog's OK toggles it. Turning it off, or any touch while
                // the switch is locked, passes through unchanged.
                if (event.getAction() == MotionEvent.ACTION_DOWN && autoHeatSwitch.isClickable()
                        && !autoHeatSwitch.isChecked()) {
                    showHeatConfirmDialog();
                    return true;
                }
                return false;
            }
        });

        autoHeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tip text follows every change, including changes made from code.
                updateHeatTip(isChecked);
                if (skipCheckCallback) {
                    presenter.setAutoHeat(isChecked);
                } else {
                    skipCheckCallback = true;
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are told apart by their visible title compared with string resources rather than by
        // position, so a title that matches none of these strings does nothing.
        String title = ((TextView) view.findViewById(R.id.device_item_title)).getText().toString();
        if (title.equals(getString(R.string.balance_qr_code))) {
            startActivity(new Intent(getActivity(), QrCodeActivity.class));
        } else if (title.equals(getString(R.string.balance_wifi_reconfig))) {
            startActivity(new Intent(getActivity(), WifiConfigActivity.class));
        } else if (title.equals(getString(R.string.balance_operation_guide))) {
            // The guide and FAQ pages load from the network, so they open only when a network is
            // available.
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                startActivity(new Intent(getActivity(), BalanceOperationGuide.class));
            } else {
                ToastUtils.showToastFromResId(R.string.network_timeout);
            }
        } else if (title.equals(getString(R.string.balance_faq))) {
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                startActivity(new Intent(getActivity(), BalanceFaqActivity.class));
            } else {
                ToastUtils.showToastFromResId(R.string.network_timeout);
            }
        } else if (title.equals(getString(R.string.balance_advice_feedback))) {
            startActivity(new Intent(getActivity(), BalanceAdviceFeedback.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        hidden = false;
        // All three queries run on every resume so the screen reflects changes made on the scale
        // while the page was away.
        presenter.queryBindState();
        presenter.queryHeatingState();
        presenter.queryAutoHeat();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        this.hidden = hidden;
        if (!hidden) {
            // Only the heating state is queried again when the fragment is shown again without a
            // resume.
            presenter.queryHeatingState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hidden = true;
    }

    @Override
    public void onBindStateChanged(boolean bind, String macAddress, boolean isAutoHeat) {
        if (bind) {
            bindView.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);

            // The address is shown in upper case; the unbind dialog lower-cases it before sending,
            // so "AA:BB" on screen is sent as "aa:bb".
            if (macAddress != null) {
                macAddressText.setText(macAddress.toUpperCase());
            }
            setAutoHeatChecked(isAutoHeat);

        } else {
            // The host activity must be a MainPageActivity, since the result is cast. Switching
            // the static page switcher to its own current index reloads the current page once the
            // scale is no longer bound.
            MainPageActivity activity = (MainPageActivity) getActivity();
            MainPageActivity.pageSwitcher.switchTo(MainPageActivity.pageSwitcher.getCurrentIndex());
            bindView.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setAutoHeatChecked(boolean isAutoHeat) {
        // 由代码改变开关状态，跳过一次回调
        if (isAutoHeat != autoHeatSwitch.isChecked()) {
            skipCheckCallback = false;
            autoHeatSwitch.setChecked(isAutoHeat);
        }
    }

    @Override
    public void onHeatingStateChanged(boolean isHeating) {
        if (isHeating) {
            // Heating dims the row and locks the switch; the tip shows the heating message in
            // place of the auto-heat tip.
            autoHeatView.setAlpha(0.5f);
            autoHeatText.setAlpha(0.5f);
            heatTipText.setText(R.string.balance_is_heating);
            autoHeatSwitch.setClickable(false);
        } else {
            autoHeatView.setAlpha(1f);
            autoHeatText.setAlpha(1f);
            // When heating ends the tip is rebuilt from the switch's current state, since the
            // heating text replaced it.
            updateHeatTip(autoHeatSwitch.isChecked());
            autoHeatSwitch.setClickable(true);
        }
    }

    @Override
    public void onUnbindFinished(boolean success) {
        showUnbindResult(success);
        // The flag is cleared after the result dialog is built, so another unbind can be started
        // once this one has reported back.
        unbinding = false;
    }

    @Override
    public void onHeatFailed() {
        showHeatFailedDialog();
    }

    @Override
    public void showMessage(int stringRes) {
        // Messages from the presenter that arrive while the page is off screen are dropped rather
        // than shown over another screen.
        if (!hidden) {
            ToastUtils.showToastFromResId(stringRes);
        }
    }

    public void updateHeatTip(boolean isHeat) {
        if (!isHeat) {
            // The tip is shown only while auto heat is off; when it is on the text is emptied.
            heatTipText.setText(R.string.heat_tip_close);
        } else {
            heatTipText.setText("");
        }
    }

    public void setSubscription(CompositeSubscription subscription) {
        this.subscription = subscription;
    }

    private void showUnbindDialog() {
        View certain = LayoutInflater.from(getActivity())
                .inflate(R.layout.certain_to_unbind, null);

        AlertDialog2 dialog = new AlertDialog2.Builder(getActivity()).setView(certain)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The address is read back from the on-screen text, so it is whatever the
                        // last bound-state callback showed.
                        String macAddress = macAddressText.getText().toString()
                                .toLowerCase();
                        unbinding = true;
                        presenter.unbind(getActivity(), macAddress);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
        // The button can only be fetched after show(), which is why the colour is set afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                .getColor(R.color.phi_orange));
    }

    private void showUnbindResult(boolean success) {
        View result = LayoutInflater.from(getActivity())
                .inflate(R.layout.balance_unbind_result, null);
        // The layout's default text is the success message; only a failure rewrites the title,
        // colour and body.
        if (!success) {
            TextView title = result.findViewById(R.id.unbind_result_msg);
            title.setText(R.string.balance_unbind_result_title_failed);
            title.setTextColor(getResources().getColor(R.color.back_color));
            TextView text = result.findViewById(R.id.unbind_result_text);
            text.setText(R.string.network_timeout);
        }

        AlertDialog2 dialog = new AlertDialog2.Builder(getActivity()).setView(result)
                .setPositiveButton(R.string.finish, null).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                .getColor(R.color.phi_orange));
    }

    private void showHeatConfirmDialog() {
        View heat = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_heat_confirm, null);

        AlertDialog2 dialog = new AlertDialog2.Builder(getActivity()).setView(heat)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Toggling from off to on fires onCheckedChanged with skipCheckCallback
                        // true, so the presenter is told to turn auto heat on.
                        autoHeatSwitch.toggle();
                    }
                }).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                .getColor(R.color.phi_orange));
    }

    private void showHeatFailedDialog() {
        View heatFailed = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_heat_failed, null);

        AlertDialog2 dialog = new AlertDialog2.Builder(getActivity()).setView(heatFailed)
                .setNegativeButton(R.string.help, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), BalanceFaqActivity.class);
                        startActivity(intent);
                    }
                }).setPositiveButton(R.string.ok, null).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                .getColor(R.color.phi_orange));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(TAG, "onDetach()");
        // Pairs with the location request made in onCreate.
        LocationHelper.stopAutoLocation();
    }

    /**
     * Runs on a new thread so the cached location read and the upload happen off the calling
     * thread.
     */
    public static void sendLocation(final String wfc) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationInfo info = PhiCareApp.getInstance().getLocationInfo();
                if (info == null) {
                    // With no cached location a LocationInfo with five empty fields is sent, so
                    // the upload still happens.
                    info = new LocationInfo("", "", "", "", "");
                }

                Logger.d(TAG, "handleMessage() locationInfo=" + info.toString());

                BalancePresenter.uploadLocation(wfc, info);
            }
        }).start();
    }
}
