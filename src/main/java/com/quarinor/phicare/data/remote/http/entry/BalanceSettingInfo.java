package com.quarinor.phicare.data.remote.http.entry;

/**
 * The user's scale as balance/bind/state and balance/heat/state give it: its MAC (null when none
 * is bound), the auto-heat switch ("1" on, "0" off) and whether it heats now.
 */
public class BalanceSettingInfo {
    private String mac;
    private String autoHeat;
    private boolean heating;

    public String getMac() {
        return mac;
    }

    public String getAutoHeat() {
        return autoHeat;
    }

    public boolean isHeating() {
        return heating;
    }
}
