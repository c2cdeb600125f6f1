/*
 * Renders a custom Android view that helps point a dish or antenna. It draws a compass dial with
 * target bubbles, turn arrows, status text and sensor readouts, and it plays alignment beeps.
 * updateFromSensors pulls orientation, location and receiver state from the application object.
 * From these it computes bearing, elevation, skew and the alignment angle toward one satellite, an
 * antenna position, or the nearest of several preselected satellites. It then starts a background
 * thread running playSound and calls invalidate so that onDraw runs drawCompass. The fields
 * written there are read by both the drawing code and the beep thread, and initialize (run from
 * the constructors) must create the tone players before playSound can use them.
 */
package mellalor.com.satellitedirector.layout;

import util.ErrorLogger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import app.satellite.AppLog;
import app.satellite.DeclinationHolder;
import app.satellite.DialPosition;
import app.satellite.SatelliteData;
import app.satellite.ReceiverSettings;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.data.MyApplication;

/**
 * Implements the MediaPlayer completion and error listeners, so the view itself receives these
 * callbacks from the tone players that initialize registers it on.
 */
public class TheCompassView extends View implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    /**
     * Taken from the application context and cast, so constructing this view in an app whose
     * application class is not MyApplication throws ClassCastException.
     */
    public final MyApplication app;
    public final Context context;
    /**
     * Default until updateFromSensors swaps in the shared app.dialPosition object.
     */
    public DialPosition orientation = new DialPosition();
    /**
     * Replaced by app.locationData in initialize and by app.getLocationData() on each sensor
     * update.
     */
    public DeclinationHolder geoMath = new DeclinationHolder();
    /**
     * Null until initialize runs; drawCompass and drawDial read signal.streaming, so drawing
     * depends on initialize having set it.
     */
    public ReceiverSettings signal = null;
    /**
     * Holds the value returned by app.getSatelliteLongitude and is passed as the first argument to
     * bearing, elevation and angleFromPole.
     */
    public double satAzimuth = 0;
    public double elevation = 0;
    /**
     * Alignment angle in radians between the target bearing and the declination-corrected device
     * heading; values within alignTolerance of zero count as aligned for the arrows, the highlight
     * and the beeps.
     */
    public double headingRad = 0;
    /**
     * Bearing to the target in degrees; the azimuth label adds 360 to negative values before
     * showing them.
     */
    public double azimuth = 0;
    /**
     * Device pitch plus target elevation. It is checked against ±2.9 for the level beep and the
     * pitch highlight, and divided by elevation to place the roll bubble vertically.
     */
    public double pitchOffset = 0;
    public double skew = 0;
    /**
     * -1 when the observer latitude is negative, otherwise 1; drawLevelDial multiplies the
     * vertical cross line offset by it.
     */
    public double flipSign = 1;
    public double distance = 0;
    /**
     * Rebuilt from scratch by getAllPreselectedSats on each update in multi-satellite mode.
     */
    public ArrayList<SatelliteData> satellites = new ArrayList<>();
    public SatelliteData currentSatellite;
    /**
     * Position in satellites of the entry with the smallest absolute relativeAzimuth, or -1 when
     * multi-satellite mode is not active.
     */
    public int selectedIndex = -1;

    /**
     * Sets context and app before calling initialize, because initialize reads app for line
     * widths, colors, location data and server config.
     */
    public TheCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.app = (MyApplication) context.getApplicationContext();
        initialize(context);
    }

    /**
     * Same setup as the two-argument constructor, for inflation with a default style attribute.
     */
    public TheCompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.app = (MyApplication) context.getApplicationContext();
        initialize(context);
    }

    /**
     * Raw device azimuth in radians, without declination; drawDial rotates the north and south
     * lines by it.
     */
    public double azimuthRad = 0;
    /**
     * Device azimuth plus magnetic declination, passed through MyApplication.normalizeAngle;
     * subtracted from target bearings to get alignment angles.
     */
    public double northOffset = 0;

    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set up by updateClearPaint either to overwrite pixels with the solid background color or to
     * erase them, and used to hollow out the ball circles.
     */
    public final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint signalArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint signalArcWarnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * True until the first updateFromSensors call; while true, drawDial skips the north and south
     * lines and their labels.
     */
    public boolean needsInit = true;
    /**
     * When true, the next drawCompass call outlines the whole view with circlePaint and draws
     * nothing else, then copies its isResizing argument into this flag.
     */
    public boolean wasCleared = false;

    /**
     * 2.9 degrees expressed in radians, about 0.0506, compared against the absolute value of
     * headingRad.
     */
    public final double alignTolerance = Math.toRadians(2.9);

    /**
     * The three tone players may end up referencing the same MediaPlayer object after initialize
     * fills in missing ones.
     */
    public MediaPlayer lowTonePlayer = null;
    public MediaPlayer midTonePlayer = null;
    public MediaPlayer highTonePlayer = null;
    /**
     * Incremented on each playSound call while sound is on and reset to 0 when a beep starts;
     * beeps for an unaligned dish start only when it is 0, so it spaces those beeps apart.
     */
    public int beepCounter = 0;
    /**
     * Counts playSound calls that found a player still busy; onCompletion uses it to raise
     * maxSilentTicks.
     */
    public int silentTicks = 0;
    /**
     * Grows to the largest silentTicks seen at a beep's completion and is added to the
     * beep-spacing threshold in playSound.
     */
    public int maxSilentTicks = 2;
    /**
     * Turned on by initialize when all three player fields are non-null after fill-in; guards
     * updateFromSensors and playSound.
     */
    public boolean soundEnabled = false;
    /**
     * Written by drawDial and drawLevelDial on each frame and read by playSound on the beep thread
     * to decide whether an aligned beep is possible.
     */
    public boolean satelliteVisible = false;

    /**
     * Recomputed on each drawn frame from the current orientation readings.
     */
    public boolean calibrationWarning = false;
    /**
     * When true, drawCompass draws the level dial instead of the compass dial; set when
     * pitchOffset divided by elevation is at most -1.1.
     */
    public boolean flipped = false;
    /**
     * Starts at -1 and rises by one per frame while the calibration warning holds: 180 adds the
     * extended advice lines, 220 may switch sensors, and 240 writes a log entry.
     */
    public int calibrationCount = -1;

    // Initialization //

    public final void initialize(Context context) {
        // Server config is read here so that signal is non-null before the first draw, and it is
        // read again on each sensor update.
        signal = app.getServerConfig();
        linePaint.setStyle(Paint.Style.STROKE);
        // Stroke widths go through clampStrokeWidth, so app.minLineWidth must already be set when
        // the view is built.
        linePaint.setStrokeWidth(clampStrokeWidth(1));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(clampStrokeWidth(2));
        textPaint.setColor(Color.RED);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(clampStrokeWidth(1));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(clampStrokeWidth(2));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(clampStrokeWidth(2));
        barPaint.setStyle(Paint.Style.FILL);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setStrokeWidth(clampStrokeWidth(1));
        markerPaint.setColor(Color.RED);
        // Prepares clearPaint before the first frame; drawCompass repeats this each frame so
        // background setting changes take effect.
        updateClearPaint();
        // Keeps the north/south lines hidden until updateFromSensors has supplied real orientation
        // data.
        needsInit = true;

        // Locks the location object while copying its reference; geoMath then points at that same
        // object rather than a snapshot.
        synchronized (app.locationData) {
            geoMath = app.locationData;
        }

        try {
            // Each player is created in its own try block so that a failure loading one tone does
            // not stop the others; MediaPlayer.create returns null on failure, which the null
            // check handles.
            lowTonePlayer = MediaPlayer.create(context, R.raw.hz500);
            if (lowTonePlayer != null) {
                // A partial wake lock keeps the CPU running while a tone plays.
                lowTonePlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                lowTonePlayer.setOnErrorListener(this);
                lowTonePlayer.setOnCompletionListener(this);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "mediaPlayerLow ", ex, "TheCompassView");
            lowTonePlayer = null;
        }

        try {
            midTonePlayer = MediaPlayer.create(context, R.raw.hz1000);
            if (midTonePlayer != null) {
                midTonePlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                midTonePlayer.setOnErrorListener(this);
                midTonePlayer.setOnCompletionListener(this);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "mediaPlayerMid ", ex, "TheCompassView");
            midTonePlayer = null;
        }

        try {
            highTonePlayer = MediaPlayer.create(context, R.raw.hz2000);
            if (highTonePlayer != null) {
                highTonePlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                highTonePlayer.setOnErrorListener(this);
                highTonePlayer.setOnCompletionListener(this);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "mediaPlayerHigh ", ex, "TheCompassView");
            highTonePlayer = null;
        }

        // Fills any missing player with an existing one so that playSound can start any of the
        // three fields. For example, if only the high tone loaded, low takes high (mid is null),
        // mid takes high, and all three fields reference one player.
        if (lowTonePlayer == null || midTonePlayer == null || highTonePlayer == null) {
            // No player loaded at all, so sound stays off and the fill-in is skipped.
            if (!(lowTonePlayer != null || midTonePlayer != null || highTonePlayer != null)) {
                soundEnabled = false;
                return;
            }
            if (lowTonePlayer == null) {
                MediaPlayer m = midTonePlayer;
                lowTonePlayer = (m != null) ? m : highTonePlayer;
            }
            if (midTonePlayer == null) {
                MediaPlayer m = highTonePlayer;
                midTonePlayer = (m != null) ? m : lowTonePlayer;
            }
            if (highTonePlayer == null) {
                MediaPlayer m = midTonePlayer;
                highTonePlayer = (m != null) ? m : lowTonePlayer;
            }
            // Sound is on once the fill-in has left no gap.
            if (lowTonePlayer == null || midTonePlayer == null || highTonePlayer == null) {
                soundEnabled = false;
            } else soundEnabled = true;
        } else {
            // All three tones loaded, so no fill-in is needed.
            soundEnabled = true;
        }
    }

    /**
     * Raises a width to at least app.minLineWidth; with a minimum of 3, a request of 1 gives 3 and
     * a request of 8 gives 8.
     */
    public final float clampStrokeWidth(float width) {
        return Math.max(width, app.minLineWidth);
    }


    // get colors //

    public void getColors() {
        // Runs at the start of each frame, so color and line-width settings changed in the app
        // show up on the next draw. It also restores stroke widths that drawDial changed during
        // the previous frame.
        linePaint.setColor(app.compassColor);
        ringPaint.setColor(app.satelliteColor);
        fillPaint.setColor(app.satelliteColor);
        circlePaint.setColor(app.compassColor);
        linePaint.setStrokeWidth(clampStrokeWidth(1));
        markerPaint.setStrokeWidth(clampStrokeWidth(1));
        textPaint.setStrokeWidth(clampStrokeWidth(2));
        ringPaint.setStrokeWidth(clampStrokeWidth(1));
        fillPaint.setStrokeWidth(clampStrokeWidth(2));
        circlePaint.setStrokeWidth(clampStrokeWidth(2));

        // Restores the label background color, which drawWarning and the roll, pitch and heading
        // highlights overwrite later in the frame.
        boxPaint.setColor(app.solidTextColor);
        boxPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Green for the SNR arc and yellow for the AGC arc drawn around the dial while the
        // receiver is streaming.
        signalArcPaint.setColor(Color.GREEN);
        signalArcPaint.setStyle(Paint.Style.STROKE);

        signalArcWarnPaint.setColor(Color.YELLOW);
        signalArcWarnPaint.setStyle(Paint.Style.STROKE);
    }

    // draw label on background //

    public final void drawLabel(Canvas canvas, String label, float x, float y, Paint paint) {
        // When solid text backgrounds are on, fills a box from 2 px left of x to 2 px past the
        // text's end, and from the font's top to its bottom around baseline y. boxPaint keeps
        // whatever color the caller's preceding steps left in it.
        if (app.solidTextBackground) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            float textWidth = paint.measureText(label);
            float borderPadding = 2.0F;
            Rect bgRect = new Rect((int)(x - borderPadding), (int)(y + fm.top), (int)(textWidth + x + borderPadding ), (int)(y + fm.bottom));
            canvas.drawRect(bgRect, boxPaint);
        }
        canvas.drawText(label, x, y, paint);
    }

    // main draw method for the compass view //

    public final void drawCompass(Canvas canvas, int width, int height, boolean isResizing, boolean viewReady) {
        // Holds this view's monitor for the whole frame.
        synchronized (this) {

            // Font size scales with view height and has a floor of 13. For example, height 800
            // gives 800*12/400 = 24, max(12, 24) = 24, plus 1 = 25.
            int fontSize = (int) (1 + Math.max(12, height * 12F / 400F));
            // Integer scale factor for arrows, bubbles and line widths, at least 1; a 720x1280
            // view gives min(720/240, 1280/400) = min(3, 3) = 3.
            int maxFont = Math.max(1, Math.min(width / 240, height / 400));
            int kompasX = width / 2;
            int kompasY = height / 2;

            // The dial radius is 95% of the smaller half-dimension; for 720x1280 that is 0.95 *
            // 360 = 342.
            int x = kompasX > kompasY ? kompasY : kompasX;
            double circleRadius = 0.95D * (double) x;

            textPaint.setTextSize(fontSize);
            ringPaint.setTextSize(fontSize);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Line height used to step text rows; the bottom rows are drawn at height minus
            // row1PosY, row2PosY and row3PosY, counting upward from the bottom edge.
            int labelHeight = (int) (fm.bottom - fm.top + fm.leading);

            // canvas x-position for values //
            int col1WidthX = fontSize * 6;

            // canvas y-position of rows //
            int row1PosY = (int) fm.bottom;
            int row2PosY = row1PosY + labelHeight;
            int row3PosY = row2PosY + labelHeight;

            // Refreshes the clear and drawing paints before anything is drawn in this frame.
            updateClearPaint();
            getColors();

            // A cleared frame draws only the outline rectangle and skips the dial and all labels.
            if (wasCleared) {
                canvas.drawRect(0, 0, width, height, circlePaint);
                wasCleared = isResizing;

            } else {
                // Upside-down mode uses the level dial instead of the compass dial.
                if (flipped) {
                    drawLevelDial(canvas, maxFont, width, height, kompasX, kompasY);
                } else {
                    drawDial(canvas, maxFont, width, height, kompasX, kompasY, circleRadius, viewReady);
                }

                // All-zero angles, zero field strength with a magnetic sensor, or accuracy state 0 or 1
                // mean the readings cannot be trusted yet.
                if ((orientation.pitch == 0 && orientation.roll == 0 && orientation.azimuth == 0) ||
                        (app.hasMagneticSensor && orientation.fieldStrength == 0) || orientation.accuracyState == 0 || orientation.accuracyState == 1) {
                    calibrationWarning = true;
                } else {
                    calibrationWarning = false;
                }

                // Counts consecutive warning frames and resets to 0 on the first good frame. The
                // == test writes the log entry once, when the count reaches 240, rather than on
                // every later frame.
                if (calibrationWarning) {
                    calibrationCount++;
                    if (calibrationCount == 240) {
                        AppLog.info("TheCompassView", "countCompassWarnings == 240");
                    }
                } else {
                    calibrationCount = 0;
                }

                // Without a GPS fix, the no-GPS message replaces the whole status and target label
                // chain.
                if (geoMath.gpsOk) {

                    // && binds tighter than ||, so the status shows either when there is a
                    // calibration warning that is not being skipped, or when no sensor data has
                    // arrived yet.
                    if (calibrationWarning && !app.skipCompassWarnings || !orientation.dataAvailable) {
                        drawStatus(canvas, labelHeight);

                    } else if (flipped && app.sensorType == Sensor.TYPE_ROTATION_VECTOR) {
                        drawWarning(canvas, context.getString(R.string.txt_no_skyview), labelHeight, textPaint);
                        drawWarning(canvas, context.getString(R.string.txt_use) +
                                context.getResources().getString(R.string.txt_magnetic_field) + "+" +
                                context.getResources().getString(R.string.txt_accelero_meter), labelHeight * 2, textPaint);

                    } else if (!app.isSatelliteSelected() && !app.antennaSelected && app.showAllPreselected && selectedIndex < 0) {
                        textPaint.setColor(Color.RED);
                        drawLabel(canvas, context.getString(R.string.txt_no_sat_sel), 0, labelHeight, textPaint);

                    } else {

                        // Antenna target: the label comes from getSatelliteLabel(-1). ringPaint is
                        // switched to FILL so the text renders solid and is switched back to
                        // STROKE afterward.
                        if (app.antennaSelected && !app.showAllPreselected) {
                            ringPaint.setStyle(Paint.Style.FILL);
                            if (calibrationWarning) {
                                drawStatus(canvas, labelHeight);
                            } else {
                                drawLabel(canvas, app.getSatelliteLabel(-1), 0, labelHeight, ringPaint);
                            }
                            ringPaint.setStyle(Paint.Style.STROKE);

                        } else {
                            ringPaint.setStyle(Paint.Style.FILL);
                            if (calibrationWarning) {
                                drawStatus(canvas, labelHeight);
                            } else {
                                // In multi-satellite mode the label names the nearest satellite
                                // chosen by getAllPreselectedSats; otherwise index -1 asks for the
                                // single selection.
                                String satelliteLabel = (app.showAllPreselected && selectedIndex >= 0)
                                        ? app.getSatelliteLabel(currentSatellite.index)
                                        : app.getSatelliteLabel(-1);

                                drawLabel(canvas, satelliteLabel, 0, labelHeight, ringPaint);

                                // GPS accuracy above 50 shows the poor-accuracy note in red, and
                                // above 20 up to 50 in yellow; the note is placed 15 px after the
                                // satellite label's measured width.
                                if (geoMath.accuracy > 20) {
                                    if (geoMath.accuracy > 50) {
                                        textPaint.setColor(Color.RED);
                                    } else {
                                        textPaint.setColor(Color.YELLOW);
                                    }
                                    drawLabel(canvas, context.getString(R.string.txt_gps_accuracy_poor),
                                            textPaint.measureText(satelliteLabel) + 15, labelHeight, textPaint);
                                }
                            }
                            ringPaint.setStyle(Paint.Style.STROKE);
                        }
                    }

                } else {
                    // Red no-GPS notice, drawn 5 px lower than the other label rows.
                    textPaint.setColor(Color.RED);
                    drawLabel(canvas, context.getString(R.string.txt_no_gps), 0, labelHeight + 5, textPaint);
                }

                if (app.magnetometer && app.hasMagneticSensor) {
                    // The bar's base width is maxFont*4 and is scaled by (1 +
                    // app.defaultAccuracy); with maxFont 3 and defaultAccuracy 0.5, the base is 12
                    // and lnWidth is 18.
                    float minLineWidth = clampStrokeWidth(maxFont * 4F);
                    float lnWidth = minLineWidth + minLineWidth * app.defaultAccuracy;
                    barPaint.setStrokeWidth(lnWidth);
                    // Strength is capped at 200. Above 30 and below 55.5 shows green, 55.5 up to
                    // 59 or 30 and below shows yellow, and 59 or more shows red.
                    double strength = Math.min(orientation.fieldStrength, 200.0);
                    if (strength > 30 && strength < 55.5) {
                        barPaint.setColor(Color.GREEN);
                    } else if (strength < 59) {
                        barPaint.setColor(Color.YELLOW);
                    } else {
                        barPaint.setColor(Color.RED);
                    }

                    // Places the bar above the three bottom text rows, leaving room for the bar's
                    // own half-thickness.
                    int barY = (int) (height - row3PosY - (maxFont * 4F) - labelHeight - 0.5 * lnWidth);
                    // Half-length of the bar centered on kompasX; width 720 and strength 45 give
                    // 0.5*720*45/200 = 81 px on each side, and strength 200 spans the full width.
                    int barXLength = (int) (0.5 * width * strength / 200);
                    // A zero-length bar during a calibration warning is replaced by a red bar
                    // spanning nearly the full width, so a dead magnetometer stays visible.
                    if (barXLength <= 0 && calibrationCount > 0) {
                        barXLength = kompasX - 1;
                        barPaint.setColor(Color.RED);
                    }
                    canvas.drawLine(kompasX - barXLength, barY, kompasX + barXLength, barY, barPaint);
                    // Restores the base stroke width after the accuracy-scaled bar.
                    barPaint.setStrokeWidth(clampStrokeWidth(maxFont * 4F));
                }

                // Shows skew when the current target is a checked satellite, and distance when it
                // is an antenna. In multi-satellite mode the check uses the nearest entry's index;
                // otherwise it uses index -1 with no antenna selected.
                if (!(app.showAllPreselected && selectedIndex >= 0 ? app.isSatelliteChecked(currentSatellite.index) : !app.antennaSelected && app.isSatelliteChecked(-1))) {
                    drawDistanceInfo(canvas, col1WidthX, row2PosY, row3PosY, height);
                } else {
                    drawSkewInfo(canvas, col1WidthX, row2PosY, row3PosY, height);
                }

                drawLabel(canvas, context.getString(R.string.txt_azimuth), 0, height - row1PosY, textPaint);
                // Negative bearings are shifted into 0 to 360 and truncated to one decimal, so
                // -30.25 becomes 329.75 and is shown as 329.7.
                String azimuthValue = (azimuth < 0) ? String.valueOf(roundTenth(azimuth + 360.0)) : String.valueOf(roundTenth(azimuth));
                drawLabel(canvas, azimuthValue, col1WidthX, height - row1PosY, textPaint);

                // While the receiver streams, SNR is printed at the left and AGC is right-aligned,
                // both on the line at the dial circle's bottom edge.
                if (signal.streaming) {
                    String agcText = "Agc: " + signal.agc + " %";
                    String snrText = "Snr: " + signal.snrPercent + " %";
                    drawLabel(canvas, snrText, 0, (float) (kompasY + circleRadius), textPaint);
                    drawLabel(canvas, agcText, kompasX * 2 - textPaint.measureText(agcText), (float) (kompasY + circleRadius), textPaint);
                }

                // The roll row gets a dark green background when roll is within 2.9 degrees of
                // level. Without GPS and sensor data, boxPaint keeps its earlier color.
                if (geoMath.gpsOk && orientation.dataAvailable) {
                    boxPaint.setColor(app.solidTextColor);
                    if (Math.abs(orientation.roll) < 2.9) boxPaint.setColor(getResources().getColor(R.color.colorDarkGreen));
                }
                drawLabel(canvas, context.getString(R.string.txt_roll), kompasX + 2, height - row3PosY, textPaint);
                drawLabel(canvas, String.valueOf(roundTenth(orientation.roll)), kompasX + col1WidthX + 2, height - row3PosY, textPaint);

                // The pitch row is highlighted from pitchOffset (pitch corrected by target
                // elevation), while the number shown is the raw pitch.
                if (geoMath.gpsOk && orientation.dataAvailable) {
                    boxPaint.setColor(app.solidTextColor);
                    if (Math.abs(pitchOffset) < 2.9) boxPaint.setColor(getResources().getColor(R.color.colorDarkGreen));
                }
                drawLabel(canvas, context.getString(R.string.txt_pitch), kompasX + 2, height - row2PosY, textPaint);
                drawLabel(canvas, String.valueOf(roundTenth(orientation.pitch)), kompasX + col1WidthX + 2, height - row2PosY, textPaint);

                // The heading row turns green when headingRad is within alignTolerance of the
                // target.
                if (geoMath.gpsOk && orientation.dataAvailable) {
                    boxPaint.setColor(app.solidTextColor);
                    if (Math.abs(headingRad) < alignTolerance) boxPaint.setColor(getResources().getColor(R.color.colorDarkGreen));
                }
                drawLabel(canvas, context.getString(R.string.txt_mag_north), kompasX + 2, height - row1PosY, textPaint);

                // Shows the raw sensor azimuth without declination; negative values are shifted by
                // 360 as for the azimuth label.
                double headingValue = orientation.azimuth < 0 ? roundTenth(orientation.azimuth + 360.0) : roundTenth(orientation.azimuth);
                drawLabel(canvas, String.valueOf(headingValue), kompasX + col1WidthX + 2, height - row1PosY, textPaint);

                // Copies the resize flag so that a resize pass makes the next frame draw only the
                // outline.
                wasCleared = isResizing;
            }
        }
    }

    // draw sensor status and compass warnings //

    public final Canvas drawStatus(Canvas canvas, int fontSize) {
        // Names the active sensor: rotation vector, the compass string for the orientation sensor
        // type, and magnetic field plus accelerometer for any other type. The fontSize argument is
        // used as the row step, so row n sits at n times fontSize.
        String label = app.sensorType == Sensor.TYPE_ROTATION_VECTOR
                ? context.getString(R.string.txt_rotation_vector)
                : app.sensorType != Sensor.TYPE_ORIENTATION
                ? context.getString(R.string.txt_magnetic_field) + " + " + context.getString(R.string.txt_accelero_meter)
                : context.getString(R.string.compass);

        drawWarning(canvas, label, fontSize, textPaint);
        // Before data arrives, the second row asks the user to wait; after that it shows
        // calibration advice while the warning holds.
        if (!orientation.dataAvailable) {
            drawWarning(canvas, context.getString(R.string.txt_wait_compass), fontSize * 2, textPaint);
        } else {
            if (calibrationWarning) {
                drawWarning(canvas, context.getString(R.string.txt_calibrate_compass), fontSize * 2, textPaint);
            }
            // After 180 consecutive warning frames, four more rows of restart and sensor advice
            // are added.
            if (calibrationCount >= 180) {
                drawWarning(canvas, getContext().getString(R.string.txt_persists), fontSize * 3, textPaint);
                drawWarning(canvas, getContext().getString(R.string.txt_restart_phone), fontSize * 4, textPaint);
                drawWarning(canvas, getContext().getString(R.string.txt_reboot_phone), fontSize * 5, textPaint);
                drawWarning(canvas, "- " + context.getString(R.string.txt_magnetic_field) + " + " + context.getString(R.string.txt_accelero_meter), fontSize * 6, textPaint);

                // After 220 frames, if the rotation vector sensor is in use and both magnetic and
                // accelerometer sensors exist, the app switches its sensor type and announces it
                // with a local broadcast. The counter is reset so the advice clears and the
                // countdown starts over.
                if (calibrationCount >= 220 && app.sensorType == Sensor.TYPE_ROTATION_VECTOR &&
                        app.hasMagneticSensor && app.hasAccelerometer) {
                    // switch to the magnetic field sensor //
                    app.sensorType = Sensor.TYPE_MAGNETIC_FIELD;
                    Intent sensorIntent = new Intent("mellalor.com.satellitedirector");
                    sensorIntent.putExtra("sensor", Sensor.TYPE_MAGNETIC_FIELD);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(sensorIntent);
                    calibrationCount = 0;
                }
            }
        }
        // Returns the same canvas it was given; drawCompass ignores the result.
        return canvas;
    }

    // draw warning text //

    public final void drawWarning(Canvas canvas, String warningText, float lineXpos, Paint textPaint) {
        // Draws a light grey box from x = -2 to the text width plus 2 behind text drawn at x 0,
        // using lineXpos as the baseline y. It leaves boxPaint grey and the passed paint dark red,
        // so later labels in the same frame using that paint stay dark red until updateFromSensors
        // or another caller resets the color.
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textWidth = textPaint.measureText(warningText);
        int padding = 2;

        int bgColor = getResources().getColor(R.color.colorLichtGrijs);
        boxPaint.setColor(bgColor);
        textPaint.setColor(getResources().getColor(R.color.colorDarkRed));
        int bgLeft = (int) (-padding);
        int bgRight = (int) (textWidth + 0 + padding);
        int bgTop = (int) (lineXpos +fm.top);
        int bgBottom = (int) (lineXpos + fm.bottom);
        Rect bgRect = new Rect(bgLeft, bgTop, bgRight, bgBottom);

        canvas.drawRect(bgRect, boxPaint);
        canvas.drawText(warningText, 0, lineXpos, textPaint);
    }

    // clean up and release resources //

    public final void releasePlayers() {
        // Releases and nulls each tone player field; exceptions are logged rather than rethrown.
        try {
            if (lowTonePlayer != null) {
                lowTonePlayer.release();
                lowTonePlayer = null;
            }
            if (midTonePlayer != null) {
                midTonePlayer.release();
                midTonePlayer = null;
            }
            if (highTonePlayer != null) {
                highTonePlayer.release();
                highTonePlayer = null;
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "onDestroy ", ex, "TheCompassView");
        }
    }

    /**
     * Draws at the measured size, with isResizing false so wasCleared stays false, and with
     * viewReady true so the ball interiors are cleared.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        drawCompass(canvas, getMeasuredWidth(), getMeasuredHeight(), false, true);
    }

    /**
     * Takes the size part of both measure specs regardless of mode, so the view claims whatever
     * space its parent offers.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        );
    }

    // draw the compass dial circle and align arrows //

    public final Canvas drawDial(Canvas canvas, float maxFont, int width, int height, int kompasX, int kompasY, double circleRadius, boolean viewReady) {
        // Triangle with its tip 25*maxFont above its base, 10*maxFont wide; the offset below moves
        // the tip to the view's top edge at kompasX, so maxFont 3 gives a base at y 75 and 30 px
        // wide.
        Path pfadObject1 = new Path();
        pfadObject1.moveTo(0.0f, -25.0f * maxFont);
        pfadObject1.lineTo(5.0f * maxFont, 0.0f);
        pfadObject1.lineTo(-5.0f * maxFont, 0.0f);
        pfadObject1.close();

        float baseLineW = maxFont;
        float downLineW = 2.0f * maxFont;

        this.circlePaint.setStrokeWidth(clampStrokeWidth(baseLineW));
        this.circlePaint.setStyle(Paint.Style.STROKE);
        // The thicker ringPaint line marks the vertical axis, which is the pointing direction.
        this.ringPaint.setStrokeWidth(clampStrokeWidth(downLineW));
        canvas.drawCircle((float) kompasX, (float) kompasY, (float) circleRadius, this.circlePaint);

        // draw signal arc around compass circle //
        if (signal.streaming) {
            // Android arcs start at 3 o'clock and run clockwise. The SNR arc starts at 6 o'clock
            // and sweeps up the left side, 1.8 degrees per percent, so 100% covers 180 degrees.
            // The AGC arc ends at 6 o'clock on the right side; agc 50 starts at 360, or 3 o'clock,
            // and sweeps 90 degrees.
            float maxLineWidth = clampStrokeWidth(downLineW);
            signalArcPaint.setStrokeWidth(maxLineWidth);
            signalArcWarnPaint.setStrokeWidth(clampStrokeWidth(downLineW));
            // The bounding box is pushed out by half the stroke width so the arcs sit just outside
            // the dial circle.
            RectF arcRect = new RectF((int) (kompasX - circleRadius - signalArcPaint.getStrokeWidth() / 2), (int) (kompasY - circleRadius - signalArcPaint.getStrokeWidth() / 2),
                    (int) (kompasX + circleRadius + signalArcPaint.getStrokeWidth() / 2), (int) (kompasY + circleRadius + signalArcPaint.getStrokeWidth() / 2));

            canvas.drawArc(arcRect, 90F, signal.snrPercent * 1.8F, false, signalArcPaint);
            canvas.drawArc(arcRect, 270F + (100 - signal.agc) * 1.8F, signal.agc * 1.8F, false, signalArcWarnPaint);
        }
        canvas.drawLine((float) kompasX, 0.0F, (float) kompasX, (float) height, this.ringPaint);    // vertical line
        canvas.drawLine(0.0F, (float) kompasY, (float) width, (float) kompasY, this.linePaint);    // horizontal line
        // The balance ring is drawn at the dial center, and its interior is wiped or filled by
        // clearPaint so the roll bubble shows against the background.
        if (app.balanceEnabled) {
            canvas.drawCircle((float) kompasX, (float) kompasY, app.ballRadius + 10.0F * maxFont, this.circlePaint);    // ball border
            if (viewReady) {
                canvas.drawCircle((float) kompasX, (float) kompasY, app.ballRadius + 9.0F * maxFont, this.clearPaint);    // clear ball
            }
        }

        // FILL style for the arrow head and turn arrows; it is reset to STROKE after the guidance
        // block.
        this.ringPaint.setStyle(Paint.Style.FILL);
        pfadObject1.offset(kompasX, 25.0F * maxFont);
        canvas.drawPath(pfadObject1, this.ringPaint);   // compass arrow head

        // Turn guidance appears when GPS, sensor data and a target are all present.
        if (geoMath.gpsOk && orientation.dataAvailable && (app.isSatelliteSelected() || app.showAllPreselected && selectedIndex >= 0)) {
            // A positive alignment angle draws a right-pointing arrow and a negative one a
            // left-pointing arrow, both at height 40*maxFont. The turn text is placed at
            // 65*maxFont, starting at the right arrow's base or 65*maxFont left of center.
            if (Math.abs(headingRad) > alignTolerance) {
                float arrowDistX = 40 * maxFont;
                String turnText;
                float alignX;
                if (headingRad > 0) {
                    Path turnArrow = new Path();
                    turnArrow.moveTo(25.0f * maxFont, 0.0f);
                    turnArrow.lineTo(0.0f, 5.0f * maxFont);
                    turnArrow.lineTo(0.0f, -5.0f * maxFont);
                    turnArrow.close();
                    turnArrow.offset(kompasX + arrowDistX, arrowDistX);
                    canvas.drawPath(turnArrow, this.ringPaint);
                    canvas.drawLine(kompasX + 20, arrowDistX, kompasX + arrowDistX, arrowDistX, this.ringPaint);    // arrow base
                    turnText = context.getString(R.string.txt_turn);
                    alignX = kompasX + arrowDistX;
                } else {
                    Path turnArrow = new Path();
                    turnArrow.moveTo(-25.0f * maxFont, 0.0f);
                    turnArrow.lineTo(0.0f, 5.0f * maxFont);
                    turnArrow.lineTo(0.0f, -5.0f * maxFont);
                    turnArrow.close();
                    turnArrow.offset(kompasX - arrowDistX, arrowDistX);
                    canvas.drawPath(turnArrow, this.ringPaint);
                    canvas.drawLine(kompasX - arrowDistX, arrowDistX, kompasX - 20, arrowDistX, this.ringPaint);    // arrow base
                    turnText = context.getString(R.string.txt_turn);
                    alignX = kompasX - arrowDistX - 25.0f * maxFont;
                }
                drawLabel(canvas, turnText, alignX, 65.0f * maxFont, this.textPaint);
            } else {
                // Within tolerance, the align text replaces the arrows, starting 75*maxFont left
                // of center.
                drawLabel(canvas, context.getString(R.string.txt_align), kompasX - 75.0f * maxFont, 50.0f * maxFont, this.textPaint);
            }
        }

        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeWidth(clampStrokeWidth(maxFont));
        this.fillPaint.setStrokeWidth(clampStrokeWidth(maxFont));
        this.fillPaint.setStyle(Paint.Style.STROKE);

        // The target ball outline sits at the top of the dial circle; a bubble at headingRad 0
        // lands exactly here, which is what the user aims for.
        canvas.drawCircle((float) kompasX, (float) (kompasY - circleRadius), app.ballRadius + 10.0F * maxFont, this.fillPaint);    // ball border
        if (viewReady) {
            canvas.drawCircle((float) kompasX, (float) (kompasY - circleRadius), app.ballRadius + 9.0F * maxFont, this.clearPaint);    // clear ball
        }

        // With |roll| above 90 degrees, both line endpoints are mirrored in x compared with the
        // normal branch, and no N/S labels are drawn. The red marker goes on the first line for
        // the rotation vector sensor and on the second line otherwise.
        if (!needsInit && Math.abs(orientation.roll) > 90.0D) {

            if (app.sensorType == Sensor.TYPE_ROTATION_VECTOR) {
                canvas.drawLine((float) kompasX, (float) kompasY, (float) ((double) kompasX - Math.sin(-azimuthRad) * circleRadius),
                        (float) ((double) kompasY - Math.cos(-azimuthRad) * circleRadius), this.markerPaint); // north line
                canvas.drawLine((float) kompasX, (float) kompasY, (float) ((double) kompasX + Math.sin(-azimuthRad) * circleRadius),
                        (float) ((double) kompasY + Math.cos(-azimuthRad) * circleRadius), this.linePaint); // south line

            } else {
                canvas.drawLine((float) kompasX, (float) kompasY, (float) ((double) kompasX - Math.sin(-azimuthRad) * circleRadius),
                        (float) ((double) kompasY - Math.cos(-azimuthRad) * circleRadius), this.linePaint); // north line
                canvas.drawLine((float) kompasX, (float) kompasY, (float) ((double) kompasX + Math.sin(-azimuthRad) * circleRadius),
                        (float) ((double) kompasY + Math.cos(-azimuthRad) * circleRadius), this.markerPaint); // south line
            }

        } else if (!needsInit) {

            // N and S labels are placed at textReach = text size + half the width from the center.
            // For width 720 and text size 25 that is 385 px, so azimuthRad 0 puts N at x 360 and
            // 385 px above center.
            int centerX = width / 2;
            int textReach = (int) (this.textPaint.getTextSize() + centerX);
            int offsetX = (int) (Math.sin(-azimuthRad) * circleRadius);
            int offsetY = (int) (Math.cos(-azimuthRad) * circleRadius);

            int textOffsetX = (int) (Math.sin(-azimuthRad) * textReach); // text directly after the line
            int textOffsetY = (int) (Math.cos(-azimuthRad) * textReach); // text directly after the line
            canvas.drawLine((float) kompasX, (float) kompasY, (float) (kompasX + offsetX), (float) (kompasY - offsetY), this.markerPaint); // north line
            canvas.drawLine((float) kompasX, (float) kompasY, (float) (kompasX - offsetX), (float) (kompasY + offsetY), this.linePaint); // south line

            int textPosX = kompasX + textOffsetX;
            int textEndX = (int) ((textPosX + (float) this.textPaint.measureText(this.getResources().getString(R.string.txt_north))));
            // A label that would run past the right edge is moved left by the overflow; otherwise
            // a negative x is clamped to 0.
            if (textEndX > width) {
                int textShiftLeft = textEndX - width;
                textPosX = textPosX - (textShiftLeft >= 0 ? textShiftLeft : 0);
            } else {
                textPosX = textPosX >= 0 ? textPosX : 0;
            }
            canvas.drawText(this.getResources().getString(R.string.txt_north), (float) textPosX, (float) (kompasY - textOffsetY), this.textPaint);

            // textPosY holds the x position of the south label, mirrored through the center from
            // the north label, and is clamped the same way.
            int textPosY = kompasX - textOffsetX;
            textEndX = (int) ((textPosY + (float) this.textPaint.measureText(this.getResources().getString(R.string.txt_south))));
            if (textEndX > width) {
                int textShiftRight = textEndX - width;
                textPosY = textPosY - (textShiftRight >= 0 ? textShiftRight : 0);
            } else {
                textPosY = textPosY >= 0 ? textPosY : 0;
            }
            canvas.drawText(this.getResources().getString(R.string.txt_south), (float) textPosY, (float) (kompasY + textOffsetY), this.textPaint);
        }

        this.circlePaint.setStyle(Paint.Style.FILL);
        // The satellite bubbles and satelliteVisible depend on a selected satellite, an antenna,
        // or a nearest preselected satellite, together with a GPS fix; playSound reads
        // satelliteVisible on the beep thread.
        if ((app.isSatelliteSelected() || (app.antennaSelected || app.showAllPreselected && selectedIndex >= 0)) && geoMath.gpsOk) {
            satelliteVisible = true;
            if (app.balanceEnabled) {
                // The bubble's x follows sin(roll) and its y follows pitchOffset divided by
                // elevation. pitchOffset 0 keeps it on the horizontal axis, and pitchOffset equal
                // to elevation puts it at the circle's bottom edge.
                canvas.drawCircle((float) ((double) kompasX + Math.sin(Math.toRadians(orientation.roll)) * circleRadius),     // roll bubble
                        (float) ((double) kompasY + (pitchOffset == 0 ? 0 : pitchOffset / elevation) * circleRadius),
                        app.ballRadius + 6.0F * maxFont, this.circlePaint);
            }
            this.fillPaint.setStyle(Paint.Style.FILL);
            // In multi-satellite mode a bubble is drawn at each entry's relativeAzimuth; entries
            // below the horizon are red, and the color is reset after each so red does not carry
            // over to the next.
            if (app.showAllPreselected && selectedIndex >= 0) {
                for (SatelliteData satData : satellites) {
                    if (satData.elevation < 0) { this.fillPaint.setColor(Color.RED); }

                    canvas.drawCircle((float) ((double) kompasX + Math.sin(satData.relativeAzimuth) * circleRadius),     // satellite bubble
                            (float) ((double) kompasY - Math.cos(satData.relativeAzimuth) * circleRadius),
                            app.ballRadius + 6.0F * maxFont, this.fillPaint);
                    this.fillPaint.setColor(app.satelliteColor);
                }

            } else {
                // The single target bubble sits on the circle at headingRad and is red when
                // elevation is negative; headingRad 0 places it in the top ball.
                if (elevation < 0){ this.fillPaint.setColor(Color.RED); }

                canvas.drawCircle((float) ((double) kompasX + Math.sin(headingRad) * circleRadius),     // satellite bubble
                        (float) ((double) kompasY - Math.cos(headingRad) * circleRadius),
                        app.ballRadius + 6.0F * maxFont, this.fillPaint);
                this.fillPaint.setColor(app.satelliteColor);
            }
        } else {
            // With no target, the bubble is mirrored in x and its y follows sin(pitch) instead of
            // the elevation-relative offset.
            satelliteVisible = false;
            if (app.balanceEnabled) {
                canvas.drawCircle((float) ((double) kompasX - Math.sin(Math.toRadians(orientation.roll)) * circleRadius),     // roll bubble
                        (float) ((double) kompasY + Math.sin(Math.toRadians(orientation.pitch)) * circleRadius),
                        app.ballRadius + 6.0F * maxFont, this.circlePaint);
            }
        }
        return canvas;
    }

    // draw elevation indicator mode //

    public final void drawLevelDial(Canvas canvas, float maxFont, int canvasWidth, int canvasHeight, int renderX, int renderY) {
        // Draws nothing for the rotation vector sensor. Otherwise it draws a cross whose vertical
        // line moves with the alignment angle and whose horizontal line moves with how far the
        // pitch is from 90 degrees past the target elevation.
        if (app.sensorType != Sensor.TYPE_ROTATION_VECTOR) {

            // The alignment angle as a fraction of 90 degrees; headingRad 0.3927 (22.5 degrees)
            // gives 0.25, moving the vertical line a quarter of the half-width off center.
            float headingFraction = (float) (headingRad / (Math.PI / 2));
            // Elevation 30 and pitch -120 give (30+90-120)*0.5/30 = 0, centering the line; pitch
            // -110 gives 10*0.5/30, about 0.167 of the half-height below center.
            float elevationFraction = (float) ((elevation + 90 + orientation.pitch) * 0.5 / elevation);

            int dialWidthX = (int) (headingFraction * renderX);
            int dialHeightY = (int) (elevationFraction * renderY);

            ringPaint.setStrokeWidth(clampStrokeWidth(2 * maxFont));
            // The sky color and the 1*maxFont width set last are what the cross lines and center
            // ring use.
            ringPaint.setColor(app.skyColor);
            ringPaint.setStrokeWidth(clampStrokeWidth(1 * maxFont));

// draw cross v and h //
            if (Math.abs(headingRad) < Math.PI / 2) {
                // The vertical line is drawn only while the fraction lies between -1 and 1, which
                // keeps it within the view width; flipSign mirrors it for negative latitudes.
                canvas.drawLine((int)flipSign * dialWidthX + renderX, 0, (int)flipSign * dialWidthX + renderX, canvasHeight, ringPaint);
            }
            canvas.drawLine(0, dialHeightY + renderY, canvasWidth, dialHeightY + renderY, ringPaint);

// test if a satellite is selected and GPS is available //
            if ((app.isSatelliteSelected() || (app.showAllPreselected && selectedIndex >= 0)) && geoMath.gpsOk) {
                // The ring at the view center is the point where the cross lines meet when the
                // dish is on target; playSound reads satelliteVisible for the flipped beeps.
                satelliteVisible = true;

// draw cross point //
                fillPaint.setStrokeWidth(clampStrokeWidth(1 * maxFont));
                fillPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle((float) renderX, (float) renderY, app.ballRadius + 10 * maxFont, ringPaint);
            } else satelliteVisible = false;
        }
    }

    // change the solid color of the clear paint //
    public final void updateClearPaint() {
        // With a solid background, SRC mode paints the solid color over the ball interiors;
        // otherwise CLEAR mode erases them to transparent, and the mask keeps only the color's
        // alpha byte.
        if (app.solidBackground) {
            clearPaint.setColor(app.solidColor);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            clearPaint.setColor(app.solidColor & 0xff000000);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        clearPaint.setStyle(Paint.Style.FILL);
    }

    // update GPS and sensor data and refresh the display //

    public final void updateFromSensors() {
        // Clearing needsInit lets drawDial draw the north and south lines from now on.
        needsInit = false;

        // Locks the shared orientation object while copying its reference; later reads in this
        // method and in drawing use that same object.
        synchronized (app.dialPosition) {
            orientation = app.dialPosition;
        }

        geoMath = app.getLocationData();
        signal = app.getServerConfig();
        // Adds declination to the sensor azimuth so that target bearings can be compared against
        // true north.
        northOffset = MyApplication.normalizeAngle(orientation.azimuth + geoMath.declination);
        azimuthRad = Math.toRadians(orientation.azimuth);

        // Resets the text color to the compass color, undoing red, yellow or dark red left by
        // warnings in earlier frames. It also clears selectedIndex, which getAllPreselectedSats
        // alone sets again.
        if (geoMath.gpsOk && orientation.dataAvailable) {
            textPaint.setColor(app.compassColor);
            selectedIndex = -1;

            // Multi-satellite mode computes every preselected target and picks the nearest;
            // otherwise a checked single satellite or the antenna position is used.
            if (app.showAllPreselected && !app.selectedSatellites.isEmpty()) {
                getAllPreselectedSats();

            } else if (app.isSatelliteChecked(-1)) {
                satAzimuth = app.getSatelliteLongitude(app.getSelectedSatelliteIndex());
                azimuth = geoMath.bearing(satAzimuth, app.getSatelliteLatitude(app.getSelectedSatelliteIndex()));

                // For negative latitudes the bearing is turned 180 degrees while staying in the
                // ±180 range: 30 becomes -150 and -20 becomes 160.
                if (geoMath.latitude < 0) {
                    flipSign = -1;
                    azimuth = azimuth >= 0 ? azimuth - 180 : azimuth + 180;
                } else {
                    flipSign = 1;
                }
                headingRad = Math.toRadians(MyApplication.normalizeAngle(azimuth - northOffset));  // headingRad, alignment angle to the satellite in radians
                // Target elevation, skew and pitchOffset are computed here for the
                // single-satellite case and drive the level checks, the bubble y position and the
                // flip test.
                elevation = geoMath.elevation(satAzimuth, app.getSatelliteLatitude(app.getSelectedSatelliteIndex()));
                skew = geoMath.angleFromPole(satAzimuth);
                pitchOffset = orientation.pitch + elevation;
                // With elevation 30, pitch -70 gives offset -40 and ratio -1.33, which flips to
                // the level dial; pitch -60 gives -1 and does not.
                flipped = pitchOffset / elevation <= -1.1;

            } else {
                // Antenna target: bearing and distance come from the antenna coordinates, and the
                // elevation-based values are zeroed so the level checks and flip test stay
                // neutral.
                azimuth = geoMath.heading(app.getAntennaLatitude(), app.getAntennaLongitude());
                distance = geoMath.distance(app.getAntennaLatitude(), app.getAntennaLongitude());
                elevation = 0;
                skew = 0;
                pitchOffset = 0;
                flipSign = geoMath.latitude < 0 ? -1 : 1;
                headingRad = Math.toRadians(MyApplication.normalizeAngle(azimuth - northOffset));  // headingRad, alignment angle to the antenna in radians
                flipped = false;
            }

            // In test mode with file logging, the raw readings and derived angles are logged once
            // per update in a compact tagged form.
            if (app.testMode && app.logToFile) {
                AppLog.info("TheCompassView", "Rl " + roundPrecise(orientation.roll) + " Pi " + roundPrecise(orientation.pitch) + " Az " +
                        roundPrecise(orientation.azimuth) + " Ac " + orientation.accuracyState + " Mv " + roundTenth(orientation.fieldStrength) + " Ts " + orientation.timestamp +
                        " Lt " + roundPrecise(geoMath.latitude) + " Ln " + roundPrecise(geoMath.longitude) + " Ac " + roundTenth(geoMath.accuracy) +
                        " De " + roundPrecise(geoMath.declination) + " Tn " + roundPrecise(northOffset) + " Sp " + roundPrecise(satAzimuth) +
                        " Sn " + roundPrecise(azimuth) + " Sd " + roundPrecise(Math.toDegrees(headingRad)) + " Se " + roundPrecise(elevation) +
                        " Pa " + roundPrecise(pitchOffset) + " Pr " + app.showAllPreselected + " Ns " + app.selectedSatellites.size() + " Cw " + calibrationCount);
            }
        }

        if (app.audioOn && soundEnabled) {
            // Beep logic runs on a new thread per update so that media calls stay off the caller's
            // thread; exceptions are logged inside the thread.
            new Thread() {
                @Override
                public final void run() {
                    try {
                        playSound(TheCompassView.this);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex, "playSound ", ex, "TheCompassView");
                    }
                }
            }.start();
        }
        // Schedules onDraw so the dial reflects the values computed above.
        invalidate();
    }

    /**
     * Truncates toward zero to one decimal through an int cast: 12.37 gives 12.3 and -12.37 gives
     * -12.3.
     */
    public static double roundTenth(double value) {
        return (double) ((int) (value * 10)) / 10;
    }

    /**
     * Truncates toward zero to five decimals. Because the int cast saturates, values above about
     * 21474.83647 in magnitude come out clamped at that figure.
     */
    public static double roundPrecise(double value) {
        return (double) ((int) (value * 100000)) / 100000;
    }

    // draws distance and elevation //

    public final void drawDistanceInfo(Canvas canvas, int x1, int y1_n, int y2_n, int height) {
        // Distance goes on the third row from the bottom and elevation on the second, with values
        // in column x1.
        drawLabel(canvas, context.getString(R.string.txt_distance), 0, height - y2_n, textPaint);
        drawLabel(canvas, String.valueOf(roundTenth(distance)), x1, height - y2_n, textPaint);
        drawLabel(canvas, context.getString(R.string.txt_elv), 0, height - y1_n, textPaint);
        drawLabel(canvas, String.valueOf(roundTenth(elevation)), x1, height - y1_n, textPaint);
    }

    // draws the satellite skew angle and elevation //

    public final void drawSkewInfo(Canvas canvas, int x1, int y1_n, int y2_n, int height) {
        // Same layout as the distance info, with skew on the third row instead of distance.
        drawLabel(canvas, context.getString(R.string.txt_skew), 0, height - y2_n, textPaint);
        drawLabel(canvas, String.valueOf(roundTenth(skew)), x1, height - y2_n, textPaint);
        drawLabel(canvas, context.getString(R.string.txt_elv), 0, height - y1_n, textPaint);
        drawLabel(canvas, String.valueOf(roundTenth(elevation)), x1, height - y1_n, textPaint);
    }

    // preStore all selected satellites and preCalculate variables for quickly switching later //

    private void getAllPreselectedSats() {
        // Rebuilds the target list on each call. Checked indices get satellite bearing, elevation,
        // skew and flip values; other indices get antenna-style bearing and distance from the
        // visible-satellite coordinates.
        satellites = new ArrayList<>();
        Integer[] satIndices = app.getCheckedIndices();
        // Starts the nearest-angle search at a full turn so that the first entry below it becomes
        // the initial pick.
        double closestAngle = Math.PI * 2; // full circle in radians

        for (int i = 0; i < satIndices.length; i++) {
            currentSatellite = new SatelliteData();
            currentSatellite.index = satIndices[i]; // satellite index
            if (app.isSatelliteChecked(currentSatellite.index)) { // direction and elevation to the satellite //
                currentSatellite.satLongitude = app.getSatelliteLongitude(currentSatellite.index);
                // Same bearing, southern-hemisphere turn and flip test as the single-satellite
                // path in updateFromSensors, stored per entry.
                currentSatellite.azimuth = geoMath.bearing(currentSatellite.satLongitude, app.getSatelliteLatitude(currentSatellite.index));
                if (geoMath.latitude < 0) {
                    currentSatellite.flipSign = -1;
                    currentSatellite.azimuth = currentSatellite.azimuth >= 0 ? currentSatellite.azimuth - 180 : currentSatellite.azimuth + 180;
                } else {
                    currentSatellite.flipSign = 1;
                }
                currentSatellite.distance = 0;
                currentSatellite.relativeAzimuth = Math.toRadians(MyApplication.normalizeAngle(currentSatellite.azimuth - northOffset));  // headingRad, alignment angle to the satellite in radians
                currentSatellite.elevation = geoMath.elevation(currentSatellite.satLongitude, app.getSatelliteLatitude(currentSatellite.index));
                currentSatellite.skew = geoMath.angleFromPole(currentSatellite.satLongitude);
                currentSatellite.pitchOffset = orientation.pitch + currentSatellite.elevation;
                currentSatellite.flipped = currentSatellite.pitchOffset / currentSatellite.elevation <= -1.1;
            } else { // find the direction to the antenna //
                currentSatellite.satLongitude = 0;
                currentSatellite.azimuth = geoMath.heading(app.getVisibleSatelliteLatitude(currentSatellite.index), app.getVisibleSatelliteLongitude(currentSatellite.index));
                currentSatellite.distance = geoMath.distance(app.getVisibleSatelliteLatitude(currentSatellite.index), app.getVisibleSatelliteLongitude(currentSatellite.index));
                currentSatellite.flipSign = geoMath.latitude < 0 ? -1 : 1;
                currentSatellite.relativeAzimuth = Math.toRadians(MyApplication.normalizeAngle(currentSatellite.azimuth - northOffset));  // alignment angle to the antenna in radians
                currentSatellite.elevation = 0;
                currentSatellite.skew = 0;
                currentSatellite.flipped = false;
            }
            // The strict less-than keeps the earlier entry when two angles tie.
            if (Math.abs(currentSatellite.relativeAzimuth) < closestAngle) { // test if the angle is less that the current smallest one //
                selectedIndex = i;
                closestAngle = Math.abs(currentSatellite.relativeAzimuth);
            }
            satellites.add(currentSatellite); // preStore the satellite with the calculated values //
        }
        // overWrite all motion depending class variables with the values of the closest satellite //
        currentSatellite = satellites.get(selectedIndex);
        satAzimuth = currentSatellite.satLongitude;
        elevation = currentSatellite.elevation;
        headingRad = currentSatellite.relativeAzimuth;
        azimuth = currentSatellite.azimuth;
        pitchOffset = currentSatellite.pitchOffset;
        skew = currentSatellite.skew;
        flipSign = currentSatellite.flipSign;
        flipped = currentSatellite.flipped;
        distance = currentSatellite.distance;
    }

    // ==========================================
    // BEEPS
    // ==========================================

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // When a beep finishes, maxSilentTicks is raised to silentTicks if that is larger; it is
        // never lowered, so the beep gap only lengthens over time.
        if (silentTicks > maxSilentTicks) {
            maxSilentTicks = silentTicks;
        }
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Resets the failed player and returns false, which per the MediaPlayer contract leads to
        // the completion callback being called.
        mediaPlayer.reset();
        return false;
    }

    // Play sound based on alignment conditions and without overlapping beeps //

    public static void playSound(TheCompassView compass) {
        // Plays a beep only when none of the three players is busy; otherwise the call counts as
        // silent. When level and aligned it plays the high tone, when aligned but not level the
        // mid tone, and when unaligned it plays the mid or low tone only when beepCounter is 0.
        if (compass.app.audioOn && compass.soundEnabled) {

            if (!compass.lowTonePlayer.isPlaying() && !compass.midTonePlayer.isPlaying() && !compass.highTonePlayer.isPlaying()) {

                if (!compass.flipped) {
                    // Level means both pitchOffset and roll are within 2.9 degrees.
                    if (Math.abs(compass.pitchOffset) < 2.9 && Math.abs(compass.orientation.roll) < 2.9) {
                        if (compass.satelliteVisible && Math.abs(compass.headingRad) < compass.alignTolerance) {
                            compass.highTonePlayer.start();
                            compass.beepCounter = 0;
                            compass.silentTicks = 0;
                        } else if (compass.beepCounter == 0) {
                            compass.midTonePlayer.start();
                            compass.beepCounter = 0;
                            compass.silentTicks = 0;
                        }
                    } else {
                        if (compass.satelliteVisible && Math.abs(compass.headingRad) < compass.alignTolerance) {
                            compass.midTonePlayer.start();
                            compass.beepCounter = 0;
                            compass.silentTicks = 0;
                        } else if (compass.beepCounter == 0) {
                            compass.lowTonePlayer.start();
                            compass.beepCounter = 0;
                            compass.silentTicks = 0;
                        }
                    }
                } else {
                    // In flipped mode the aligned check is whether 90 + elevation + pitch is
                    // within 2.9, as with elevation 30 and pitch -120. Otherwise the low tone
                    // plays on the spaced schedule.
                    if (compass.satelliteVisible && Math.abs(90.0 + compass.elevation + compass.orientation.pitch) < 2.9 &&
                            Math.abs(compass.headingRad) < compass.alignTolerance) {
                        compass.highTonePlayer.start();
                        compass.beepCounter = 0;
                        compass.silentTicks = 0;
                    } else if (compass.beepCounter == 0) {
                        compass.lowTonePlayer.start();
                        compass.beepCounter = 0;
                        compass.silentTicks = 0;
                    }
                }
                // Spacing rule: once beepCounter passes 10*|headingRad| + maxSilentTicks, it is
                // set to -1 so the increment below makes it 0 and the next idle call beeps. With
                // headingRad 0.5 and maxSilentTicks 2 the threshold is 7, so a larger misalignment
                // gives slower beeps.
                if (compass.beepCounter > 10 * Math.abs(compass.headingRad) + compass.maxSilentTicks) {
                    compass.beepCounter = -1;
                }
            } else {
                compass.silentTicks++;
            }
            // Runs after every call while sound is on, including calls that found a player busy,
            // so time spent playing also counts toward the spacing.
            compass.beepCounter++;
        }
    }

}
