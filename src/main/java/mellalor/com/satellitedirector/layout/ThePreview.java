/*
 * Runs a camera preview for a surface. surfaceCreated opens a camera on a new looper thread.
 * surfaceChanged stops the preview, sets rotation, focus and the supported preview size closest to
 * the surface, then restarts it. surfaceDestroyed stops and releases the camera and quits that
 * looper. The application's camera flags pick camera id 1 for foreground, otherwise the default,
 * and cameraRotation sets orientation. Screenshots use one preview frame: requestScreenShot
 * registers a one-shot callback, and onPhotoData passes the bytes to a worker thread and restarts
 * the preview. The camera object is the lock around most start, stop and release steps.
 */
package mellalor.com.satellitedirector.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import app.callbacks.UiTaskRunnable;
import util.ErrorLogger;
import app.satellite.AppLog;

import app.image.BitmapSink;
import camerapreview.PreviewCallback;

import mellalor.com.satellitedirector.data.MyApplication;

public class ThePreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Splits the raw comma-separated list of preview sizes into entries.
     */
    public static final Pattern COMMA_PATTERN = Pattern.compile(",");
    public BitmapSink shotCallback;
    public Camera camera;
    public int cameraId;
    /**
     * True between camera.startPreview and camera.stopPreview; most changes to it happen under the
     * camera's monitor.
     */
    public boolean previewing;
    /**
     * Gate for requestScreenShot: it starts true and is cleared when a one-shot frame is
     * requested.
     */
    public boolean oneShotReady;
    public boolean shotPending;
    public boolean hasAutofocus;
    /**
     * Passed to setOneShotPreviewCallback; the PreviewCallback is built with this view.
     */
    public final Camera.PreviewCallback previewCallback;
    public MyApplication app;
    public SurfaceHolder holder;
    /**
     * holder comes from the surfaceView given to the three-argument constructor and is used by
     * switchCamera; surfaceHolder is the one passed to surfaceCreated and is used when the camera
     * is first opened.
     */
    public SurfaceHolder surfaceHolder;
    /**
     * Looper of the thread that opened the camera; surfaceDestroyed quits it.
     */
    public Looper cameraLooper;

    public ThePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.camera = null;
        this.cameraId = 0;
        this.previewing = false;
        this.oneShotReady = true;
        this.shotPending = false;
        this.hasAutofocus = false;
        this.previewCallback = new PreviewCallback(this);
    }

    public ThePreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.camera = null;
        this.cameraId = 0;
        this.previewing = false;
        this.oneShotReady = true;
        this.shotPending = false;
        this.hasAutofocus = false;
        this.previewCallback = new PreviewCallback(this);
    }

    @SuppressLint("NewApi")
    public ThePreview(Context context, SurfaceView surfaceView, MyApplication appSettings) {
        super(context);
        this.camera = null;
        this.cameraId = 0;
        this.previewing = false;
        this.oneShotReady = true;
        this.shotPending = false;
        this.hasAutofocus = false;
        this.previewCallback = new PreviewCallback(this);

        try {
            // Only this constructor sets app and holder. app falls back to the application object
            // when null is passed, and this object is registered as the callback on the given
            // surfaceView's holder, so that surface's lifecycle drives it.
            this.app = appSettings;
            if (this.app == null)
                this.app = (MyApplication) context.getApplicationContext();

            this.hasAutofocus = context.getPackageManager().hasSystemFeature("android.hardware.camera.autofocus");
            this.holder = surfaceView.getHolder();
            this.holder.addCallback(this);
            // Newer Android versions ignore this surface type and set it themselves.
            this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            this.previewing = false;
        } catch (Exception ex) {
            this.previewing = false;
            ErrorLogger.log(ex, "ThePreview ", ex, "ThePreview ");
        }
    }

    // Hands the captured frame to a worker thread and restarts the preview.
    public static void onPhotoData(ThePreview preview, byte[] imageData) {
        // The frame goes to the worker wrapped in a one-element array, so the work on it runs off
        // this thread while the preview restarts here.
        byte[][] photoData = new byte[1][];
        photoData[0] = imageData;
        new Thread(new UiTaskRunnable(5, preview, photoData)).start();

        try {
            // The restart runs under the camera's monitor and sets previewing, so later screenshot
            // requests pass their previewing check.
            if (preview.camera != null) {
                synchronized (preview.camera) {
                    preview.camera.startPreview();
                    preview.previewing = true;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "photoCallback ", ex, "ThePreview ");
        }

    }

    public static Point getCameraResolution(Camera.Parameters parameters, int width, int height) {
        Point point = null;
        try {
            String sizes;
            // The raw parameter holds a list such as "640x480,320x240"; the singular key is tried
            // when the plural one is absent.
            if ((sizes = parameters.get("preview-size-values")) == null) {
                sizes = parameters.get("preview-size-value");
            }

            if (sizes != null) {
                point = findBestPreviewSizeValue(width, height, sizes);
            }

            // If no listed size parses, the camera's current preview size is used, and failing
            // that the surface size itself.
            if (point == null) {
                Camera.Size previewSize;
                if ((previewSize = parameters.getPreviewSize()) != null) {
                    point = new Point(previewSize.width, previewSize.height);
                }
            }

            if (point == null) {
                point = new Point(width, height);
            }

            // round both dimensions down to a multiple of 8
            point.x = (point.x >> 3) << 3;
            point.y = (point.y >> 3) << 3;
        } catch (Exception ex) {
            // After an exception the point may be null or not yet rounded, and it is returned as
            // it is.
            ErrorLogger.log(ex, "getCameraResolution ", ex, "ThePreview ");
        }

        return point;
    }

    // Picks the listed size closest to width x height, also trying the rotated orientation.
    public static Point findBestPreviewSizeValue(int width, int height, String sizes) {
        int bestDiff = Integer.MAX_VALUE;
        int resX = 0;
        int resY = 0;
        String[] previewInfo = COMMA_PATTERN.split(sizes);

        for (String previewSize : previewInfo) {
            String trimmed = previewSize.trim();
            // Entries without an 'x' are skipped; entries whose parts do not parse as integers are
            // logged and skipped.
            int separator = trimmed.indexOf('x');
            if (separator >= 0) {
                int newX;
                int newY;
                try {
                    newX = Integer.parseInt(trimmed.substring(0, separator));
                    newY = Integer.parseInt(trimmed.substring(separator + 1));
                } catch (NumberFormatException ex) {
                    AppLog.error("ThePreview ", "findBestPreviewSizeValue new " + ex);
                    ex.printStackTrace();
                    continue;
                }

                // The distance is the sum of absolute differences in both dimensions. An exact
                // match ends the search at once, and ties keep the earlier entry because only a
                // strictly smaller distance replaces it.
                int diff = Math.abs(newX - width) + Math.abs(newY - height);
                if (diff == 0) {
                    resX = newX;
                    resY = newY;
                    break;
                }

                if (diff < bestDiff) {
                    resX = newX;
                    resY = newY;
                    bestDiff = diff;
                }

                // The same entry is scored against the swapped surface size, since the surface may
                // be portrait while the sizes are landscape. Example: for a 480x800 surface and
                // "800x480,640x480", 800x480 scores 640 unswapped but 0 swapped, so it is
                // returned.
                diff = Math.abs(newX - height) + Math.abs(newY - width);
                if (diff == 0) {
                    resX = newX;
                    resY = newY;
                    break;
                }

                if (diff < bestDiff) {
                    resX = newX;
                    resY = newY;
                    bestDiff = diff;
                }
            }
        }

        // Returns null when nothing parsed to a positive size, leaving the fallback to the caller.
        if (resX > 0 && resY > 0) {
            return new Point(resX, resY);
        }

        return null;
    }

    // Requests a single preview frame for a screenshot; returns whether the request was made.
    public final boolean requestScreenShot(BitmapSink shotCallback) {
        boolean requested = false;
        try {
            this.shotCallback = shotCallback;
            this.shotPending = false;
            // A frame is requested only while the preview runs, a camera is open and no earlier
            // request has cleared oneShotReady. The stored callback and the cleared shotPending
            // stay in place even when nothing is requested.
            if (this.previewing && this.oneShotReady && this.camera != null) {
                this.oneShotReady = false;
                this.camera.setOneShotPreviewCallback(this.previewCallback);
                requested = true;
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "getScreenShot ", ex, "ThePreview ");
        }

        return requested;
    }

    public final void startPreview() {
        if (this.camera != null) {
            synchronized (this.camera) {
                // Nothing starts unless one of the application's two camera flags is set.
                // switchCamera reopens only when the wanted id differs from cameraId, and in that
                // case it starts the preview itself.
                if (this.app.cameraBackground | this.app.cameraForeground) {
                    if (!this.previewing) {
                        if (this.app.cameraForeground) {
                            switchCamera(1);
                        } else {
                            switchCamera(0);
                        }

                        // The angle is 90 degrees per unit of cameraRotation, e.g. 3 gives 270.
                        this.setMyDisplayOrientation(90 * this.app.cameraRotation);
                        this.camera.startPreview();
                        this.previewing = true;
                    }
                }
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public final void surfaceCreated(SurfaceHolder createdHolder) {
        surfaceHolder = createdHolder;
        // The camera is opened on its own looper thread, which surfaceDestroyed quits.
        new Thread() {
            @Override
            public final void run() {
                Looper.prepare();
                cameraLooper = Looper.myLooper();
                try {
                    // Camera.open(1) opens camera id 1 and records it; Camera.open() opens the
                    // first back-facing camera and leaves cameraId as it was. The preview itself
                    // is started later by surfaceChanged.
                    if (app.cameraForeground) {
                        ThePreview.this.camera = Camera.open(1);
                        ThePreview.this.cameraId = 1;
                    } else {
                        ThePreview.this.camera = Camera.open();
                    }

                    if (ThePreview.this.camera != null) {
                        ThePreview.this.camera.setPreviewDisplay(surfaceHolder);
                        ThePreview.this.setMyDisplayOrientation(90 * app.cameraRotation);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppLog.error("ThePreview ", "surfaceCreated " + ex);

                    if (ThePreview.this.camera != null) {
                        ThePreview.this.camera.release();
                        ThePreview.this.camera = null;
                    }

                    ThePreview.this.previewing = false;
                }
                // The loop keeps this thread alive; Camera delivers its callbacks on the looper of
                // the thread that opened it.
                Looper.loop();
            }
        }.start();
    }

    public final void stopPreview() {
        // Does nothing when no camera is open or the preview is already stopped.
        if (this.camera != null) {
            synchronized (this.camera) {
                if (this.previewing) {
                    this.camera.stopPreview();
                    this.previewing = false;
                }
            }
        }

    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder destroyedHolder) {
        if (this.camera != null) {
            synchronized (this.camera) {
                if (this.previewing) {
                    this.camera.stopPreview();
                }

                // The camera is released whether or not the preview was running, and the field is
                // cleared so later calls see no camera.
                this.camera.release();
                this.camera = null;
            }
        }

        // previewing is cleared even when no camera was open; quitting the looper ends the thread
        // started in surfaceCreated.
        this.previewing = false;
        if (cameraLooper != null) {
            cameraLooper.quitSafely();
            cameraLooper = null;
        }
    }

    @SuppressLint("NewApi")
    public final void switchCamera(int cameraIdIn) {
        // Does nothing when no camera is open or the requested id is already in use. On success
        // the new camera shows on holder with the current rotation and its preview running.
        if (this.camera != null) {
            if (this.cameraId != cameraIdIn) {
                synchronized (this.camera) {
                    if (this.previewing) {
                        this.camera.stopPreview();
                        this.previewing = false;
                    }

                    this.camera.release();
                    this.camera = null;

                    try {
                        this.camera = Camera.open(cameraIdIn);
                        this.cameraId = cameraIdIn;
                        this.camera.setPreviewDisplay(this.holder);
                        this.setMyDisplayOrientation(90 * app.cameraRotation);
                        this.camera.startPreview();
                        this.previewing = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppLog.error("ThePreview ", "switchCamera " + ex);
                        // Falls back to the default camera without a preview display or started
                        // preview; a camera opened above is released first.
                        if (this.camera != null)
                            this.camera.release();
                        this.camera = Camera.open();
                        this.cameraId = 0;
                    }
                }
            }
        }
    }

    public void setMyDisplayOrientation(int displayOrientation) {
        try {
            Method method;
            // getMethod throws instead of returning null when the method is missing, so that case
            // goes straight to the catch and skips the later steps. The value is in degrees.
            if ((method = this.camera.getClass().getMethod("setDisplayOrientation", new Class[]{Integer.TYPE})) != null) {
                method.invoke(this.camera, displayOrientation);
            }

            Camera.Parameters parameters;
            (parameters = this.camera.getParameters()).set("rotation", displayOrientation);
            parameters.set("Rotation", displayOrientation);
            this.camera.setParameters(parameters);
            if ((method = parameters.getClass().getMethod("setRotation", new Class[]{Integer.TYPE})) != null) {
                method.invoke(parameters, displayOrientation);
                this.camera.setParameters(parameters);
            }

            // A running preview is restarted so it picks up the new orientation.
            if (this.previewing) {
                this.camera.stopPreview();
                this.camera.startPreview();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "setMyDisplayOrientation ", ex, "ThePreview ");
        }

    }

    @Override
    @SuppressLint("NewApi")
    public final void surfaceChanged(SurfaceHolder changedHolder, int format, int width, int height) {
        // The camera is opened on another thread, so it can still be null when this runs; in that
        // case nothing is configured here.
        if (this.camera != null) {
            synchronized (this.camera) {
                // The preview is stopped first because the preview size should only be changed
                // while the preview is stopped.
                this.stopPreview();
                this.setMyDisplayOrientation(90 * app.cameraRotation);
                Camera.Parameters parameters = this.camera.getParameters();
                Camera.Size previewSize = parameters.getPreviewSize();
                if (this.hasAutofocus) {
                    try {
                        // Continuous-picture focus is set only when the device reports autofocus
                        // and lists that mode; a failure here is logged and the size step still
                        // runs.
                        if (parameters.getSupportedFocusModes().contains("continuous-picture")) {
                            parameters.setFocusMode("continuous-picture");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppLog.error("ThePreview ", "surfaceChanged " + ex);
                    }
                }

                try {
                    // The surface size picks the closest supported preview size; if applying it
                    // throws, the size read before the change is put back.
                    Point resolution = getCameraResolution(parameters, width, height);
                    if (resolution != null) {
                        parameters.setPreviewSize(resolution.x, resolution.y);
                        this.camera.setParameters(parameters);
                    }
                } catch (Exception ex) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                    this.camera.setParameters(parameters);
                }

                // Restarts the preview only if one of the application's camera flags is set.
                this.startPreview();
            }
        } else {
            AppLog.info("ThePreview ", "surfaceChanged mCamera == null");
        }

    }
}
