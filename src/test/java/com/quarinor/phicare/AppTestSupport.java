package com.quarinor.phicare;

import static org.junit.Assert.fail;

import android.text.TextUtils;

import com.quarinor.account.AccountManager;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.data.local.AccountStore;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.phicare.util.PermissionUtils2;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/**
 * Base of the tests that run through the app and the stand-in servers: each test starts with the
 * app's singletons as a fresh start leaves them, and can wait for replies to reach the main thread.
 */
public abstract class AppTestSupport {

    private static final Class<?>[] SINGLETONS = {AccountManager.class, AccountApiClient.class,
            AccountStore.class, PermissionUtils2.class};

    @Before
    public void waitForAuthorizationCode() {
        waitFor(() -> !TextUtils.isEmpty(AccountUtils.getAuthorizationCode()));
    }

    @After
    public void resetSingletons() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        try {
            while (!condition.call()) {
                if (System.nanoTime() > end) {
                    fail("condition not met in time");
                }
                ShadowLooper.shadowMainLooper().idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.shadowMainLooper().idle();
    }
}
