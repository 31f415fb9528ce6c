package com.quarinor.phicare.ui.Advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.balance.WebViewActivity;
import com.quarinor.phicare.ui.me.LoginActivity;
import com.quarinor.phicare.ui.me.SplashActivity;
import com.quarinor.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest extends AppTestSupport {

    private static final String ADS = "https://app-api.example:20011/standin/scale/advertisement";

    /**
     * Granted before each test, so the splash's checks find these permissions already held.
     */
    @Before
    public void grantThePermissionsOfTheSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the splash, with the service's answer in before its countdown ends; answers it. */
    private static Intent afterSplash() {
        // During setup, work sent to the IO scheduler runs at once on the calling thread, so the
        // advertisement reply arrives before the countdown starts; the reset in finally restores
        // normal scheduling even when setup throws.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        SplashActivity splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        } finally {
            RxJavaHooks.reset();
        }
        // Three simulated seconds are enough for the splash countdown to end, and the next line
        // requires the splash to be finishing by then.
        seconds(3);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Lets the given seconds pass on the main looper, one at a time. */
    private static void seconds(int count) {
        // Advancing the clock one second per call runs each countdown tick in order; for example,
        // seconds(3) runs three ticks.
        for (int i = 0; i < count; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /**
     * Takes the class name of the next activity the screen started; it throws a
     * NullPointerException if none was started.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashShowsTheAdvertisementAndATapOpensItsPage() {
        // Signing in first makes the hand-overs lead to the main page, whereas the second test
        // shows that an unsigned start leads to sign-in.
        signIn();
        Intent intent = afterSplash();
        assertEquals(AdvertisementActivity.class.getName(), intent.getComponent().getClassName());

        AdvertisementActivity activity =
                Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().visible().get();
        // The label counts down from 4; the second test sees "3 Skip" after one second.
        assertEquals("4 Skip", ((Button) activity.findViewById(R.id.skip_button)).getText().toString());
        ImageView image = (ImageView) activity.findViewById(R.id.data_image);
        // The image loads asynchronously, and waitFor keeps running the main looper until a
        // drawable is set.
        waitFor(() -> image.getDrawable() != null);

        image.performClick();
        assertTrue(activity.isFinishing());
        // The page opens over the next screen (started activities are read from the last).
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://scale-server.example:20011/balance-app/health/advertisement/redirect"
                + "?advertisementId=1", page.getStringExtra(WebViewActivity.URL));
        assertEquals("PhiCare body scale", page.getStringExtra(WebViewActivity.TITLE));
        // The tap started two activities, the main page first and the web page last, so after the
        // page is read the next one is the main page.
        assertEquals(MainPageActivity.class.getName(), next(activity));
    }

    @Test
    public void countdownEndsInTheSignInPageAndSkipHandsOverOnce() {
        // Not yet signed in, the four-second countdown runs out and hands over to the sign-in
        // page.
        AdvertisementActivity waiting = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        Button skip = (Button) waiting.findViewById(R.id.skip_button);
        seconds(1);
        assertEquals("3 Skip", skip.getText().toString());
        seconds(3);
        assertTrue(waiting.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(waiting));

        signIn();
        AdvertisementActivity skipped = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        skipped.findViewById(R.id.skip_button).performClick();
        assertTrue(skipped.isFinishing());
        assertEquals(MainPageActivity.class.getName(), next(skipped));
        // After the skip, five more seconds and a tap on the image start nothing else, so the
        // screen hands over only once.
        seconds(5);
        skipped.findViewById(R.id.data_image).performClick();
        assertNull(shadowOf(skipped).getNextStartedActivity());
    }

    @Test
    public void withoutAnAdvertisementTheSplashAndTheScreenGoStraightOn() {
        StandIns.control("POST", ADS + "?clear=true");
        try {
            assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());

            AdvertisementActivity activity =
                    Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
            // With no advertisement, the screen finishes without any tap or countdown, and waitFor
            // runs the looper until it does.
            waitFor(activity::isFinishing);
            assertEquals(LoginActivity.class.getName(), next(activity));
        } finally {
            // The stand-in's own advertisement back, as the other tests expect it.
            StandIns.control("POST", ADS + "?title=PhiCare+body+scale&imageUrl=https%3A%2F%2F"
                    + "app-api.example%3A20011%2Fbalance-app%2Fhealth%2Fadvertisement%2Fimage%2F1");
        }
    }
}
