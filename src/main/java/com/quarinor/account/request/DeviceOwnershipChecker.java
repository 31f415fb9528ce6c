/*
 * Asks the account service whether a device belongs to the logged-in user. It sends the user id,
 * the device id and the configured appId as JSON to checkDeviceOwner. The observer reverses the
 * usual meaning of the callbacks: onSuccess fires only when the reply has status 0 and the device
 * is not the user's own. An owned device, an error status or a stream error all end in onFailure.
 */
package com.quarinor.account.request;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountManager;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.Device;
import com.quarinor.account.data.remote.entry.MobileServerRespond;
import com.quarinor.account.data.remote.entry.SingleAccount;

import rx.Subscriber;
import rx.Subscription;

public class DeviceOwnershipChecker {
    public Subscription checkDeviceOwnership(String deviceId, ResultCallback resultCallback) {
        SingleAccount singleAccount = new SingleAccount();
        singleAccount.setUserId(AccountManager.getInstance().getId());
        singleAccount.setDeviceId(deviceId);
        singleAccount.setAppId(AccountConfig.getAppId());
        String json = AccountUtils.toJson(singleAccount);
        Subscriber<MobileServerRespond> subscriber = new DeviceOwnershipObserver(resultCallback);
        AccountApiClient apiClient = AccountApiClient.getExistingInstance();
        return apiClient.checkDeviceOwner(json, subscriber);
    }

    /**
     * Observe if the device belongs to the current logged in user.
     */
    class DeviceOwnershipObserver extends BaseSubscriber<MobileServerRespond> {
        /**
         * This is set only for a status-0 reply whose device has isOwn false. For example, status
         * 0 with an owned device reports onFailure(0).
         */
        boolean foreignDevice = false;

        public DeviceOwnershipObserver(ResultCallback callback) {
            super(callback);
        }

        @Override
        public void onCompleted() {
            if (!foreignDevice) {
                callback.onFailure(errorCode);
            } else {
                callback.onSuccess();
            }
        }

        @Override
        public void onError(Throwable e) {
            onCompleted();
        }

        @Override
        public void onNext(MobileServerRespond mobileServerRespond) {
            // The raw-typed reply is passed to handleResponse, which reads its data as a Device
            // through an unchecked conversion.
            handleResponse(mobileServerRespond);
        }

        public void handleResponse(MobileServerRespond<Device> response) {
            // The status is already an int here, so it is stored directly without parsing. It
            // becomes the code onFailure reports.
            errorCode = response.getStatus();
            if (errorCode == 0) {
                // getData is dereferenced without a null check, so a status-0 reply must carry a
                // device.
                Device device = response.getData();
                if (!device.isOwn()) {
                    //Current logged in user is not the owner of the device.
                    foreignDevice = true;
                }
            }
        }
    }
}
