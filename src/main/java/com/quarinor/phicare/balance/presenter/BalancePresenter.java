/*
 * Drives the scale settings page. Each query first shows the MAC and auto-heat switch kept in
 * LocalDataRepository, then asks the scale service through DataRepository and writes its answer
 * back locally before telling the view. Every request's Subscription joins one
 * CompositeSubscription, which the page may swap in through setSubscription. Failures are logged;
 * for the user's own actions the switch is turned back or a message shown. The static
 * uploadLocation stands apart, touching neither the view nor the subscriptions.
 */
package com.quarinor.phicare.balance.presenter;

import android.app.Activity;

import com.quarinor.account.AccountManager;
import com.quarinor.account.data.remote.entry.ServiceResponse;
import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.local.LocalDataRepository;
import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.data.remote.http.entry.BalanceSettingInfo;
import com.quarinor.phicare.data.remote.http.entry.BaseDataResponse;
import com.quarinor.phicare.data.remote.http.entry.BindBalanceResponse;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.JsonUtils;
import com.quarinor.phicare.util.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observer;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The scale settings page's logic. The bound scale's MAC and auto-heat switch are kept on the
 * phone (LocalDataRepository: balanceMac, "empty" when none, and autoHeat "1"/"0"), shown from
 * there at once and brought up to date from the scale service.
 */
public class BalancePresenter implements BalanceContract.Presenter {

    private static final String TAG = "BalancePresenter";

    /**
     * Marks "no bound scale"; localMac maps a null or empty kept MAC to this one value, so the
     * checks below compare only against it.
     */
    private static final String NO_MAC = "empty";
    private static final String ON = "1";
    private static final String OFF = "0";

    private final BalanceContract.BalanceView view;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public BalancePresenter(BalanceContract.BalanceView view) {
        this.view = view;
    }

    private static DataRepository repository() {
        return DataRepository.getInstance(PhiCareApp.getContext());
    }

    private static LocalDataRepository local() {
        return repository().getLocalSource();
    }

    @Override
    public void setSubscription(CompositeSubscription subscription) {
        // The page may hand none yet; the presenter's own set is kept then.
        if (subscription != null) {
            // Requests added before this call stay in the replaced set, so the page has to hand
            // over its set before any query for the page's end to stop them.
            subscriptions = subscription;
        }
    }

