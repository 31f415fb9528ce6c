package com.quarinor.phicare.ui.balance.esptouch.demo_activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi as the set-up needs it: the network it is connected to and the multicast lock
 * that lets it receive the scale's packets.
 */
public class WifiAdmin {

    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private final WifiManager wifiManager;
    private WifiManager.MulticastLock multicastLock;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * One reference-counted lock for every caller (each acquire needs its release), or null
     * without Wi-Fi.
     */
    public synchronized WifiManager.MulticastLock getMulticastLock() {
        if (multicastLock == null && wifiManager != null) {
            multicastLock = wifiManager.createMulticastLock("phicare-wifi-config");
            multicastLock.setReferenceCounted(true);
        }
        return multicastLock;
    }

    /** The BSSID of the connected access point, or "" when not connected. */
    public String getConnectedBssid() {
        WifiInfo info = connectionInfo();
        if (info == null || info.getBSSID() == null) {
            return "";
        }
        return info.getBSSID();
    }

    /** The SSID of the connected network without its quotes, or "" when not connected. */
    public String getConnectedSsid() {
        WifiInfo info = connectionInfo();
        if (info == null || info.getSSID() == null || UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private WifiInfo connectionInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }
}
