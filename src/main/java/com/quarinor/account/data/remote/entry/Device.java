package com.quarinor.account.data.remote.entry;

/**
 * Whether a device belongs to the signed-in user.
 */
public class Device {
    private boolean own;

    public boolean isOwn() {
        return own;
    }
}
