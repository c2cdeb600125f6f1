/*
 * Camera preview screen with a compass overlay. It builds a ThePreview on a SurfaceView plus a
 * TheCompassView, keeps the screen bright in continuous mode, and turns taps near the centre into
 * snapshot requests. onCreateView sets up every resource, and onResumeFragment starts the preview
 * and schedules UpdateTask every 66 ms on a single background thread. onPauseFragment stops the
 * preview and shuts that scheduler down, while onDestroyFragment releases the rest and clears app
 * and activity. UpdateTask posts updateDisplay to the UI thread, and saveSnapshot rotates a
 * captured bitmap, draws the compass on it and writes it as a JPEG.
 */
package app.gps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.image.BitmapSink;
import util.ErrorLogger;
import app.satellite.AppLog;
import app.satellite.ui.NoCompassDialog;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.data.MyApplication;
import mellalor.com.satellitedirector.layout.TheCompassView;
import mellalor.com.satellitedirector.layout.ThePreview;

public class PreviewFragment extends Fragment implements FragmentCallbacks, View.OnTouchListener, BitmapSink {
    /**
     * Created in onCreateView, acquired only while app.continuousMode is set, and released in
     * onDestroyFragment whatever the mode.
     */
    public PowerManager.WakeLock wakeLock = null;
    public FragmentActivity activity;
    public View rootView;
    public ThePreview preview = null;
    public MyApplication app;
    public TheCompassView compassView = null;
    public MediaPlayer clickPlayer = null;
    public UpdateTask updateTask;

    public ScheduledExecutorService scheduler;

    /**
     * Both are fixed at construction from the system display metrics, and the width is reduced by
     * 100 pixels, so onTouch computes its tap zone on that narrower width.
     */
    public final int screenWidth;
    public final int screenHeight;

    public long lastFrameTime;
    public long currentFrameTime;
    public long processTime;
    public long currentPeriod;
    public float periodFiltered = -1;
    public float processTimeFiltered = -1;

    public long lastDisplayTime = 0;
    /**
     * A statistics line is logged at most once every 15 seconds.
     */
    public final long displayIntervalMs = 1000 * 15;

    public long lastTouchTime = 0;
    public static final int FLAG_NONE = 0;