    private void add(Subscription subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    /** A JSON body {userId[, mac]}. */
    private static String userBody(String mac) {
        // LinkedHashMap keeps insertion order, so the JSON text lists userId ahead of mac.
        Map<String, String> body = new LinkedHashMap<>();
        body.put("userId", AccountManager.getInstance().getId());
        if (mac != null) {
            body.put("mac", mac);
        }
        return JsonUtils.toJson(body);
    }

    private static String localMac() {
        String mac = local().getBalanceMac();
        return mac == null || mac.isEmpty() ? NO_MAC : mac;
    }

    /**
     * Shows the kept state, then asks the service (balance/bind/state) and shows its answer when
     * it differs; without an answer the kept state stays.
     */
    @Override
    public void queryBindState() {
        final String keptMac = localMac();
        final boolean keptAutoHeat = ON.equals(local().getAutoHeat());
        final boolean keptBound = !NO_MAC.equals(keptMac);
        // Shown before the request so the page fills even without network; the MAC is passed as
        // null when none is kept.
        view.onBindStateChanged(keptBound, keptBound ? keptMac : null, keptAutoHeat);

        add(repository().getBindState(userBody(null),
                new Observer<BaseDataResponse<BalanceSettingInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "bind state: " + e);
                        // The page keeps showing the kept state and only the network message is
                        // added.
                        view.showMessage(R.string.please_check_net);
                    }

                    @Override
                    public void onNext(BaseDataResponse<BalanceSettingInfo> response) {
                        // A non-zero status leaves both the kept values and the screen as they
                        // were.
                        if (!"0".equals(response.getStatus())) {
                            Logger.e(TAG, "bind state: " + response);
                            return;
                        }
                        BalanceSettingInfo info = response.getData();
                        // A null data or a null or empty mac means no scale; autoHeat is then
                        // false, and info.getAutoHeat is read only when bound, where info is
                        // non-null.
                        String mac = info == null ? null : info.getMac();
                        boolean bound = mac != null && !mac.isEmpty();
                        boolean autoHeat = bound && ON.equals(info.getAutoHeat());
                        // A bound answer overwrites both kept values, while an unbound one clears
                        // only the MAC and leaves the kept autoHeat as it was.
                        if (bound) {
                            // Stored before queryHeatingState further down, which reads the MAC
                            // from local storage rather than from this reply.
                            local().setBalanceMac(mac);
                            local().setAutoHeat(autoHeat ? ON : OFF);
                        } else {
                            local().clearBalanceMac();
                        }
                        // MACs compare case-insensitively, so a kept "AA:BB:CC:DD:EE:FF" and an
                        // answered "aa:bb:cc:dd:ee:ff" count as the same. Example: kept "empty",
                        // answer mac set with autoHeat "1", so bound differs from keptBound, the
                        // view is updated and heating is queried. With nothing changed, no heating
                        // query is made from here.
                        if (bound != keptBound || (bound && (!mac.equalsIgnoreCase(keptMac)
                                || autoHeat != keptAutoHeat))) {
                            view.onBindStateChanged(bound, bound ? mac : null, autoHeat);
                            if (bound) {
                                // The heating state of the scale as now known, shown after the
                                // switch that onBindStateChanged set.
                                queryHeatingState();
                            }
                        }
                    }
                }));
    }

    /** Asks the service whether the bound scale heats now (balance/heat/state). */
    @Override
    public void queryHeatingState() {
        String mac = localMac();
        // Without a kept MAC the page is told "not heating" and no request is made.
        if (NO_MAC.equals(mac)) {
            view.onHeatingStateChanged(false);
            return;
        }
        add(repository().getHeatState(userBody(mac),
                new Observer<BaseDataResponse<BalanceSettingInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the heating display keeps its last value.
                        Logger.e(TAG, "heat state: " + e);
                    }

                    @Override
                    public void onNext(BaseDataResponse<BalanceSettingInfo> response) {
                        // The state is shown only for status "0" with data present.
                        if ("0".equals(response.getStatus()) && response.getData() != null) {
                            view.onHeatingStateChanged(response.getData().isHeating());
                        } else {
                            Logger.e(TAG, "heat state: " + response);
                        }
                    }
                }));
    }

    /** Sets the switch from the kept auto-heat setting. */
    @Override
    public void queryAutoHeat() {
        // No request: this reflects the value last stored by queryBindState, setAutoHeat or
        // unbind.
        view.setAutoHeatChecked(ON.equals(local().getAutoHeat()));
    }

    /**
     * Sends the switch to the service (balance/heat/auto) and keeps it; turned on, the scale is
     * asked to start heating (balance/heat/start). When the service does not take the change the
     * switch goes back.
     */
    @Override
    public void setAutoHeat(final boolean autoHeat) {
        final String mac = localMac();
        if (NO_MAC.equals(mac)) {
            // With no scale there is nowhere to send the change, so the toggle is undone at once
            // without a message.
            view.setAutoHeatChecked(!autoHeat);
            return;
        }
        // Built here rather than with userBody, which takes only userId and mac, because autoHeat
        // has to follow them.
        Map<String, String> body = new LinkedHashMap<>();
        body.put("userId", AccountManager.getInstance().getId());
        body.put("mac", mac);
        body.put("autoHeat", autoHeat ? ON : OFF);
        add(repository().setAutoHeat(JsonUtils.toJson(body), new Observer<ServiceResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, "auto heat: " + e);
                // The switch goes back and the kept value stays unchanged.
                view.setAutoHeatChecked(!autoHeat);
                view.showMessage(R.string.network_timeout);
            }

            @Override
            public void onNext(ServiceResponse response) {
                // A refused change is handled like a network error: the switch goes back and the
                // same message is shown.
                if (!"0".equals(response.getStatus())) {
                    view.setAutoHeatChecked(!autoHeat);
                    view.showMessage(R.string.network_timeout);
                    return;
                }
                // Kept only after the service accepted it.
                local().setAutoHeat(autoHeat ? ON : OFF);
                // Turning on goes on to startHeating with the MAC captured before the request;
                // turning off just reads the heating state again.
                if (autoHeat) {
                    startHeating(mac);
                } else {
                    queryHeatingState();
                }
            }
        }));
    }

    private void startHeating(String mac) {
        add(repository().startHeating(userBody(mac), new Observer<ServiceResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, "heat start: " + e);
                // A failed start does not undo the auto-heat switch, which stays on both locally
                // and at the service.
                view.onHeatFailed();
            }

            @Override
            public void onNext(ServiceResponse response) {
                if ("0".equals(response.getStatus())) {
                    view.onHeatingStateChanged(true);
                } else {
                    view.onHeatFailed();
                }
            }
        }));
    }

    /**
     * Unbinds the scale at the service (balance/unbind) with a loading dialog over the activity;
     * done, the phone forgets the scale.
     */
    @Override
    public void unbind(Activity activity, String mac) {
        // Every path through onNext and onError below dismisses this dialog.
        CommonUtils.showLoadingDialog(activity);
        add(repository().unbindBalance(userBody(mac), new Observer<BindBalanceResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, "unbind: " + e);
                CommonUtils.dismissLoadingDialog();
                view.onUnbindFinished(false);
            }

            @Override
            public void onNext(BindBalanceResponse response) {
                CommonUtils.dismissLoadingDialog();
                if ("0".equals(response.getStatus())) {
                    // On success the kept MAC is cleared whether or not it equals the mac passed
                    // in, autoHeat is kept as "0", and the page is shown unbound with the switch
                    // off.
                    local().clearBalanceMac();
                    local().setAutoHeat(OFF);
                    view.onUnbindFinished(true);
                    view.onBindStateChanged(false, null, false);
                } else {
                    view.onUnbindFinished(false);
                }
            }
        }));
    }

    /**
     * Uploads where the scale {@code wfc} (its MAC) stands (balance/location/upload). May be
     * called off the main thread.
     */
    public static void uploadLocation(String wfc, LocationInfo info) {
        // Not added to any CompositeSubscription, so the page's end does not stop this request.
        // info must not be null, since its getters are called unconditionally. Unlike userBody,
        // the body carries no userId.
        Map<String, String> body = new LinkedHashMap<>();
        body.put("mac", wfc);
        body.put("country", info.getCountry());
        body.put("province", info.getProvince());
        body.put("city", info.getCity());
        // The location's district is sent under the key county.
        body.put("county", info.getDistrict());
        body.put("locationCode", info.getLocationCode());
        repository().uploadBalanceLocation(JsonUtils.toJson(body), new Observer<ServiceResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, "location upload: " + e);
            }

            @Override
            public void onNext(ServiceResponse response) {
                // The result is only logged, and nothing is retried.
                Logger.d(TAG, "location upload: " + response.getStatus());
            }
        });
    }
}
