/*
 * Draws a satellite-dish pointing display and plays tones as the device lines up with a satellite.
 * updateBearing pulls orientation and GPS data from the application object. It computes the
 * satellite bearing, elevation and azimuth and the offset between bearing and heading, picks a
 * tone, then invalidates the view. onDraw then calls drawCompass, which reads the same angle
 * fields to render either the normal compass or the inverted crosshair mode. The media players are
 * created in initialize, are never recreated, and are freed only by releasePlayers.
 */
package mellalor.com.satellitedirector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;

public class TheCompassView extends View  
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    // Sensor updates
    private Orientation orientation = new Orientation();
    /**
     * Set from app.getGpsData in initialize, so drawCompass has data before the first
     * updateBearing, and refreshed on every update.
     */
    private TargetLocation target = new TargetLocation();

    // Calculated angles
    private double satelliteElevation = 0.0;
    /**
     * Radians, from the satellite bearing minus the declination-corrected heading passed through
     * MyApplication.wrapDegrees. Its sign picks the turn-arrow side, and its size is compared with
     * alignToleranceRadians.
     */
    private double bearingOffset = 0.0;
    /**
     * Degrees: magnetic azimuth plus GPS declination. Only used to form bearingOffset.
     */
    private double headingSum = 0.0;
    /**
     * Raw azimuth in radians without declination; it steers the needle line from the centre.
     */
    private double headingRadians = 0.0;
    /**
     * Satellite elevation plus pitch, in degrees. It is zero when the device's pitch exactly
     * cancels the elevation, which centres the bubble vertically.
     */
    private double elevationWithRoll = 0.0;
    private double longitude = 0.0;
    private double satelliteAzimuth = 0.0;
    private double satelliteBearing = 0.0;
    /**
     * -1 south of the equator and +1 otherwise; in inverted mode it mirrors the x offset of the
     * vertical line.
     */
    private double direction = 1.0;

    // Paints
    private Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint headingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /**
     * Settings icon drawn at the top-right corner on every full draw.
     */
    Bitmap icon;

    /**
     * Set by updateBearing when elevationWithRoll / satelliteElevation <= -1.1; it switches both
     * drawing and tone choice.
     */
    boolean inverted;
    /**
     * When true, the next drawCompass only draws one rectangle with markerPaint, then takes the
     * isHighestSat argument.
     */
    boolean needsClear = false;
    /**
     * True until the first updateBearing, so the heading line is not drawn from default angles.
     */
    boolean needleHidden;
    
    private MyApplication app;

    // Align tolerance
    private final double alignTolerance = 2.9; // degrees
    private final double alignToleranceRadians = Math.toRadians(alignTolerance);

    // Sound players
    private MediaPlayer lowTonePlayer = null;
    private MediaPlayer midTonePlayer = null;
    private MediaPlayer highTonePlayer = null;
    /**
     * beepTimer counts audio-enabled updates since the last tone start and gates the low and mid
     * tones. playingCounter counts updates seen while a tone is still playing. beepLimit is raised
     * in onCompletion.
     */
    private int beepTimer = 0;
    private int playingCounter = 0;
    private int beepLimit = 2;
    /**
     * Set true only when all three tone players were created.
     */
    private boolean soundsReady = false;

    // Constants
    final double twoPi = 2.0 * Math.PI;
    final double halfPi = Math.PI / 2.0;
    final double degreesPerRadian = 180/Math.PI;
    private final double halfCircle = 180.0;
    /**
     * 4 * atan(1) is pi, so radToDeg is 180/pi and degToRad is pi/180, as used in the look-angle
     * formulas.
     */
    private final double radToDeg = halfCircle / (4.0 * Math.atan(1.0));
    private final double degToRad = 4.0 * Math.atan(1.0) / halfCircle;
    private final double earthRadiusKm = 6378.137;
    /**
     * Divided into earth radius plus altitude in the elevation formula.
     */
    private final double geoOrbitRadiusKm = 42164.57;
    final double radiansPerDegree = 0.017453292519943295;

    public TheCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        app = (MyApplication) context.getApplicationContext();
        initialize(context);
    }

    public TheCompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        app = (MyApplication) context.getApplicationContext();
        initialize(context);
    }

    /**
     * Truncates toward zero through the int cast rather than rounding: 12.38 gives 12.3, and
     * -12.38 gives -12.3.
     */
    private static double roundToTenth(double value) {
        return ((int) (value * 10.0)) / 10.0;
    }

    /**
     * Returns the stroke width, at least the app's minimum line width.
     */
    private float clampStrokeWidth(float width) {
        // Used for every stroke width, so a larger app line width overrides the sizes asked for
        // here.
        return Math.max(width, app.getLineWidth());
    }

    // -------------------------------------------------------------------------
    // Initialization
    // -------------------------------------------------------------------------
    
    /**
     * Initialize paint objects and audio players
     */
    private void initialize(Context context) {
        // Locale is applied before anything else; paints get base styles here, and colours are set
        // per draw.
        app.applyLocale();
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(clampStrokeWidth(1.0f));
        
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(clampStrokeWidth(2.0f));
        textPaint.setColor(Color.RED);
        
        headingPaint.setStyle(Paint.Style.STROKE);
        headingPaint.setStrokeWidth(clampStrokeWidth(1.0f));
        
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStrokeWidth(clampStrokeWidth(2.0f));
        
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(clampStrokeWidth(2.0f));
        
        scalePaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.FILL);
        
        needleHidden = true;
        target = app.getGpsData();
        
        // Initialize audio
        try {
            lowTonePlayer = MediaPlayer.create(context, R.raw.hz500);
            if (lowTonePlayer != null) {
                lowTonePlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                lowTonePlayer.setOnErrorListener(this);
                lowTonePlayer.setOnCompletionListener(this);
            }
        } catch (Exception ex) {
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
            highTonePlayer = null;
        }
        
        // Determine sound availability
        if (lowTonePlayer == null || midTonePlayer == null || highTonePlayer == null) {
            if (lowTonePlayer != null || midTonePlayer != null || highTonePlayer != null) {
                if (lowTonePlayer == null) {
                    lowTonePlayer = (midTonePlayer != null) ? midTonePlayer : highTonePlayer;
                }
                if (midTonePlayer == null) {
                    midTonePlayer = (highTonePlayer != null) ? highTonePlayer : lowTonePlayer;
                }
                if (highTonePlayer == null) {
                    highTonePlayer = (midTonePlayer != null) ? midTonePlayer : lowTonePlayer;
                }
                if (lowTonePlayer == null || midTonePlayer == null || highTonePlayer == null) {
                    soundsReady = false;
                }
            } else {
                soundsReady = false;
            }
        } else {
            soundsReady = true;
        }
        
        icon = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_preferences);
    }

    // -------------------------------------------------------------------------
    // Drawing
    // -------------------------------------------------------------------------
    
    /**
     * Draws the compass display
     */
    public final synchronized Canvas drawCompass(Canvas canvas, int mw, int mh, 
            boolean isHighestSat, boolean violationFlag) {

        // Text grows with height and is never below 12 px; with mh=800, textSize=24,
        // textOffset1=28 and textOffset2=55. boldness uses integer division: 720x1280 gives
        // min(3,3)=3, and anything under 240 wide gives 1.
        int textSize = Math.max(12, (12 * mh / 400));
        int textOffset1 = textSize + 1 + 3;
        int textOffset2 = textOffset1 + textSize + 3;
        float boldness = (float) Math.max(1, Math.min(mw / 240, mh / 400));
        int labelOffset = 6 * textSize;
        int cx = mw / 2;
        int cy = mh / 2;

        // Radius of the compass circle: 95% of the smaller half-dimension, so the circle always
        // fits.
        double maxDim;
        if (cx > cy) {
            maxDim = cy * 0.95;
        } else {
            maxDim = cx * 0.95;
        }

        // Sizes, colours and widths are reset every draw because the branches below change the
        // shared paints' styles and widths.
        textPaint.setTextSize((float) textSize);
        headingPaint.setTextSize((float) textSize);
        crossPaint.setColor(app.getCompassColor());
        headingPaint.setColor(app.getStarColor());
        ringPaint.setColor(app.getStarColor());
        markerPaint.setColor(app.getCompassColor());
        crossPaint.setStrokeWidth(clampStrokeWidth(1.0f));
        textPaint.setStrokeWidth(clampStrokeWidth(2.0f));
        headingPaint.setStrokeWidth(clampStrokeWidth(1.0f));
        ringPaint.setStrokeWidth(clampStrokeWidth(2.0f));
        markerPaint.setStrokeWidth(clampStrokeWidth(2.0f));

        if (needsClear) {
            canvas.drawRect(0, 0, mw, mh, markerPaint);
            needsClear = isHighestSat;
        } else {

            if (inverted) {
                // Inverted mode
                float azimuthFraction = (float) (bearingOffset / halfPi);
                float elevationFraction = (float) (0.5 * (satelliteElevation + 90.0 + orientation.pitch) / satelliteElevation);
                int xOffset = (int) (azimuthFraction * cx);
                int yOffset = (int) (elevationFraction * cy);

                headingPaint.setStrokeWidth(clampStrokeWidth(boldness * 2));
                headingPaint.setColor(app.getSkyColor());
                headingPaint.setStrokeWidth(clampStrokeWidth(boldness * 1));

                // The vertical line is only drawn while the satellite is within 90° of the
                // heading.
                if (Math.abs(bearingOffset) < halfPi) {
                    canvas.drawLine((int) direction * xOffset + cx, 0, xOffset * (int) direction + cx, mh, headingPaint);
                }
                canvas.drawLine(0, cy + yOffset, getWidth(), cy + yOffset, headingPaint);

                // Filled centre disc, shown only with a selected satellite and a GPS fix.
                if (app.isSatSelected() && target.hasFix) {
                    ringPaint.setStrokeWidth(clampStrokeWidth(boldness * 1));
                    ringPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, 10 * boldness + app.getBallRadius(), ringPaint);
                }
            } else {
                // Normal compass mode
                Path needlePath = new Path();
                needlePath.moveTo(0, -25 * boldness);
                needlePath.lineTo(5 * boldness, 0);
                needlePath.lineTo(-5 * boldness, 0);
                needlePath.close();

                markerPaint.setStrokeWidth(clampStrokeWidth(boldness * 1));
                markerPaint.setStyle(Paint.Style.STROKE);
                headingPaint.setStrokeWidth(clampStrokeWidth(boldness * 2));

                canvas.drawCircle(cx, cy, (float) maxDim, markerPaint);
                canvas.drawLine(cx, 0, cx, mh, headingPaint);
                canvas.drawLine(0, cy, mw, cy, crossPaint);
                // Centre ring for the tilt bubble. With violationFlag, a CLEAR circle 1*boldness
                // smaller punches out its middle, leaving a hollow ring.
                if (!app.isBalance()) {
                    canvas.drawCircle(cx, cy, 10 * boldness + app.getBallRadius(), markerPaint);
                    if (violationFlag) {
                        canvas.drawCircle(cx, cy, 9 * boldness + app.getBallRadius(), clearPaint);
                    }
                }

                headingPaint.setStyle(Paint.Style.FILL);
                needlePath.offset(cx, 25 * boldness);
                canvas.drawPath(needlePath, headingPaint);

                // Turn hints need a fix, a compass and a selected satellite. Outside tolerance, a
                // positive offset draws a right-pointing arrow and a negative one a left-pointing
                // arrow; inside tolerance, the align text is shown.
                if (target.hasFix && orientation.hasCompass && app.isSatSelected()) {
                    if (Math.abs(bearingOffset) > alignToleranceRadians) {
                        float arrowOffset = 40 * boldness;
                        if (bearingOffset > 0.0) {
                            Path arrow = new Path();
                            arrow.moveTo(25 * boldness, 0);
                            arrow.lineTo(0, 5 * boldness);
                            arrow.lineTo(0, -5 * boldness);
                            arrow.close();
                            arrow.offset(cx + arrowOffset, arrowOffset);
                            canvas.drawPath(arrow, headingPaint);
                            canvas.drawLine(cx + 20, arrowOffset, cx + arrowOffset, arrowOffset, headingPaint);
                            canvas.drawText(app.getTurn(), cx + arrowOffset, 65 * boldness, textPaint);
                        } else {
                            Path arrow = new Path();
                            arrow.moveTo(-25 * boldness, 0);
                            arrow.lineTo(0, 5 * boldness);
                            arrow.lineTo(0, -5 * boldness);
                            arrow.close();
                            arrow.offset(cx - arrowOffset, arrowOffset);
                            canvas.drawPath(arrow, headingPaint);
                            canvas.drawLine(cx - arrowOffset, arrowOffset, cx - 20, arrowOffset, headingPaint);
                            canvas.drawText(app.getTurn(), cx - arrowOffset - 25 * boldness, 65 * boldness, textPaint);
                        }
                    } else {
                        canvas.drawText(app.getAlign(), cx - 75 * boldness, 50 * boldness, textPaint);
                    }
                }

                headingPaint.setStyle(Paint.Style.STROKE);
                headingPaint.setStrokeWidth(clampStrokeWidth(boldness * 1));
                ringPaint.setStrokeWidth(clampStrokeWidth(boldness * 1));
                ringPaint.setStyle(Paint.Style.STROKE);
                // Target ring at the top of the circle: the satellite marker below lands at (cx,
                // cy - maxDim) exactly when bearingOffset is 0.
                canvas.drawCircle(cx, (float) (cy - maxDim), 10 * boldness + app.getBallRadius(), ringPaint);
                if (violationFlag) {
                    canvas.drawCircle(cx, (float) (cy - maxDim), 9 * boldness + app.getBallRadius(), clearPaint);
                }

                // With |roll| over 90 the device is flipped, so the x term is negated to mirror
                // the heading line.
                if (!needleHidden) {
                    if (Math.abs(orientation.roll) > 90) {
                        canvas.drawLine(cx, cy,
                                (float) (cx - Math.sin(-headingRadians) * maxDim),
                                (float) (cy - Math.cos(-headingRadians) * maxDim),
                                crossPaint);
                    } else {
                        canvas.drawLine(cx, cy,
                                (float) (cx + Math.sin(-headingRadians) * maxDim),
                                (float) (cy - Math.cos(-headingRadians) * maxDim),
                                crossPaint);
                    }
                }

                // The bubble y uses elevationWithRoll / satelliteElevation. When pitch equals
                // -elevation, the ratio is 0 and the bubble sits at cy; when pitch is 0, it is 1
                // and the bubble sits on the circle's bottom edge.
                markerPaint.setStyle(Paint.Style.FILL);
                if (app.isSatSelected() && target.hasFix) {
                    if (!app.isBalance()) {
                        canvas.drawCircle(
                                (float) (cx + Math.sin(Math.toRadians(orientation.roll)) * maxDim),
                                (float) (cy + elevationWithRoll / satelliteElevation * maxDim),
                                6 * boldness + app.getBallRadius(), markerPaint);
                    }
                    ringPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(
                            (float) (cx + Math.sin(bearingOffset) * maxDim),
                            (float) (cy - Math.cos(bearingOffset) * maxDim),
                            6 * boldness + app.getBallRadius(), ringPaint);
                } else {
                    // Without a satellite, the bubble follows plain roll and pitch sines, with x
                    // negated relative to the branch above.
                    if (!app.isBalance()) {
                        canvas.drawCircle(
                                (float) (cx - FloatMath.sin((float) Math.toRadians(orientation.roll)) * maxDim),
                                (float) (cy + FloatMath.sin((float) Math.toRadians(orientation.pitch)) * maxDim),
                                6 * boldness + app.getBallRadius(), markerPaint);
                    }
                }
            }

            // Status text
            if (!target.hasFix) {
                textPaint.setColor(Color.RED);
                canvas.drawText(app.getNoGps(), 0, textSize + 3, textPaint);
            } else if (!orientation.hasCompass) {
                textPaint.setColor(Color.RED);
                canvas.drawText(app.getNoCompass(), 0, textSize + 3, textPaint);
            } else {
                if (!app.isSatSelected()) {
                    textPaint.setColor(Color.RED);
                    canvas.drawText(app.getNoSatSel(), 0, textSize + 3, textPaint);
                } else {
                    // Grouped as (accuracy is neither 0 nor 1) or SDK <= 13. Accuracy 0 or 1 on a
                    // newer SDK draws the label in red.
                    if ((orientation.accuracy != 0) && (orientation.accuracy != 1) || (Build.VERSION.SDK_INT <= 13)) {
                        headingPaint.setStyle(Paint.Style.FILL);
                        canvas.drawText(app.getSatelliteLabel(), 0, textSize + 3, headingPaint);
                        headingPaint.setStyle(Paint.Style.STROKE);
                    } else {
                        textPaint.setColor(Color.RED);
                        canvas.drawText(app.getSatelliteLabel(), 0, textSize + 3, textPaint);
                    }
                }
            }

            // Magnetic field strength meter
            if (app.isMagnetometerOn()) {
                scalePaint.setStrokeWidth(clampStrokeWidth(boldness * 4));
                // Clamped at 200. Above 30 and below 55.5 is green, anything else below 59
                // (including 30 and under) is yellow, and 59 or more is red.
                double meterValue = Math.min(orientation.fieldStrength, 200.0);
                if ((meterValue > 30.000) && (meterValue < 55.5)) {
                    scalePaint.setColor(Color.GREEN);
                } else if (meterValue < 59.0) {
                    scalePaint.setColor(Color.YELLOW);
                } else {
                    scalePaint.setColor(Color.RED);
                }
                int meterY = (int) (mh - textOffset2 - boldness * 4 - textSize);
                // Half-length scales with the value: 100 gives mw/4, so the centred bar spans half
                // the width.
                int meterHalf = (int) (meterValue * (0.5 * mw) / 200.0);
                canvas.drawLine(cx - meterHalf, meterY, meterHalf + cx, meterY, scalePaint);
            }

            // Three bottom rows: labels at x=0 and values at labelOffset on the left, and the same
            // layout from cx+2 on the right.
            canvas.drawText(app.getSkew(), 0, mh - textOffset2, textPaint);
            canvas.drawText(app.getElevation(), 0, mh - textOffset1, textPaint);
            canvas.drawText(app.getAzimuth(), 0, mh - 1, textPaint);

            canvas.drawText(String.valueOf(roundToTenth(satelliteAzimuth)), labelOffset, mh - textOffset2, textPaint);
            canvas.drawText(String.valueOf(roundToTenth(satelliteElevation)), labelOffset, mh - textOffset1, textPaint);
            // Negative bearings are shown on a 0–360 scale: -20 becomes 340.
            if (satelliteBearing < 0) {
                canvas.drawText(String.valueOf(roundToTenth(360.0 + satelliteBearing)), labelOffset, mh - 1, textPaint);
            } else {
                canvas.drawText(String.valueOf(roundToTenth(satelliteBearing)), labelOffset, mh - 1, textPaint);
            }

            canvas.drawText(app.getRoll(), cx + 2, mh - textOffset2, textPaint);
            canvas.drawText(app.getPitch(), cx + 2, mh - textOffset1, textPaint);
            canvas.drawText(app.getMagNorth(), cx + 2, mh - 1, textPaint);

            canvas.drawText(String.valueOf(roundToTenth(orientation.roll)), cx + labelOffset + 2, mh - textOffset2, textPaint);
            canvas.drawText(String.valueOf(roundToTenth(orientation.pitch)), cx + labelOffset + 2, mh - textOffset1, textPaint);

            if (orientation.azimuth < 0) {
                canvas.drawText(String.valueOf(roundToTenth(360.0 + orientation.azimuth)), cx + labelOffset + 2, mh - 1, textPaint);
            } else {
                canvas.drawText(String.valueOf(roundToTenth(orientation.azimuth)), cx + labelOffset + 2, mh - 1, textPaint);
            }
            canvas.drawBitmap(icon, mw - icon.getWidth(), 0, textPaint);
            // onDraw passes false here, so needsClear stays false on normal redraws.
            needsClear = isHighestSat;
        }

        return canvas;
    }

    // -------------------------------------------------------------------------
    // Player management
    // -------------------------------------------------------------------------
    
    /**
     * Releases all media players and sets references to null
     */
    public final void releasePlayers() {
        // Exceptions from release are swallowed so that cleanup continues.
        try {
            if (lowTonePlayer != null) { lowTonePlayer.release(); lowTonePlayer = null; }
            if (midTonePlayer != null) { midTonePlayer.release(); midTonePlayer = null; }
            if (highTonePlayer != null) { highTonePlayer.release(); highTonePlayer = null; }
        } catch (Exception ex) {
            // Ignore cleanup errors
        }
    }

    // -------------------------------------------------------------------------
    // Update
    // -------------------------------------------------------------------------
    
    /**
     * Updates shown angles and values
     */
    public final void updateBearing() {
        // Order matters: fresh data is read, angles are computed only with a fix and compass, tone
        // logic runs, and invalidate triggers onDraw.
        needleHidden = false;
        orientation = app.getOrientationData();
        target = app.getGpsData();

        if ((target.hasFix) && orientation.hasCompass) {
            textPaint.setColor(app.getCompassColor());
            headingSum = MyApplication.wrapDegrees(orientation.azimuth + target.declination);
            headingRadians = Math.toRadians(orientation.azimuth);

            // The app's value for the selected satellite, used below as the satellite longitude.
            longitude = app.getSatAzimuth(app.getSatIndex());

            // Bearing in degrees is atan(tan(dLon)/sin(lat)) + 180, folded into (-180, 180]. For
            // target longitude 10, value 19.2 and latitude 50, this gives atan(-0.162/0.766) =
            // -11.9, plus 180 is 168.1.
            final double longitudeRadians = (double) (radToDeg * Math.atan(Math.tan(
                    degToRad * (target.longitude - longitude)) / Math.sin(degToRad * (target.latitude))));
            satelliteBearing = longitudeRadians + (halfCircle);
            if (satelliteBearing > halfCircle) {
                satelliteBearing = satelliteBearing - 360.0;
            }

            // South of the equator, the bearing is shifted by 180° while staying within ±180.
            if (target.latitude < 0.0) {
                direction = -1.0;
                if (satelliteBearing >= 0) {
                    satelliteBearing = satelliteBearing - 180.;
                } else {
                    satelliteBearing = 180. + satelliteBearing;
                }
            } else {
                direction = 1.0;
            }

            bearingOffset = Math.toRadians(MyApplication.wrapDegrees(satelliteBearing - headingSum));

            // bc is the smallest longitude separation across the ±180 seam: for 170 and -170, ac
            // is min(20, 700) = 20 and bc is min(340, 20) = 20.
            final double ac = Math.min(Math.abs(target.longitude - longitude - 360.0),
                    Math.abs(longitude - target.longitude - 360.0));
            final double bc = Math.min(Math.abs(target.longitude - longitude), ac);
            // Altitude is divided by 1000 and added to the earth radius in km. With bc=0, latitude
            // 0 and altitude 0, the numerator is 1 - 6378.137/42164.57 ≈ 0.849 and the denominator
            // is 0, so atan gives 90°.
            final double cosTerm = (Math.cos(degToRad * bc) * Math.cos(degToRad * target.latitude))
                    - (earthRadiusKm + (target.altitude / 1000.0)) / geoOrbitRadiusKm;
            final double sinAbsSquared = Math.sin(degToRad * bc) * Math.sin(degToRad * bc);
            final double radians2 = Math.cos(degToRad * bc) * Math.cos(bc * degToRad)
                    * Math.sin(target.latitude * degToRad) * Math.sin(target.latitude * degToRad);

            final double elevationRadians = Math.atan(cosTerm / Math.sqrt(sinAbsSquared + radians2));
            satelliteElevation = (radToDeg * elevationRadians);

            // Degrees: -atan(sin(satellite value - longitude) / tan(latitude)). It is only
            // displayed.
            satelliteAzimuth = -(degreesPerRadian * Math.atan(Math.sin(longitude * radiansPerDegree
                    - target.longitude * radiansPerDegree) / Math.tan(target.latitude * radiansPerDegree)));

            elevationWithRoll = satelliteElevation + orientation.pitch;
            // Positive elevation needs pitch <= -2.1 × elevation; with elevation 30, pitch -63
            // gives (30-63)/30 = -1.1, which is inverted.
            if (elevationWithRoll / satelliteElevation <= -1.1) {
                inverted = true;
            } else {
                inverted = false;
            }
        }

        // Audio feedback
        if (app.isAudioOn() && soundsReady) {
            // A new tone starts only after the current one ends; meanwhile playingCounter counts
            // updates.
            boolean anyPlaying = lowTonePlayer.isPlaying() || midTonePlayer.isPlaying() || highTonePlayer.isPlaying();
            if (!anyPlaying) {
                // High tone plays when pointing is within tolerance. Otherwise low or mid tones
                // play only when beepTimer is 0, which spaces repeats.
                if (inverted) {
                    if (app.isSatSelected() && (Math.abs(satelliteElevation + 90.0 + orientation.pitch) < alignTolerance)
                            && (Math.abs(bearingOffset) < alignToleranceRadians)) {
                        highTonePlayer.start();
                        beepTimer = 0; playingCounter = 0;
                    } else if (beepTimer == 0) {
                        lowTonePlayer.start();
                        beepTimer = 0; playingCounter = 0;
                    }
                } else {
                    if ((Math.abs(elevationWithRoll) < alignTolerance) && (Math.abs(orientation.roll) < alignTolerance)) {
                        if (app.isSatSelected() && (Math.abs(bearingOffset) < alignToleranceRadians)) { 
                            highTonePlayer.start();
                            beepTimer = 0; playingCounter = 0;
                        } else if (beepTimer == 0) {
                            midTonePlayer.start();
                            beepTimer = 0; playingCounter = 0;
                        }
                    } else if (app.isSatSelected() && (Math.abs(bearingOffset) < alignToleranceRadians)) {
                        midTonePlayer.start();
                        beepTimer = 0; playingCounter = 0;
                    } else if (beepTimer == 0) {
                        lowTonePlayer.start();
                        beepTimer = 0; playingCounter = 0;
                    }
                }
                // The gap grows with misalignment: with beepLimit 2 and an offset of 0.3 rad, the
                // timer must exceed 5. It then becomes -1, and the increment below makes it 0 for
                // the next start.
                if (beepTimer > (beepLimit + (Math.abs(bearingOffset) * 10.0))) {
                    beepTimer = -1;
                }
            } else {
                playingCounter++;
            }
            beepTimer++;
        }
        invalidate();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // beepLimit only grows, to the longest play length seen in updates, so the gap between
        // repeats at least covers a tone.
        if (playingCounter > beepLimit) {
            beepLimit = playingCounter;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Always passes isHighestSat=false and violationFlag=true, so the rings are drawn hollow.
        drawCompass(canvas, this.getMeasuredWidth(), this.getMeasuredHeight(), false, true);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // The failed player is reset to idle; returning false leaves the error unhandled.
        player.reset();
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered size whatever the spec mode, so the view fills the space it is given.
        int myWidth = MeasureSpec.getSize(widthMeasureSpec);
        int myHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(myWidth, myHeight);
    }
}
