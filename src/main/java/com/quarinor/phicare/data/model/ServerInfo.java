package com.quarinor.phicare.data.model;

/**
 * What the hermes file service last said about its files: the md5 header of its latest reply.
 */
public class ServerInfo {

    private static final ServerInfo INSTANCE = new ServerInfo();

    private volatile String md5;

    private ServerInfo() {
    }

    public static ServerInfo getInstance() {
        return INSTANCE;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
