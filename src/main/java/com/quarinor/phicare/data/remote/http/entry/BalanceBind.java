package com.quarinor.phicare.data.remote.http.entry;

/**
 * Body of balance/bind and balance/bind/confirm: the scale (MAC) that userId binds.
 */
public class BalanceBind {
    private String userId;
    private String mac;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
