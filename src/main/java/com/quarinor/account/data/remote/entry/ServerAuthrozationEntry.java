package com.quarinor.account.data.remote.entry;

/**
 * Reply of the user-account server's token call: the session token with the server's clock and
 * the token's expiry, both in milliseconds.
 */
public class ServerAuthrozationEntry {
    private String status;
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "status=" + status + (data == null ? "" : ", expirationTime=" + data.expirationTime);
    }

    public static class Data {
        private String token;
        private long serverTime;
        private long expirationTime;

        public String getToken() {
            return token;
        }

        public long getServerTime() {
            return serverTime;
        }

        public long getExpirationTime() {
            return expirationTime;
        }
    }
}
