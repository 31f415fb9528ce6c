package com.quarinor.phicare;

import static org.junit.Assert.fail;

import android.text.TextUtils;

import com.belnelia.inner.config.LandingConfig;
import com.belnelia.inner.logic.CloseIconProvider;
import com.belnelia.inner.logic.ad.AdPlaybackController;
import com.belnelia.inner.logic.dao.SdkVarsDao;
import com.belnelia.inner.logic.service.platform.PlatformRegistry;
import com.belnelia.inner.logic.utils.http.EnhCookieManager;
import com.bumptech.glide.Glide;
import com.quarinor.account.AccountManager;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.data.local.AccountStore;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.PermissionUtils2;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.model.UserAccount;
import com.quarinor.account.request.LoginManager;
import com.quarinor.account.request.RegisterRequest;
import com.quarinor.account.request.SendSmsCodeRequest;
import com.quarinor.account.request.UpdateSportInfoRequest;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.util.Preferences;
import com.quarinor.standin.StandIns;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base of the tests that run through the app and the stand-in servers: each test starts with the
 * app's singletons as a fresh start leaves them, and can wait for replies to reach the main thread.
 */
public abstract class AppTestSupport {

    private static final Class<?>[] SINGLETONS = {AccountManager.class, AccountApiClient.class,
            AccountStore.class, PermissionUtils2.class, DataRepository.class, MemberManager.class,
            Preferences.class, PhiCareApp.class, CommonUtils.class, Glide.class, SdkVarsDao.class,
            PlatformRegistry.class, EnhCookieManager.class, LandingConfig.class,
            AdPlaybackController.class, CloseIconProvider.class};

    @Before
    public void waitForAuthorizationCode() {
        waitFor(() -> !TextUtils.isEmpty(AccountUtils.getAuthorizationCode()));
    }

    @After
    public void resetSingletons() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static int accounts;

    /**
     * Registers a new phone account at the stand-ins and signs it in through the app's account
     * client, with a complete profile; answers its phone number.
     */
    public static String signIn() {
        final String phone = "1390000" + String.format("%04d", ++accounts) + (System.nanoTime() % 1000);
        final AtomicReference<String> step = new AtomicReference<>("");
        new SendSmsCodeRequest().sendSmsCode(phone, done(step, "sent"));
        waitFor(() -> step.get().equals("sent"));
        String code = StandIns.control("GET", "https://accounts.example/standin/accounts/sms?phone="
                + phone).replaceAll(".*\"code\":\"(\\w+)\".*", "$1");
        new RegisterRequest().register(phone, "secret1", code, done(step, "registered"));
        waitFor(() -> step.get().equals("registered"));
        final UserAccount account = new UserAccount("phone");
        account.setPhoneNumber(phone);
        account.setPassword("secret1");
        account.setAppId(AccountConfig.getAppId());
        final LoginManager loginManager = new LoginManager();
        loginManager.login(account, true, done(step, "login"));
        waitFor(() -> step.get().equals("login"));
        loginManager.submitLogin(account, done(step, "session"));
        waitFor(() -> step.get().equals("session"));
        new UpdateSportInfoRequest().updateSportInfo(AccountManager.getInstance().getId(), 175, 70,
                1, "1990-01-01", "Tester", "", done(step, "profile"));
        waitFor(() -> step.get().equals("profile"));
        return phone;
    }

    private static ResultCallback done(final AtomicReference<String> step, final String name) {
        return new ResultCallback() {
            @Override
            public void onSuccess() {
                step.set(name);
            }

            @Override
            public void onFailure(int errorCode) {
                throw new AssertionError(name + " failed: " + errorCode);
            }
        };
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
