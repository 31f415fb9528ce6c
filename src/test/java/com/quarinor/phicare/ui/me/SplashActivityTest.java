/*
 * Checks the splash screen at start. The application's static instance is the Robolectric
 * application, and a skip button counts down from three, ticking once per second of main looper
 * time. A permission request for phone state and storage is made with the presenter's request
 * code. Unlike the other tests here, it extends no support class and does not sign in.
 */
package com.quarinor.phicare.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Button;

import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.R;
import com.quarinor.phicare.presenter.me.SplashPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startShowsCountdownAndAsksPermissions() {
        // Confirms the app's static instance points at the application Robolectric created before
        // any screen is built.
        assertSame(RuntimeEnvironment.getApplication(), PhiCareApp.getInstance());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Button skip = (Button) activity.findViewById(R.id.skip_button);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("3 Skip", skip.getText().toString());
        // Advancing the paused main looper by one second runs one countdown tick, taking the label
        // from 3 to 2.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2 Skip", skip.getText().toString());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(SplashPresenter.PERMISSION_REQUEST_CODE, request.requestCode);
        // containsAll lets the request hold further permissions besides these two.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE)));
    }
}
