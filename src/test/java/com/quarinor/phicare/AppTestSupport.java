package com.quarinor.phicare;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.util.Preferences;
import com.quarinor.standin.StandIns;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Observer;
import rx.plugins.RxJavaHooks;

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

    /**
     * Registers a new phone account at the stand-ins and signs it in through the app's account
     * client, with a complete profile; answers its phone number.
     */
    public static String signIn() {
        // Unique in this run, also where a sandbox loads this class anew (a counter here would
        // start again while the stand-in keeps the numbers it has).
        final String phone = String.format("139%010d", System.nanoTime() % 10_000_000_000L);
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

    private static int scales;

    /** Binds a new scale to the signed-in user at the scale service and on the phone; its MAC. */
    public static String bindScale() {
        String mac = String.format("18fe34%06x", (++scales * 7919 + System.nanoTime()) & 0xffffff);
        String body = "{\"userId\":\"" + AccountManager.getInstance().getId() + "\",\"mac\":\"" + mac
                + "\"}";
        AtomicReference<Object> reply = new AtomicReference<>();
        DataRepository.peekInstance().bindBalance(body, new Reply(reply));
        waitFor(() -> reply.get() != null);
        reply.set(null);
        DataRepository.peekInstance().confirmBindBalance(body, new Reply(reply));
        waitFor(() -> reply.get() != null);
        DataRepository.peekInstance().getLocalSource().setBalanceMac(mac);
        return mac;
    }

    /** Opens the main page and waits, as a user does, until its health page has the members. */
    public static MainPageActivity openHome() {
        return openHome("");
    }

    /**
     * Opens the main page and waits, as a user does, until its health page has the family members
     * and shows this text.
     */
    public static MainPageActivity openHome(String shownText) {
        MainPageActivity home =
                Robolectric.buildActivity(MainPageActivity.class).setup().visible().get();
        waitFor(() -> MemberManager.getInstance(home).getMemberList() != null
                && texts(home).contains(shownText));
        return home;
    }

    /** Adds a child to the family through the app's member manager; answers its member id. */
    public static String addMember(String nickname) {
        MemberInfo member = new MemberInfo();
        member.setNickname(nickname);
        member.setGender(0);
        member.setHeight(120);
        member.setWeight(25000);
        member.setBirthday("2015-05-05");
        AtomicReference<List<MemberInfo>> added = new AtomicReference<>();
        MemberManager.getInstance(RuntimeEnvironment.getApplication()).addMember(
                new MemberManager.DataCallback<List<MemberInfo>>() {
                    @Override
                    public void onSuccess(List<MemberInfo> data) {
                        added.set(data);
                    }

                    @Override
                    public void onFailure(String message) {
                        throw new AssertionError(message);
                    }
                }, member);
        waitFor(() -> added.get() != null);
        for (MemberInfo info : added.get()) {
            if (nickname.equals(info.getNickname())) {
                return info.getMemberId();
            }
        }
        throw new AssertionError("no member " + nickname);
    }

    /** The texts of the visible views, each in brackets. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Keeps the reply (or the error) of a call of the data layer. */
    public static class Reply implements Observer<Object> {
        private final AtomicReference<Object> reply;

        public Reply(AtomicReference<Object> reply) {
            this.reply = reply;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            reply.set(e);
        }

        @Override
        public void onNext(Object o) {
            reply.set(o);
        }
    }

    /** Runs the action while every request fails at once, as it would without network. */
    public static void offline(Runnable action) {
        RxJavaHooks.setOnObservableStart((observable, start) -> (Observable.OnSubscribe<Object>)
                subscriber -> subscriber.onError(new IOException("offline")));
        try {
            action.run();
        } finally {
            RxJavaHooks.reset();
        }
    }

    /** Runs the main looper until the condition holds, for thirty seconds at most. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.nanoTime() + 30_000_000_000L;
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
