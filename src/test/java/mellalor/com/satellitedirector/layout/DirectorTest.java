/*
 * Tests the Director page: the dial that turns sensor pose and location into azimuth, elevation
 * and skew toward a chosen satellite, the alignment tones, a screenshot taken by a tap, the
 * settings dialog with its colour pickers, and the roll and pitch help. Before each test the phone
 * gets an orientation sensor, a back camera and media with a fixed length, and the app is set to
 * read that sensor without fused location. Poses go in through pose, and aimAtAstra sets a GPS
 * fix, picks Astra in the list and opens the Director page. As the page reacts on its own
 * schedule, most checks resend the pose inside waitFor until the dial shows it.
 */
package mellalor.com.satellitedirector.layout;

import static app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import app.gps.PreviewFragment;
import app.satellite.DeclinationHolder;
import app.satellite.ui.ChoiceDialog;
import app.satellite.ui.DirectorSettingsDialog;
import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;

/** J6 and J19-J22: the aiming dial, tones, camera screenshot, director settings and the roll/pitch help. */
@RunWith(RobolectricTestRunner.class)
public class DirectorTest {

    @Before
    public void phoneWithCompassCameraAndSound() {
        // Every media source reports a 200 ms length with no preparation delay, so the tone
        // players can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // The app is told to use the sensor type just added, so events sent by pose reach its
        // listener.
        app().sensorType = Sensor.TYPE_ORIENTATION;
        app().fuseLocation = false;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera at id 0 gives the preview a camera to open.
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The phone's orientation sensor reports heading, pitch and roll in degrees. */
    private static void pose(float heading, float pitch, float roll) {
        // The event is built for the default orientation sensor with high accuracy and the current
        // elapsed-time stamp.
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[]{heading, pitch, roll})
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /** GPS at 52N 5E, Astra 19.2E selected, then the Director page. */
    private static PreviewFragment aimAtAstra(FullscreenActivity activity) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.0);
        fix.setLongitude(5.0);
        fix.setAccuracy(5f);
        // The fix is 5 m accurate and stamped with the current elapsed time.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(activity).clickMenuItem(R.id.action_satellites);
        waitFor(() -> activity.currentPage == 1, 5000);
        ListView list = ((app.gps.SatelliteTabFragment) activity.pagerAdapter.fragments.get(1)).satelliteList;
        // The Astra index in the app's list serves as row view, position and id for the click.
        int astra = app().satelliteNames.indexOf("19.20E Astra 1KR/1L/1M/1N");
        list.performItemClick(list.getAdapter().getView(astra, null, list), astra, astra);
        shadowOf(activity).clickMenuItem(R.id.action_director);
        waitFor(() -> activity.currentPage == 2, 5000);
        return (PreviewFragment) activity.pagerAdapter.fragments.get(2);
    }

    @Test
    public void theDialAimsAtTheSelectedSatelliteFromTheSensorPose() {
        FullscreenActivity activity = startApp();
        TheCompassView dial = aimAtAstra(activity).compassView;
        // Declination is set to 1 degree once the page runs; with the pose heading 161.2 this
        // makes 162.2, so the expected heading offset is 162.198 - 162.2, about -0.002 degrees.
        app().getLocationData().declination = 1.0;
        // The pose is resent on each poll until the dial has data and its measured azimuth is
        // within 0.01 of 161.2.
        waitFor(() -> {
            pose(161.2f, -29f, 0f);
            return dial.orientation.dataAvailable && Math.abs(dial.orientation.azimuth - 161.2) < 0.01;
        }, 10000);
        assertEquals(162.198, dial.azimuth, 0.01);
        assertEquals(29.045, dial.elevation, 0.01);
        assertEquals(-10.849, dial.skew, 0.01);
        assertEquals(162.198 - 162.2, Math.toDegrees(dial.headingRad), 0.01);
        // The target elevation 29.045 less the 29 degrees of the pose pitch leaves a pitch offset
        // of 0.045.
        assertEquals(0.045, dial.pitchOffset, 0.01);
        assertFalse(dial.flipped);
    }

    @Test
    public void aimingRulesSouthernFlipAndAntennaBearing() {
        DeclinationHolder south = new DeclinationHolder();
        south.latitude = -33.9;
        south.longitude = 18.4;
        // An observer at 33.9 S 18.4 E looking at a satellite at longitude 0 gets bearing 149.19,
        // elevation 45.92 and pole angle -25.16.
        assertEquals(149.19, south.bearing(0.0, 0.0), 0.01);
        assertEquals(45.92, south.elevation(0.0, 0.0), 0.01);
        assertEquals(-25.16, south.angleFromPole(0.0), 0.01);
        DeclinationHolder home = new DeclinationHolder();
        home.latitude = 52.0;
        home.longitude = 5.0;
        // From 52 N 5 E a point 0.1 degree east lies at heading 90 and one 0.1 degree north at
        // heading 0 and 11.1 away, about 11.1 km for 0.1 degree of latitude.
        assertEquals(90.0, home.heading(52.0, 5.1), 0.1);
        assertEquals(0.0, home.heading(52.1, 5.0), 0.1);
        assertEquals(11.1, home.distance(52.1, 5.0), 0.1);

        // On the running page a southern observer turns the azimuth by 180 degrees.
        FullscreenActivity activity = startApp();
        TheCompassView dial = aimAtAstra(activity).compassView;
        // The location moves south after the page runs; a level pose is resent until flipSign
        // turns -1.
        app().setLocation(-33.9, 18.4, 0.0, 0.0);
        waitFor(() -> {
            pose(0f, -45f, 0f);
            return dial.orientation.dataAvailable && dial.flipSign == -1;
        }, 10000);
        double bearing = south.bearing(19.2, 0.0);
        // The expected azimuth is the bearing turned by 180 degrees into range, e.g. 30 becomes
        // -150 and -30 becomes 150.
        assertEquals(bearing >= 0 ? bearing - 180 : bearing + 180, dial.azimuth, 0.01);
    }

    @Test
    public void tonesFollowAlignmentAndLevel() {
        FullscreenActivity activity = startApp();
        TheCompassView dial = aimAtAstra(activity).compassView;
        assertTrue(dial.soundEnabled);
        dial.flipped = false;
        dial.satelliteVisible = true;
        // A fresh DialPosition with zero pitch offset and zero heading offset means aligned and
        // level.
        dial.orientation = new app.satellite.DialPosition();
        dial.pitchOffset = 0;
        dial.headingRad = 0;
        TheCompassView.playSound(dial);
        assertTrue("aligned and level: high", dial.highTonePlayer.isPlaying());
        dial.highTonePlayer.stop();

        // beepCounter is reset before each call so a tone plays at once; a 10 degree pitch offset
        // with zero heading picks the middle tone.
        dial.pitchOffset = 10;
        dial.beepCounter = 0;
        TheCompassView.playSound(dial);
        assertTrue("aligned only: middle", dial.midTonePlayer.isPlaying());
        dial.midTonePlayer.stop();

        // A heading offset of 1 radian, about 57 degrees, picks the low tone.
        dial.headingRad = 1.0;
        dial.beepCounter = 0;
        TheCompassView.playSound(dial);
        assertTrue("neither: low", dial.lowTonePlayer.isPlaying());
        dial.lowTonePlayer.stop();
        // Called again without resetting beepCounter, nothing starts because the pause has not run
        // out.
        TheCompassView.playSound(dial);
        assertFalse("the pause grows with the turn angle", dial.lowTonePlayer.isPlaying());

        // With audio off no tone starts even with the counter reset.
        app().audioOn = false;
        dial.beepCounter = 0;
        TheCompassView.playSound(dial);
        assertFalse(dial.lowTonePlayer.isPlaying());
    }

    @Test
    public void aTapInTheMiddleSavesAScreenshotWithTheDial() {
        app().screenshotEnabled = true;
        FullscreenActivity activity = startApp();
        PreviewFragment page = aimAtAstra(activity);
        ThePreview preview = page.preview;
        // The surface callbacks are called by hand: the camera opens asynchronously, then a 320 by
        // 240 surface is set and the preview started.
        preview.surfaceCreated(preview.holder);
        waitFor(() -> preview.camera != null, 5000);
        preview.surfaceChanged(preview.holder, 0, 320, 240);
        preview.startPreview();
        assertTrue(preview.previewing);

        long now = SystemClock.uptimeMillis();
        // A down event at half the page width and height asks for a one-shot, so oneShotReady is
        // false until a frame arrives.
        page.onTouch(null, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, page.screenWidth / 2f, page.screenHeight / 2f, 0));
        assertFalse(preview.oneShotReady);
        Camera.Size size = preview.camera.getParameters().getPreviewSize();
        // One YUV 4:2:0 frame of width*height*3/2 bytes is delivered, e.g. 320*240*3/2 = 115200.
        shadowOf(preview.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        waitFor(() -> preview.oneShotReady, 10000);
        // Exactly one non-empty screen_*.jpg must appear in the storage directory.
        File[] shots = app().storageDirectory.listFiles((dir, name) -> name.startsWith("screen_") && name.endsWith(".jpg"));
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
    }

    @Test
    public void directorSettingsAreStoredAndTheColourPickerSetsTheColour() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        FullscreenActivity activity = startApp();
        aimAtAstra(activity);
        // Constructing the dialog with the activity and the parent of mainView shows it; it is
        // then found as the latest dialog.
        new DirectorSettingsDialog(activity, activity, (android.view.ViewGroup) activity.findViewById(R.id.mainView).getParent());
        Dialog settings = ShadowDialog.getLatestDialog();
        boolean audio = app().audioOn;
        // Each checkbox click writes straight to the app object: audio toggles, while the
        // compass-warning skip and the solid background turn on.
        settings.findViewById(R.id.checkBoxAudio).performClick();
        assertEquals(!audio, app().audioOn);
        settings.findViewById(R.id.checkBoxSkipCompassWarnings).performClick();
        assertTrue(app().skipCompassWarnings);
        settings.findViewById(R.id.checkBoxSolid).performClick();
        assertTrue(app().solidBackground);
        ((Spinner) settings.findViewById(R.id.minLineWidthSpinner)).setSelection(2);
        idle();
        assertEquals(3, app().minLineWidth);
        // The value before the click is kept to check the stored MgoMtr preference after closing.
        boolean magnetometer = app().magnetometer;
        settings.findViewById(R.id.checkBoxMagno).performClick();

        settings.findViewById(R.id.buttonSky).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(settings, picker);
        // A touch three quarters down the hue strip (laid out with the next frame) picks hue 90.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        android.view.View hue = picker.findViewById(R.id.ambilwarna_viewHue);
        long now = SystemClock.uptimeMillis();
        hue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, hue.getMeasuredHeight() * 0.75f, 0));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Hue 90 with saturation and value 1 is the colour expected.
        assertEquals(android.graphics.Color.HSVToColor(new float[]{90f, 1f, 1f}), app().skyColor);

        settings.findViewById(R.id.buttonSat).performClick();
        picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // OK without a touch leaves the satellite colour at 0xff00ffff.
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xff00ffff, app().satelliteColor);

        android.widget.EditText offset = settings.findViewById(R.id.editCompassOffset);
        offset.setText("12.5");
        // The offset is taken when Done fires: 12.5 is stored as typed and an empty field as 0.
        offset.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(12.5, app().zenithOffset, 1e-9);
        offset.setText("");
        offset.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(0.0, app().zenithOffset, 0);
        // Turning on the Linux receiver option also opens a dialog asking for a restart.
        settings.findViewById(R.id.checkBoxLinuxReceiver).performClick();
        assertTrue(app().linuxReceiver);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Restart the app"));

        // Cancelling stores the settings, which are then read back from the preferences, and shows
        // the test background view.
        settings.cancel();
        idle();
        android.content.SharedPreferences prefs = app().getSharedPreferences("SatDirPrefsFile", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("SolBckgnd", false));
        assertEquals(!magnetometer, prefs.getBoolean("MgoMtr", magnetometer));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.theTestBackground).getVisibility());
    }

    @Test
    public void theHelpMarkerFollowsRollAndPitchAndClosesWhenAligned() {
        FullscreenActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertNotNull(activity.helpDialog);
        waitFor(() -> activity.setupView != null, 5000);
        // Once up, the help's setup view is the same object the app holds.
        assertSame(app().setupView, activity.setupView);
        // Pitch 10 and roll 20 are resent until the app's dial position shows roll -20, the sign
        // turned, and then pitch 10.
        waitFor(() -> {
            pose(0f, 10f, 20f);
            return Math.abs(app().dialPosition.roll + 20) < 0.5;
        }, 5000);
        assertEquals(10, app().dialPosition.pitch, 0.5);

        TheSetupView view = activity.setupView;
        double half = Math.min(view.getWidth(), view.getHeight()) / 2.0;
        // The roll that puts the marker three quarters across: with half the shorter side as
        // radius, asin((half - 0.75*width)/half); for 400 by 400 that is asin(-0.5) = -30 degrees,
        // so the pose sends roll 30.
        float roll = (float) Math.toDegrees(Math.asin((half - 0.75 * view.getWidth()) / half));
        activity.helpDialog.findViewById(R.id.checkBoxSwapRollPitchRP).performClick();
        // The swap box is clicked twice, so it ends in its first state.
        activity.helpDialog.findViewById(R.id.checkBoxSwapRollPitchRP).performClick();
        waitFor(() -> {
            pose(0f, 0f, -roll);
            // The screen draws a frame (Robolectric has no display to draw on).
            view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    android.graphics.Bitmap.Config.ARGB_8888)));
            // Each poll sends the pose and draws a frame, until the aligned marker closes the help
            // and helpDialog becomes null.
            return activity.helpDialog == null;
        }, 10000);
        // Closing the help also clears the app's setupView.
        assertNull(app().setupView);
    }
}
