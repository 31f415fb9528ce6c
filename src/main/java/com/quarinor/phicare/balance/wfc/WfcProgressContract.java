package com.quarinor.phicare.balance.wfc;

import com.quarinor.phicare.ui.balance.esptouch.demo_activity.WifiAdmin;

/**
 * The scale's Wi-Fi set-up: the screen that asks for the Wi-Fi and the presenter that runs the
 * set-up (SmartConfig, the scale's UDP hand-shake, the bind, the server address to the scale).
 */
public interface WfcProgressContract {

    /** The set-up screen (WifiConfigActivity). */
    interface View {

        /** The phone's Wi-Fi. */
        WifiAdmin getWifiAdmin();

        /** Shows a status line of the set-up; may be called from any thread. */
        void showStatus(String status);

        /** The SSID of the Wi-Fi the scale is to join. */
        String getSSID();

        /** The password of that Wi-Fi. */
        String getPassword();

        /** Records a step of the set-up for the analytics. */
        void recordEvent(String event);
    }

    /**
     * Runs the set-up. The screen's Handler gets message 11 as a progress tick (first one 650 ms
     * after the start, the screen schedules the next ones) and message 12 with the result text in
     * {@code obj}.
     */
    interface Presenter {

        void startSmartConfig();

        void stopSmartConfig();

        /** Ends every thread, task and request of the set-up. */
        void destroy();

        int getProgress();

        void setProgress(int progress);

        void incrementProgress();

        /** Confirms to the server the bind that the set-up made. */
        void confirmBalanceBind();

        /** Shows that the current step timed out. */
        void notifyTimeout();

        void showStatus(String status);
    }
}
