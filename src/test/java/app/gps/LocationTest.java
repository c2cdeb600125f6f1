/*
 * Robolectric tests of the Location page, started through AppDriver.startApp. Fixes come from the
 * shadow LocationManager or are handed straight to the page's Play Services listener. Positions
 * and limits are typed into the page's fields, and addresses come from TestGeocoder. Tests that
 * set fuseLocation to false before starting get a page on the Android location manager rather than
 * a Play Services client. Results are read back from the page's views and fields and from
 * app().getLocationData().
 */
package app.gps;

import static app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.location.LocationResult;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import app.satellite.ui.LocationSettingsDialog;
import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;

/** J7-J12: the Location page and its settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class LocationTest {

    /**
     * TestGeocoder.found is static and outlives a test, so clearing it keeps one test's address
     * out of the next.
     */
    @After
    public void forgetAddress() {
        TestGeocoder.found = null;
    }

    /**
     * This is valid only after startApp has built pagerAdapter; index 0 holds the Location page.
     */
    private static GpsFragment page(FullscreenActivity activity) {
        return (GpsFragment) activity.pagerAdapter.fragments.get(0);
    }

    /**
     * This works only for plain colour backgrounds; any other drawable throws ClassCastException.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Time 0 is the epoch, which is why the date line reads 1970-01-01 00:00:00. The elapsed stamp
     * comes from the shadow clock, so advancing that clock gives each later fix a newer stamp.
     */
    private static Location fix(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(12.0);
        location.setAccuracy(accuracy);
        location.setTime(0L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * The DONE action is sent as the keyboard would send it, so the field's editor listener takes
     * the text. idle then runs whatever that listener posted to the main looper.
     */
    private static void type(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    @Test
    public void androidLocationFixFillsTheFieldsColouredByAccuracy() {
        // This is set before startApp, so the page runs on the Android location manager and
        // simulateLocation reaches it.
        app().fuseLocation = false;
        FullscreenActivity activity = startApp();
        GpsFragment page = page(activity);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Accuracy of 10 m gives green, 20 m gives yellow and 50 m gives red, as checked below.
        shadowOf(lm).simulateLocation(fix(52.0, 5.0, 10f));
        idle();
        // Whole-number values show without a decimal part: 52.0 reads "52" and altitude 12.0 reads
        // "12".
        assertEquals("52", page.latitudeView.getText().toString());
        assertEquals("5", page.longitudeView.getText().toString());
        assertEquals("12", page.altitudeView.getText().toString());
        assertEquals("1970-01-01 00:00:00, locked on 0 GpsSats", page.dateTimeView.getText().toString());
        assertEquals(Color.GREEN, background(page.latitudeView));
        assertEquals(52.0, app().getLocationData().latitude, 1e-9);
        assertEquals(5.0, app().getLocationData().longitude, 1e-9);

        // The clock moves one second before each further fix, so each fix carries a later elapsed
        // time than the one before it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(lm).simulateLocation(fix(52.0, 5.0, 20f));
        idle();
        assertEquals(20.0, page.accuracy, 0);
        assertEquals(Color.YELLOW, background(page.accuracyView));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(lm).simulateLocation(fix(52.0, 5.0, 50f));
        idle();
        assertEquals(Color.RED, background(page.accuracyView));

        // Turning the GPS provider off shows "GPS disabled" and disables the use-GPS box; turning
        // it back on enables the box again.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals("GPS disabled", page.dateTimeView.getText().toString());
        assertFalse(page.useGpsCheckBox.isEnabled());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        assertTrue(page.useGpsCheckBox.isEnabled());
    }

    @Test
    public void gnssStatusTexts() {
        app().fuseLocation = false;
        FullscreenActivity activity = startApp();
        GpsFragment page = page(activity);
        // The status callback is called directly, and each call rewrites the date line at once,
        // with no looper run needed.
        page.gnssStatusCallback.onStarted();
        assertEquals("GPS started", page.dateTimeView.getText().toString());
        page.gnssStatusCallback.onFirstFix(1200);
        assertEquals("First GPS fix", page.dateTimeView.getText().toString());
        page.gnssStatusCallback.onStopped();
        assertEquals("GPS stopped", page.dateTimeView.getText().toString());
    }

    @Test
    public void playServicesFixFillsTheFields() {
        // fuseLocation stays at its default here, and the page holds a Play Services client.
        FullscreenActivity activity = startApp();
        GpsFragment page = page(activity);
        assertNotNull(page.googleLocationClient);
        // The result goes straight to the listener. Unlike the Android path, the date line here
        // has no "locked on" part.
        page.locationListener.onLocationResult(LocationResult.create(Collections.singletonList(fix(-33.9, 18.4, 5f))));
        assertEquals("-33.9", page.latitudeView.getText().toString());
        assertEquals("18.4", page.longitudeView.getText().toString());
        assertEquals("1970-01-01 00:00:00", page.dateTimeView.getText().toString());
        assertEquals(-33.9, app().getLocationData().latitude, 1e-9);
    }

    @Test
    public void gpsFixButtonRestartsTheLocationSource() {
        app().fuseLocation = false;
        FullscreenActivity activity = startApp();
        GpsFragment page = page(activity);
        // The listener from before the click is kept so its replacement can be told apart. The
        // replacement shows up only after the click returns, hence the wait.
        Object before = page.gpsListener;
        page.rootView.findViewById(R.id.buttonGpsFix).performClick();
        waitFor(() -> page.gpsListener != before, 5000);
        assertNotNull(page.gpsListener);
    }

    @Test
    public void typedPositionIsTakenAndOutOfRangeOpensTheHelp() {
        app().fuseLocation = false;
        FullscreenActivity activity = startApp();
        GpsFragment page = page(activity);
        // Unchecking the box clears autoGps and opens the position fields for typing.
        page.useGpsCheckBox.setChecked(false);
        assertFalse(app().autoGps);
        assertEquals("Enter your position", page.dateTimeView.getText().toString());
        assertTrue(page.latitudeView.isEnabled());

        type(page.latitudeView, "48.5");
        type(page.longitudeView, "-2.25");
        assertEquals(48.5, app().getLocationData().latitude, 1e-9);
        assertEquals(-2.25, app().getLocationData().longitude, 1e-9);
        // The expected value is the platform's GeomagneticField at 48.5, -2.25, sea level and the
        // current time. Setting magneticDeclination to false selects that model, and typing
        // altitude 0 applies it.
        double expected = new GeomagneticField(48.5f, -2.25f, 0f, System.currentTimeMillis()).getDeclination();
        app().magneticDeclination = false;
        type(page.altitudeView, "0");
        assertEquals(expected, app().getLocationData().declination, 1e-4);

        // Latitude 91 is past 90, so it is replaced by 0 and a help dialog naming Latitude opens.
        // Longitude -180.5 and altitude 9500 are reset to 0 in the same way.
        type(page.latitudeView, "91");
        assertEquals(0.0, page.latitude, 0);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(texts(help.getWindow().getDecorView()).contains("Latitude"));
        help.dismiss();
        type(page.longitudeView, "-180.5");
        assertEquals(0.0, page.longitude, 0);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Longitude"));

        type(page.altitudeView, "9500");
        assertEquals(0.0, page.altitude, 0);
        // Accuracy keeps one decimal by cutting, not rounding, so 12.37 becomes 12.3. Values below
        // 1 are raised to 1, and values above 10000 are lowered to 10000.
        type(page.accuracyView, "12.37");
        assertEquals(12.3, page.accuracy, 1e-9);
        type(page.accuracyView, "0.2");
        assertEquals(1.0, page.accuracy, 0);
        type(page.accuracyView, "200000");
        assertEquals(10000.0, page.accuracy, 0);
    }

    @Test
    public void streetCityLooksUpThePositionAndThePositionItsAddress() {
        app().fuseLocation = false;
        FullscreenActivity activity = startApp();
        GpsFragment page = page(activity);
        page.useGpsCheckBox.setChecked(false);
        TestGeocoder.found = TestGeocoder.address(51.5, -0.12, "Main Street 1", "London");
        // Typing a street and city starts a forward lookup. positionLookupRunning falls to false
        // when the lookup ends, and idle then puts the found coordinates in the fields.
        type(page.streetCityView, "Main Street 1, London");
        waitFor(() -> !page.positionLookupRunning, 5000);
        assertEquals(51.5, app().getLocationData().latitude, 1e-9);
        assertEquals(-0.12, app().getLocationData().longitude, 1e-9);
        idle();
        assertEquals("51.5", page.latitudeView.getText().toString());
        assertEquals("-0.12", page.longitudeView.getText().toString());

        page.geocodeStarted = false;
        // refreshValues runs a reverse lookup of the current position, which is waited on until
        // geocodeStarted is false. Street and city come back joined by a bare comma.
        page.refreshValues();
        waitFor(() -> !page.geocodeStarted, 5000);
        idle();
        assertEquals("Main Street 1,London", page.streetCityView.getText().toString());

        // With no address from the geocoder, the field reads "No address found".
        TestGeocoder.found = null;
        page.refreshValues();
        waitFor(() -> !page.geocodeStarted, 5000);
        idle();
        assertEquals("No address found", page.streetCityView.getText().toString());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the message appears at once, with no wait, and the field is
        // disabled.
        shadowOf(cm).setActiveNetworkInfo(null);
        page.refreshValues();
        assertEquals("No internet connection", page.streetCityView.getText().toString());
        assertFalse(page.streetCityView.isEnabled());
    }

    @Test
    public void declinationFromTheDeviceModelTheOwnModelOrTypedInTestMode() {
        app().fuseLocation = false;
        FullscreenActivity activity = startApp();
        GpsFragment page = page(activity);
        // The coordinates are put straight into the page's fields for updateDeclination to read.
        page.latitude = 52.0;
        page.longitude = 5.0;
        page.altitude = 0.0;
        // Setting false selects the platform GeomagneticField value, matched to within 1e-4.
        // Setting true selects another model, whose value must differ from it yet stay within 1.5
        // degrees.
        app().magneticDeclination = false;
        page.updateDeclination();
        double device = page.declination;
        assertEquals(new GeomagneticField(52f, 5f, 0f, System.currentTimeMillis()).getDeclination(), device, 1e-4);
        app().magneticDeclination = true;
        page.updateDeclination();
        assertNotEquals(device, page.declination, 0.0);
        assertEquals(device, page.declination, 1.5);

        // In test mode with GPS off, the declination field is editable. Typing 3.5 is accepted and
        // locks the value, while 50 lies outside [-45, +45] and is reset to 0 with a help dialog
        // that gives the range.
        app().testMode = true;
        page.useGpsCheckBox.setChecked(false);
        assertTrue(page.declinationView.isEnabled());
        type(page.declinationView, "3.5");
        assertEquals(3.5, app().getLocationData().declination, 0);
        assertTrue(page.declinationLocked);
        type(page.declinationView, "50");
        assertEquals(0.0, app().getLocationData().declination, 0);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[-45.0 .. +45.0]"));
    }

    @Test
    public void locationSettingsAreStoredAndTheSensorChoiceReRegistersSensors() {
        FullscreenActivity activity = startApp();
        assertEquals(Sensor.TYPE_ROTATION_VECTOR, app().sensorType);
        // The constructor shows the dialog, so the test fetches it as the latest shown dialog.
        new LocationSettingsDialog(activity, activity);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertNotEquals("the last language stays on this release", "English",
                ((android.widget.Spinner) settings.findViewById(R.id.idiomaSpinner)).getAdapter().getItem(14));
        // Each click flips one option. The Play Services box is checked right after its click, and
        // the other options only after cancel and idle.
        settings.findViewById(R.id.radioSensorMagnetic).performClick();
        settings.findViewById(R.id.radioMagDevice).performClick();
        settings.findViewById(R.id.checkboxStreetCity).performClick();
        settings.findViewById(R.id.checkBoxAdaptiveFilter).performClick();
        settings.findViewById(R.id.checkBoxIncludeAltitude).performClick();
        settings.findViewById(R.id.checkBoxAndroidLogCat).performClick();
        settings.findViewById(R.id.checkboxGooglePlayServiceLocation).performClick();
        assertFalse(app().fuseLocation);
        // After cancelling, the magnetic sensor and accelerometer pair replaces the
        // rotation-vector sensor, and both the sensor and the location choice are stored in
        // SatDirPrefsFile.
        settings.cancel();
        idle();
        assertEquals(Sensor.TYPE_MAGNETIC_FIELD, app().sensorType);
        assertNotNull("the magnetic + accelerometer pair is registered", activity.accelerometer);
        assertNull(activity.rotationSensor);
        assertFalse(app().magneticDeclination);
        assertFalse(app().streetCityLookup);
        assertTrue(app().adaptiveFilter);
        assertTrue(app().includeSatLatitude);
        assertFalse("on at start, the box turns it off", app().logCat);
        android.content.SharedPreferences prefs = app().getSharedPreferences("SatDirPrefsFile", Context.MODE_PRIVATE);
        assertEquals(Sensor.TYPE_MAGNETIC_FIELD, prefs.getInt("Sensor", -1));
        assertFalse(prefs.getBoolean("GPSFuseLoc", true));
        // The page swaps to a LocationManager listener later, so the test waits for that before
        // checking that the client is gone.
        waitFor(() -> page(activity).gpsListener != null, 5000);
        assertNull("the page switched to the Android location source", page(activity).googleLocationClient);
    }

    @Test
    public void fifteenTapsToggleTestMode() {
        FullscreenActivity activity = startApp();
        View image = page(activity).rootView.findViewById(R.id.imageViewTestMode);
        // Fourteen taps leave test mode off. The fifteenth turns it on, with a toast and a title
        // suffix, and fifteen more taps turn it off again, so the count starts over after each
        // switch.
        for (int i = 0; i < 14; i++) image.performClick();
        assertFalse(app().testMode);
        image.performClick();
        assertTrue(app().testMode);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("[Test mode] true"));
        assertEquals("Location [Test mode]", activity.getTitle().toString());
        for (int i = 0; i < 15; i++) image.performClick();
        assertFalse(app().testMode);
        assertEquals("Location", activity.getTitle().toString());
    }
}
