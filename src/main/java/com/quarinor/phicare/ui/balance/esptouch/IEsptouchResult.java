package com.quarinor.phicare.ui.balance.esptouch;

import java.net.InetAddress;

/**
 * The outcome of a SmartConfig run for one device.
 */
public interface IEsptouchResult {

    /** True when the run was interrupted before a device replied. */
    boolean isCancelled();

    /** True when a device replied; then the BSSID and address are its own. */
    boolean isSuccess();

    /** The device's BSSID (its station MAC) as 12 lower-case hex digits, or null. */
    String getBssid();

    /** The device's address on the Wi-Fi network, or null. */
    InetAddress getInetAddress();
}
