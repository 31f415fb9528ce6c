package com.quarinor.account.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarinor.account.AccountConfig;

/**
 * Remembers the sign-in phone number and password, both already PasswordCipher-encrypted, in the
 * app_config preferences that the login page reads back ("remember_me", "phone", "pwd").
 */
public class AccountStore {

    private static AccountStore instance;

    private final SharedPreferences prefs;

    private AccountStore(Context context) {
        prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static synchronized AccountStore getInstance() {
        if (instance == null) {
            instance = new AccountStore(AccountConfig.getContext());
        }
        return instance;
    }

    public void save(String encryptedPhone, String encryptedPassword) {
        prefs.edit().putBoolean("remember_me", true).putString("phone", encryptedPhone)
                .putString("pwd", encryptedPassword).apply();
    }

    public void clear() {
        prefs.edit().remove("remember_me").remove("phone").remove("pwd").apply();
    }
}
