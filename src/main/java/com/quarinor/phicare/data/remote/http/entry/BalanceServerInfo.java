package com.quarinor.phicare.data.remote.http.entry;

/**
 * A server the scale reports to: dotted IPv4 address and port.
 */
public class BalanceServerInfo {
    private String ip;
    private String port;

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }
}
