package app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.data.MyApplication;

/** Starts the app from its launcher as a user would, and waits for what its threads post. */
public final class AppDriver {
    private AppDriver() {
    }

    public static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** The user allows every permission prompt; the phone has a rotation-vector, magnetic and acceleration sensor. */
    public static void preparePhone() {
        Application app = app();
        // Granted up front, so no runtime permission prompt blocks the launch.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Rotation vector is the default sensor choice. The magnetic and accelerometer pair lets
        // tests switch away from it.
        for (int type : new int[]{Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER}) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
        }
    }

    public static ActivityController<FullscreenActivity> launch() {
        // Uses the launcher intent, as a tap on the app icon would.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup() runs create, start, resume and makes the activity visible.
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class, launch).setup();
        // Runs whatever onCreate posted to the main looper.
        idle();
        return controller;
    }

    /** Launches, agrees to the consent when asked, and waits until the pages are built and the splash is gone. */
    public static FullscreenActivity startApp() {
        preparePhone();
        FullscreenActivity activity = launch().get();
        // The consent dialog shows only when it has not been agreed to before, so it is clicked
        // only if showing.
        if (activity.locationDialog != null && activity.locationDialog.isShowing()) {
            activity.locationDialog.findViewById(R.id.buttonAgreePp).performClick();
        }
        // 20000 ms of real time, because the pages are built on other threads.
        waitFor(() -> activity.pagerAdapter != null && activity.splashDialog == null, 20000);
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most timeoutMs of real time. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // Wall-clock time, not the shadow clock, because worker threads run in real time.
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked after one idle and before any sleep, so a state that is already
        // reached returns at once.
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // 50 ms between checks gives other threads time to post.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Waits until no thread runs code of the given class any more, as when a worker has ended. */
    public static void waitForNoThreadIn(Class<?> code) {
        // Class names are compared exactly, so nested or anonymous classes of code (names with $)
        // do not count.
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                .noneMatch(frame -> frame.getClassName().equals(code.getName())), 5000);
    }

    /** Waits for a dialog (also one built on another thread) other than the given one to show. */
    public static Dialog waitForDialog(Dialog other) {
        // Compared by identity with other, so showing the same dialog again does not count.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != other
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return ShadowDialog.getLatestDialog();
    }

    /** All texts of a view tree, joined by "|". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A TextView's text comes before its children's. Buttons and EditTexts are TextViews too.
        // Texts "A" and "B" give "A|B|".
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
