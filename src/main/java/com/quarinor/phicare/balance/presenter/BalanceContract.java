package com.quarinor.phicare.balance.presenter;

import android.app.Activity;

import rx.subscriptions.CompositeSubscription;

/**
 * The scale settings page: whether a scale is bound and its MAC, its auto-heat switch, whether it
 * heats now, and unbinding it.
 */
public interface BalanceContract {

    /** The scale settings page (BalanceSetFragment). */
    interface BalanceView {

        /** A scale is bound ({@code bind}) with this MAC and auto-heat switch, or none is. */
        void onBindStateChanged(boolean bind, String macAddress, boolean isAutoHeat);

        /** Sets the auto-heat switch without it counting as the user's change. */
        void setAutoHeatChecked(boolean isAutoHeat);

        void onHeatingStateChanged(boolean isHeating);

        void onUnbindFinished(boolean success);

        /** The scale could not start heating. */
        void onHeatFailed();

        void showMessage(int stringRes);
    }

    interface Presenter {

        /** The subscriptions that the page ends; the presenter's requests join them. */
        void setSubscription(CompositeSubscription subscription);

        void queryBindState();

        void queryHeatingState();

        void queryAutoHeat();

        /** The user's change of the auto-heat switch. */
        void setAutoHeat(boolean autoHeat);

        /** Unbinds the scale with this MAC ("aa:bb:cc:dd:ee:ff"). */
        void unbind(Activity activity, String mac);
    }
}