    public PreviewFragment() {
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels - 100;
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Runs on the UI thread through UpdateTask and returns at once after onDestroyFragment has
     * cleared app.
     */
    public static void updateDisplay(PreviewFragment frag) {
        if (frag.app == null) return;
        // The sensor pose is published and the dial recomputed on every update.
        frag.app.updateOrientation();
        frag.compassView.updateFromSensors();
        final long currentTime = SystemClock.uptimeMillis();
        frag.currentFrameTime = currentTime;
        // lastFrameTime is set only in onResumeFragment, so this difference is the time in
        // milliseconds since the last resume.
        long currentTime1 = currentTime - frag.lastFrameTime;
        frag.processTime = currentTime1;
        // The first sample seeds the filter, so the average never mixes in the -1 start value.
        if (frag.processTimeFiltered < 0) {
            frag.processTimeFiltered = currentTime1;
        }
        // Moving average that gives the new sample a weight of 0.2: a filtered 100 and a sample of
        // 200 give 80 + 40 = 120.
        frag.processTimeFiltered = (frag.processTimeFiltered * 0.8f) + (currentTime1 * 0.2f);
        if ((currentTime - frag.lastDisplayTime) > frag.displayIntervalMs) {
            frag.lastDisplayTime = currentTime;
            // Load is a percentage of the 66 ms update period, so a filtered value of 33 gives 100
            // * 33 / 66 = 50.
            int load = (int) ((100 * frag.processTimeFiltered) / 66);
            String srt = "DisplayUpdater periodTimeFiltered:" + String.format(Locale.ENGLISH, "%.1f", frag.periodFiltered) + ", current:" + frag.currentPeriod
                    + ", processTimeFiltered:" + String.format(Locale.ENGLISH, "%.1f", frag.processTimeFiltered) + ", current:" + frag.processTime + ", load:" + load;
            AppLog.debug("TabFragment_3", srt);
            System.gc();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug("TabFragment_3", "onCreateView 3");
        // On recreation the view built earlier is returned unchanged. If this instance never built
        // it, rootView is still null and it is built below.
        if (savedInstanceState != null && rootView != null) {
            return rootView;
        }
        // activity and app are assigned here and are used by onResumeFragment, onTouch and the
        // other lifecycle methods, which therefore rely on this method having run.
        activity = getActivity();
        Context context = getContext();
        app = (MyApplication) activity.getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_3, container, false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Shows theTestBackground in app.solidColor or hides it; onResumeFragment and
        // onUpdateFragment repeat this same choice.
        if (app.solidBackground) {
            rootView.findViewById(R.id.theTestBackground).setBackgroundColor(app.solidColor);
            rootView.findViewById(R.id.theTestBackground).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.theTestBackground).setVisibility(View.GONE);
        }
        PowerManager powerManager = (PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "myapp:wl");
        // Not counted, so the one release on pause ends the acquires of create and resume.
        wakeLock.setReferenceCounted(false);
        if (app.continuousMode) {
            // The 10 minute timeout releases the lock even if onPauseFragment never runs.
            wakeLock.acquire(600_000);
        }
        // If building the preview fails, preview is left null and a toast tells the user; the
        // pause, resume and destroy paths check for null before using it.
        try {
            SurfaceView surfaceView = rootView.findViewById(R.id.the_preview);
            preview = new ThePreview(context, surfaceView, (MyApplication) activity.getApplicationContext());
            surfaceView.setOnTouchListener(this);
        } catch (Exception e) {
            ErrorLogger.log(e, "SurfaceView ", e, "TabFragment_3");
            preview = null;
            Toast.makeText(activity, "SatDirector: sorry, no preview support.", Toast.LENGTH_LONG).show();
        }
        compassView = rootView.findViewById(R.id.the_compassview);
        try {
            // On failure, whether create throws or returns null, clickPlayer ends up null and
            // onTouch plays no sound.
            clickPlayer = MediaPlayer.create(context, R.raw.camera_click);
        } catch (Exception e) {
            ErrorLogger.log(e, "MediaPlayer ", e, "TabFragment_3");
            clickPlayer = null;
        }
        // The scheduler is created here, but no task is scheduled on it until onResumeFragment.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        updateTask = new UpdateTask();
        return rootView;
    }

    /**
     * Writes the captured frame, with the compass drawn on it, as a quality 100 JPEG in
     * app.storageDirectory. The file name is screen_ followed by the yyyyMMdd_HHmmss time in the
     * default zone.
     */
    public final void saveSnapshot(Bitmap bitmap, int preview_w, int preview_h) {
        try {
            Log.v("hereIsTheSnapshot", "w: " + preview_w + " " + bitmap.getWidth() + " h: " + preview_h + " " + bitmap.getHeight());
            Canvas canvas = new Canvas();
            // Only a bitmap whose width equals preview_w is mirrored and rotated; any other bitmap
            // is drawn on as it arrives.
            if (preview_w == bitmap.getWidth()) {
                Bitmap temp = bitmap;
                Bitmap frame;
                Matrix matrix = new Matrix();
                // For the foreground camera the image is first mirrored horizontally, using a
                // scale of -1 on x.
                if (app.cameraForeground) {
                    matrix.setScale(-1, 1);
                    temp = Bitmap.createBitmap(temp, 0, 0, preview_w, preview_h, matrix, true);
                    frame = temp;
                } else {
                    frame = temp;
                }
                // A 90 degree rotation swaps width and height, so a 640x480 frame becomes 480x640.
                // drawCompass is then given preview_h before preview_w.
                matrix.setRotate(90, preview_w / 2.0f, preview_h / 2.0f);
                frame = Bitmap.createBitmap(frame, 0, 0, preview_w, preview_h, matrix, true);
                bitmap = frame;
            }
            // The compass is drawn directly into the bitmap, so the saved file includes it.
            canvas.setBitmap(bitmap);
            compassView.drawCompass(canvas, preview_h, preview_w, true, false);
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            TimeZone timeZone = TimeZone.getDefault();
            dateFormat.setTimeZone(timeZone);
            String fileName = "screen_" + dateFormat.format(date) + ".jpg";
            File storage = app.storageDirectory;
            File file = new File(storage, fileName);
            OutputStream fOut = new FileOutputStream(file);
            if (bitmap != null)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            Uri uri = Uri.fromFile(file);
            // Asks the media scanner to index the new file so that other apps can see it.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            // The bitmap is recycled here, so the caller must not use it after this call.
            bitmap.recycle();
            System.gc();
        } catch (Exception e) {
            ErrorLogger.log(e, "hereIsTheSnapshot ", e, "TabFragment_3");
        }
    }

    @Override
    public void onPauseFragment() {
        AppLog.debug("TabFragment_3", "onPauseFragment 3 --");
        // The lock is released only in continuous mode, which matches the conditions under which
        // onCreateView and onResumeFragment acquire it.
        if (wakeLock != null && app.continuousMode) {
            if (wakeLock.isHeld())
                wakeLock.release();
        }
        try {
            if (preview != null)
                preview.stopPreview();
        } catch (Exception e) {
            ErrorLogger.log(e, "Preview ", e, "TabFragment_3");
            preview.surfaceDestroyed(preview.holder);
            preview = null;
        }
        AppLog.debug("TabFragment_3", "stopTimer");
        // Shutting down stops the fixed-rate UpdateTask. The field is then nulled because a
        // shut-down executor rejects new tasks, which makes onResumeFragment build a fresh one.
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    @Override
    public void onDestroyFragment() {
        AppLog.debug("TabFragment_3", "onDestroyFragment 3");
        // Locks on an interned string literal, so any other code that synchronizes on the same
        // literal waits for this teardown.
        synchronized ("TabFragment_3") {
            try {
                AppLog.debug("TabFragment_3", "stopTimer");
                if (scheduler != null) {
                    scheduler.shutdown();
                    scheduler = null;
                }
                if (clickPlayer != null) {
                    clickPlayer.release();
                    clickPlayer = null;
                }
                // The lock is released whatever the mode and then dropped, so a later
                // onResumeFragment skips acquiring it.
                if (wakeLock != null)
                    if (wakeLock.isHeld())
                        wakeLock.release();
                wakeLock = null;
                if (preview != null)
                    preview.surfaceDestroyed(preview.holder);
                if (compassView != null) {
                    compassView.releasePlayers();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error("TabFragment_3", "onDestroyFragment " + e);
                preview = null;
            }
        }
        // These are cleared last. UpdateTask checks both for null and a posted update checks app,
        // which stops any queued display updates.
        app = null;
        activity = null;
    }

    @Override
    public void onResumeFragment() {
        AppLog.debug("TabFragment_3", "onResumeFragment 3");
        // Shows the no-compass dialog when none of the three orientation sources is available.
        if (!app.hasRotationVector && !app.hasOrientationSensor && !app.hasMagneticSensor) {
            new NoCompassDialog(activity, R.layout.no_compass);
        }
        if (wakeLock != null && app.continuousMode) {
            // 60_0000 is 600000 ms, the same 10 minute timeout used in onCreateView.
            wakeLock.acquire(60_0000);
        }
        try {
            if (preview != null)
                preview.startPreview();
        } catch (Exception e) {
            ErrorLogger.log(e, "onResumeFragment ", e, "TabFragment_3");
            preview.surfaceDestroyed(preview.holder);
            preview = null;
        }
        app.firstSample = true;
        if (app.solidBackground) {
            rootView.findViewById(R.id.theTestBackground).setBackgroundColor(app.solidColor);
            rootView.findViewById(R.id.theTestBackground).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.theTestBackground).setVisibility(View.GONE);
        }
        // Sets the baseline from which updateDisplay measures processTime.
        lastFrameTime = SystemClock.uptimeMillis();
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        // The first run comes after 100 ms and then one every 66 ms, about 15 per second. The load
        // figure in updateDisplay is also computed against 66.
        scheduler.scheduleAtFixedRate(updateTask, 100, 66, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onUpdateFragment() {
        AppLog.debug("TabFragment_3", "onUpdateFragment 3");
        // Re-reads app.solidBackground and app.solidColor, so a changed setting shows without
        // rebuilding the view.
        if (app.solidBackground) {
            rootView.findViewById(R.id.theTestBackground).setBackgroundColor(app.solidColor);
            rootView.findViewById(R.id.theTestBackground).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.theTestBackground).setVisibility(View.GONE);
        }
    }

    // ACTION EVENT HANDLERS //////////////////////////////

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // getX and getY are relative to the touched view. With a 1080-pixel-wide display,
        // screenWidth is 980, so a snapshot tap needs x strictly between 245 and 735.
        float absX = arg1.getX();
        float absY = arg1.getY();
        // Only the middle half of the reduced width, and the central band of the height, counts as
        // a snapshot tap. Taps closer than 800 ms apart are ignored.
        if (((absX > screenWidth * 0.25f && absX < screenWidth - screenWidth * 0.25f) && (absY > screenHeight * 0.25f && absY < screenHeight - screenHeight * 0.25f))
                && (Math.abs(lastTouchTime - System.currentTimeMillis()) > 800))
        {
            // The tap time is recorded before the snapshot attempt, so a failed attempt also
            // starts the 800 ms pause.
            lastTouchTime = System.currentTimeMillis();
            try {
                // the marker click already sounded, so the shutter sound is skipped
                boolean markerClicked = false;
                // In test mode a tap logs an event marker and plays the click sound.
                if (app.testMode) {
                    AppLog.info("TabFragment_3", "Event marked");
                    if (clickPlayer != null) {
                        markerClicked = true;
                        clickPlayer.start();
                        clickPlayer.setVolume(1.0f, 1.0f);
                    }
                }

                if (app.screenshotEnabled) {
                    // This fragment is passed as the sink for the captured image, and the shutter
                    // sound plays only when the request returns true.
                    boolean isOK = preview.requestScreenShot(this);
                    if (isOK) {
                        if (app.shutter && clickPlayer != null && !markerClicked) {
                            clickPlayer.start();
                            clickPlayer.setVolume(1.0f, 1.0f);
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e, "onTouch ", e, "TabFragment_3");
            }
            return true;
        }
        // Taps outside the zone, or within 800 ms of the previous one, are passed to the
        // activity's onTouchEvent.
        return activity.onTouchEvent(arg1);
    }

    // Posts the display statistics update to the UI thread.
    public final class UpdateTask implements Runnable {
        @Override
        public void run() {
            // activity is copied into a local so that it cannot become null between this check and
            // the call on the scheduler thread.
            Activity currentActivity = activity;
            if ((currentActivity != null) && (app != null)) {
                // updateDisplay works on views, so it is posted to the UI thread rather than run
                // on the scheduler thread.
                currentActivity.runOnUiThread(() -> {
                    PreviewFragment.updateDisplay(PreviewFragment.this);
                });
            }
        }
    }
}
