/*
 * Tests the city picker that the profile screen starts for a result, choosing either by drilling
 * the region list from province to city or from the device's last known GPS position. openProfile
 * builds the home screen, taps into the profile and builds it from the started intent. openPicker
 * does the same for LocationActivity and keeps the request, so that returnToProfile can hand the
 * picker's result back and read the LocationInfo it carried. page() reads whichever fragment is
 * now in the picker's container, since each drill-down step replaces it. deviceAt has to run
 * before openProfile, because the profile already reads the device's city while it opens.
 */
package com.quarinor.phicare.ui.me.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.transaction.region.RegionInfo;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.me.PersonInfoModifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/**
 * Job 28: the region picker that the profile opens for its city, by drilling down the bundled
 * regions or by taking the device's location (Robolectric's LocationManager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class LocationActivityTest extends AppTestSupport {

    private PersonInfoModifyActivity profile;
    private ShadowActivity.IntentForResult request;

    /** Signs in and opens the profile from the me page. */
    private void openProfile() {
        signIn();
        // Robolectric starts no activity by itself, so each screen is built from the intent that
        // the screen before it started.
        MainPageActivity home =
                Robolectric.buildActivity(MainPageActivity.class).setup().visible().get();
        home.findViewById(R.id.tab_me).performClick();
        ListView list = (ListView) home.findViewById(R.id.lv_me);
        // The row index is found by its label in the me_list array, so the tap still lands on the
        // right row if the list's order changes.
        list.performItemClick(null, Arrays.asList(home.getResources()
                .getStringArray(R.array.me_list)).indexOf("My profile"), 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        profile = Robolectric.buildActivity(PersonInfoModifyActivity.class, intent).setup().visible()
                .get();
        // Idling lets the profile's posted loads fill its fields before the tests read the city.
        shadowMainLooper().idle();
    }

    /** Taps the profile's city and opens the picker it starts. */
    private LocationActivity openPicker() {
        profile.findViewById(R.id.city_modify).performClick();
        // Kept in a field so that returnToProfile can answer this exact request.
        request = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(),
                request.intent.getComponent().getClassName());
        LocationActivity picker =
                Robolectric.buildActivity(LocationActivity.class, request.intent).setup().visible()
                        .get();
        shadowMainLooper().idle();
        return picker;
    }

    /** Hands the picker's result back to the profile and answers the location chosen. */
    private LocationInfo returnToProfile(LocationActivity picker) {
        assertTrue(picker.isFinishing());
        ShadowActivity shadow = shadowOf(picker);
        // receiveResult matches the request intent and delivers the picker's result code and data
        // to the profile; this is what updates the city text.
        shadowOf(profile).receiveResult(request.intent, shadow.getResultCode(),
                shadow.getResultIntent());
        // The chosen location travels as a Serializable extra under the picker's LOCATION_KEY.
        return (LocationInfo) shadow.getResultIntent().getSerializableExtra(LocationActivity.LOCATION_KEY);
    }

    private static View page(LocationActivity picker) {
        Fragment shown = picker.getSupportFragmentManager()
                .findFragmentById(R.id.location_fragment_container);
        return shown.getView();
    }

    private static void tapRegion(LocationActivity picker, String name) {
        ListView list = (ListView) page(picker).findViewById(R.id.region_list);
        // Items are matched by RegionInfo name across the whole adapter, not only the laid-out
        // rows; a name absent at this level fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((RegionInfo) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(null, i, i);
                shadowMainLooper().idle();
                return;
            }
        }
        throw new AssertionError("no region " + name);
    }

    private String city() {
        return ((TextView) profile.findViewById(R.id.city_modify)).getText().toString();
    }

    /** The device knows its position (by GPS), and the app may read it. */
    private static void deviceAt(double latitude, double longitude) {
        // Both location permissions are granted, so the app may query either provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is timestamped now and set as GPS's last known location.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void pickAProvinceAndItsCityForTheProfile() {
        openProfile();
        LocationActivity picker = openPicker();
        tapRegion(picker, "Hebei");
        // After a province is tapped, the page lists its cities and shows the province as the
        // selected row.
        assertEquals("Hebei", ((TextView) page(picker).findViewById(R.id.location_selected))
                .getText().toString());
        tapRegion(picker, "Baoding");

        LocationInfo chosen = returnToProfile(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Hebei", chosen.getProvince());
        assertEquals("Baoding", chosen.getCity());
        assertEquals("130600", chosen.getLocationCode());
        assertEquals("Baoding", city());
    }

    @Test
    public void theDevicesLocationIsOfferedAndTaken() {
        deviceAt(31.20, 121.50);
        openProfile();
        // The profile takes the device's city while it has none.
        assertEquals("Shanghai", city());

        LocationActivity picker = openPicker();
        // The looper is advanced 600 ms so that delayed location work can post its result before
        // the current-site text is read.
        shadowMainLooper().idleFor(Duration.ofMillis(600));
        assertEquals("Shanghai", ((TextView) page(picker).findViewById(R.id.location_current_site))
                .getText().toString());
        // Tapping the current-site row takes the device's place as the choice and finishes the
        // picker.
        page(picker).findViewById(R.id.auto_location_area).performClick();
        LocationInfo chosen = returnToProfile(picker);
        assertEquals("310000", chosen.getLocationCode());
        assertEquals("Shanghai", city());
    }

    @Test
    public void municipalitiesAndProvincesWithoutCityAndAFarAwayDevice() {
        deviceAt(52.52, 13.40);
        openProfile();
        // With the device far away, the profile's city stays empty.
        assertEquals("", city());

        // Far from every place of the table: not available, and its row chooses nothing.
        LocationActivity picker = openPicker();
        shadowMainLooper().idleFor(Duration.ofMillis(600));
        assertEquals("The location is not available", ((TextView) page(picker)
                .findViewById(R.id.location_current_site)).getText().toString());
        page(picker).findViewById(R.id.auto_location_area).performClick();
        // With no location available, the current-site tap leaves the picker open.
        assertFalse(picker.isFinishing());

        // A municipality has no cities below it: it is chosen at once, as its own city.
        tapRegion(picker, "Beijing");
        LocationInfo chosen = returnToProfile(picker);
        assertEquals("Beijing", chosen.getProvince());
        assertEquals("Beijing", chosen.getCity());
        assertEquals("Beijing", city());

        // A province taken through its selected row, without a city, shows the province.
        picker = openPicker();
        tapRegion(picker, "Guangdong");
        // Taking the province through its selected row ends with an empty city, and the profile
        // then shows the province name.
        page(picker).findViewById(R.id.location_selected_area).performClick();
        chosen = returnToProfile(picker);
        assertEquals("440000", chosen.getLocationCode());
        assertEquals("", chosen.getCity());
        assertEquals("Guangdong", city());
    }
}
