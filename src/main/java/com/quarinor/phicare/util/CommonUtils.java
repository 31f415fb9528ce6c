package com.quarinor.phicare.util;

import com.quarinor.account.AccountManager;

public class CommonUtils {

    /**
     * Ends the signed-in session on this phone: the account's session and profile are forgotten.
     */
    public static void clearSession() {
        AccountManager.getInstance().clear();
    }
}
