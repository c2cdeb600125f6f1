/*
 * Holds the app's process-wide state as an Android Application subclass: the settings read from
 * shared preferences in onCreate and written back by saveSettings, a satellite list kept as five
 * parallel lists, and the selection state over that list. It also runs the compass pipeline.
 * handleSensorEvent stores raw sensor values and tracks accelerometer sign flips,
 * updateOrientation turns them into angles for the sensor chosen in sensorType, and updateAngles
 * smooths those angles and publishes them into dialPosition. The static instance is set in
 * onCreate and cleared by onTerminate and shutdown.
 */
package mellalor.com.satellitedirector.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import app.satellite.AppLog;
import app.satellite.DeclinationHolder;
import app.satellite.DialPosition;
import app.satellite.LongitudeDismissListener;
import app.satellite.ReceiverSettings;
import app.satellite.TtsLocaleLoader;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.layout.TheSetupView;

/**
 * Nearly every field is public, so outside code can change it without the bounds checks and lock
 * use that the methods here apply.
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate; onTerminate and shutdown set it back to null.
	 */
	public static MyApplication instance = null;
	public boolean testMode = false;
	public DecimalFormatSymbols formatSymbols;
	public DecimalFormat preciseFormat, twoDecimalFormat, oneDecimalFormat, coordinateFormat;
	/**
	 * The blocks in setLocation and setAccuracy lock this holder, so a reader that also locks it
	 * sees the coordinates of a single update together.
	 */
	public final DeclinationHolder locationData = new DeclinationHolder();
	/**
	 * A snapshot rebuilt on each getCheckedIndices call; getSelectedPresetIndex searches whichever
	 * snapshot was built last.
	 */
	public Integer[] selectedArray;
	public final DialPosition dialPosition = new DialPosition();
	/**
	 * selectedSatelliteIndex is used in single mode and selectedPresetIndex in multi mode, with -1
	 * meaning none. sortMode values 0 to 3 pick a sort in refreshSatelliteList and setSortMode;
	 * any other value leaves the order as it is.
	 */
	public int selectedSatelliteIndex = -1, selectedPresetIndex = -1, preselectLimit = 2, sortMode = 0, minLineWidth = 0, ballRadius = 0;
	public boolean satelliteSelected = false, multiSatMode = false, multiSatSelected = false, needsRefresh = false, showAllPreselected = false;
	/**
	 * Together with the four lists below, element i of each list describes the same entry, so
	 * every add, remove and swap must touch all five in step or the index-based getters return
	 * another entry's data.
	 */
	public final ArrayList<String> satelliteNames = new ArrayList<>();
	public final ArrayList<Float> satelliteLongitudes = new ArrayList<>(), satelliteLatitudes = new ArrayList<>();
	public final ArrayList<Boolean> satelliteChecked = new ArrayList<>(), satelliteNotAntenna = new ArrayList<>();
	/**
	 * Holds list positions, not names, so sorting and removal must remap it: removeSatellite
	 * shifts the numbers, and the sorts add positions again from satelliteChecked.
	 */
	public HashSet<Integer> selectedSatellites = new HashSet<>();
	public boolean solidBackground = false, solidTextBackground = true, audioOn = true, cameraBackground = true, cameraForeground = false, continuousMode = false,
			reduced = false, displaySatLatitude = false, shutter = false, magnetometer = true, screenshotEnabled = false, swapRollPitch = false, firstTime = true,
			cameraFlag = false, magneticDeclination = true, skipCompassWarnings = false, antennaSelected = false, adaptiveFilter = false, includeSatLatitude = false,
			streetCityLookup = false, fullScreen = false, linuxReceiver = true, fileExists = false, privacyPolicyAccepted = false, logToFile = false, logCat = false,
			invertRoll = false, invertPitch = false, balanceEnabled = true;
	public int solidColor = 0xff6b8aad, solidTextColor = 0xff6b8aad, skyColor = 0Xff00ffff, satelliteColor = 0Xff00ffff, compassColor = 0Xffffffff,
			cameraRotation = 1, sensorType = -1;
	/**
	 * zenithOffset is in degrees and is added to the azimuth in updateOrientation before
	 * normalizing.
	 */
	public double zenithOffset = 0.0, antennaLatitude = 0.0, antennaLongitude = 0.0;
	/**
	 * In memory listBegin and listEnd are kept in 0..360, but they are saved in -180..180; for
	 * example 200 is saved as -160 and onCreate reads it back as 200. maxLatitude is clamped to
	 * 0..90 on load.
	 */
	public float listBegin = 0.0f, listEnd = 0.0f, maxLatitude = 0.0f;
	public String sensorError = "", searchText = "", language = "nl", fileName = "", loadedFileName = "";
	public ReceiverSettings serverConfig = new ReceiverSettings();
	public File storageDirectory;
	public String storagePath = null;
	public long availableMemory = 0;
	public TtsLocaleLoader ttsLoader = null;
	public int speechMode = -1, speechSpeed = 10;
	/**
	 * The lock covers only the return, so a caller that reads several fields must lock the holder
	 * itself to get a consistent set.
	 */
	public final DeclinationHolder getLocationData() {
		synchronized(locationData) {
			return locationData;
		}
	}

	/**
	 * The search cursor for indexOfSatellite. It persists between calls, so repeating the same
	 * search text moves on to the next match.
	 */
	public int searchIndex = -1;
	/**
	 * Index 0 is azimuth, 1 tilt, 2 roll and 3 field strength, matching the calls in updateAngles.
	 * applyAdaptiveFilter changes adaptiveSmoothing in place and restores an entry from
	 * defaultSmoothing when motion resumes.
	 */
	public final double[] 	fixedSmoothing = {0.2, 0.15, 0.15, 0.35},
								adaptiveSmoothing = {0.2, 0.15, 0.15, 0.2},
								defaultSmoothing = {0.2, 0.15, 0.15, 0.2};

	/**
	 * The filter state. Each new sample is blended into these values, which are in degrees after
	 * updateOrientation.
	 */
	public double smoothedAzimuth = 0;
	public double smoothedRoll = 0;
	public double smoothedTilt = 0;
	/**
	 * While true, the next updateAngles call seeds the smoothed values directly instead of
	 * filtering.
	 */
	public boolean firstSample = true;

	/**
	 * magnitude is the raw field strength of the latest magnetometer event; smoothedFieldStrength
	 * is its filtered value.
	 */
	public float smoothedFieldStrength = 0.0f;
	public float magnitude = 0.0f;

	// ==================== SENSOR VALUES ====================
	public long lastEventTime = 0;

	/**
	 * The latest raw accelerometer and magnetometer vectors, combined in the magnetic-field path
	 * of updateOrientation.
	 */
	public final float[] 	accelValues = new float[3];
	public final float[] 	magneticValues = new float[3];

	/**
	 * orientationValues holds the degree readings of the orientation sensor; rotationVector holds
	 * the four rotation-vector components.
	 */
	public final float[]   orientationValues = {0, 0, 0};
	public final float[]   rotationVector = {0, 0, 0, 0};
	/**
	 * A row-major 3x3 matrix, filled either by the magnetic-field path or by
	 * getRotationMatrixFromVector.
	 */
	public final float[]   rotationMatrix = new float[9];
	/**
	 * Scratch array reused by each updateOrientation call: it holds radians after the first stage
	 * and degrees after the second.
	 */
	public final float[]   angles = new float[3];

	public	int 	orientationAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;


	/**
	 * Per-axis sign tracking for the accelerometer. previousValues is the last accepted sample,
	 * flipCounters counts successive opposite-sign samples, and flipFlags is true once an axis has
	 * settled negative; flipFlags[2] selects the upside-down branch in updateOrientation.
	 */
	public final float[] 	previousValues = {0, 0, 0};
	public final int[]   	flipCounters = {0, 0, 0};
	public final boolean[] flipFlags = {false, false, false};

	public int 	defaultAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM;
	public	int 	magnetometerAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
	public	int 	rotationAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;

	/**
	 * Captured together on the first sensor event; both being 0 means they are not captured yet.
	 */
	public long  baseEventTimestamp = 0, baseSystemTime = 0;
	
	/**
	 * handleSensorEvent checks hasMagneticSensor and hasAccelerometer before it falls back from
	 * the rotation vector.
	 */
	public boolean hasOrientationSensor = false, hasMagneticSensor = false, hasAccelerometer = false, hasRotationVector = false;

	/**
	 * Fetched lazily by the first of the three network checks that needs it, then reused.
	 */
	public	ConnectivityManager connectivityManager = null;
	public	boolean resetRequested = false, editMode = false;

	public TheSetupView setupView = null;
	public boolean autoGps = false, fuseLocation = true;

	/**
	 * Returns at once unless logToFile is set. Otherwise it logs the package version, the device
	 * build, each setting labelled with its localized string, and memory figures.
	 */
	public final void logSettings() {
		if(!logToFile)
			return;
		try {
			// Looking up this app's own package; if that throws, the error is logged and the rest
			// of the settings are still written.
			PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			AppLog.info("DataExchange", pInfo.packageName + " " + pInfo.versionName + " (" + pInfo.versionCode + ")");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			AppLog.debug("DataExchange", "logSettings " + e);
		}
		AppLog.info("DataExchange", Build.MANUFACTURER + " , " + Build.PRODUCT + " , " + Build.MODEL + " , " + Build.VERSION.RELEASE + " , " + Build.VERSION.SDK_INT);
		AppLog.info("DataExchange", getString(R.string.txt_tone) + ": " + audioOn);
		AppLog.info("DataExchange", getString(R.string.txt_backgroundB) + ": " + cameraBackground);
		AppLog.info("DataExchange", getString(R.string.txt_backgroundF) + ": " + cameraForeground);
		AppLog.info("DataExchange", getString(R.string.txt_continuous) + ": " + continuousMode);
		AppLog.info("DataExchange", getString(R.string.txt_screenshot) + ": " + screenshotEnabled);
		AppLog.info("DataExchange", getString(R.string.txt_shutter) + ": " + shutter);
		AppLog.info("DataExchange", getString(R.string.txt_magnetometer) + ": " + magnetometer);
		AppLog.info("DataExchange", getString(R.string.txt_swaprollpitch) + ": " + swapRollPitch);
		AppLog.info("DataExchange", getString(R.string.txt_invertPitch) + ": " + invertPitch);
		AppLog.info("DataExchange", getString(R.string.txt_invertRoll) + ": " + invertRoll);
		AppLog.info("DataExchange", getString(R.string.txt_balance_off) + ": " + balanceEnabled);
		AppLog.info("DataExchange", getString(R.string.mag_declination_added) + ": " + magneticDeclination);
		AppLog.info("DataExchange", getString(R.string.txt_street_city) + ": " + streetCityLookup);
		AppLog.info("DataExchange", getString(R.string.txt_fullscreen) + ": " + fullScreen);
		AppLog.info("DataExchange", getString(R.string.txt_solidbackground) + ": " + solidBackground);
		AppLog.info("DataExchange", getString(R.string.txt_solidbackgroundtxt) + ": " + solidTextBackground);
		AppLog.info("DataExchange", getString(R.string.txt_satlatitude) + ": " + displaySatLatitude);
		AppLog.info("DataExchange", getString(R.string.skip_compas_warnings) + ": " + skipCompassWarnings);
		AppLog.info("DataExchange", getString(R.string.txt_gps) + ": " + autoGps);
		AppLog.info("DataExchange", getString(R.string.txt_use_google_play_service_location) + ": " + fuseLocation);
		AppLog.info("DataExchange", getString(R.string.txt_adaptiveFilterCompass) + ": " + adaptiveFilter);
		AppLog.info("DataExchange", getString(R.string.include_satellite_latitude_in_calculations) + ": " + includeSatLatitude);
		AppLog.info("DataExchange", getString(R.string.txt_compassoffset) + ": " + zenithOffset);
		logMemoryInfo("logSettings");
	}

	/**
	 * Only stores values; updateOrientation later turns them into angles. The sensor type picks
	 * which fields are written, and each branch also records that sensor's accuracy.
	 */
	public final void handleSensorEvent(SensorEvent event) {
		// The first event pairs its nanosecond timestamp with the wall clock, and every later
		// timestamp is measured from that pair.
		if (baseEventTimestamp == 0 && baseSystemTime == 0) {						// Setting the base timestamp on first event
			baseEventTimestamp = event.timestamp;
			baseSystemTime = System.currentTimeMillis();
		}
		// Rewrites the event's own timestamp as wall-clock milliseconds. For example, with a first
		// event at 5,000,000,000 ns and 1000 ms, a later event at 5,020,000,000 ns becomes 1000 +
		// round(20,000,000 / 1e6) = 1020.
		event.timestamp = baseSystemTime + Math.round((event.timestamp - baseEventTimestamp) / 1000000.0);	// we have to use the system clock time!
		
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // lastEventTime is updated by orientation, accelerometer and rotation-vector events
            // but not by magnetometer events; updateAngles publishes it as the pose timestamp.
            lastEventTime = event.timestamp;
            System.arraycopy(event.values, 0, orientationValues, 0, orientationValues.length);
            orientationAccuracy = event.accuracy;
        }
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magneticValues, 0, magneticValues.length);
            // The Euclidean length of the field vector, computed in double; for example (3, 4, 0)
            // gives 5.
            magnitude = (float)Math.sqrt((double) event.values[0] * event.values[0] + 
                    (double) event.values[1] * event.values[1] + 
                    (double) event.values[2] * event.values[2]);
            magnetometerAccuracy = event.accuracy;
        }
        else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            lastEventTime = event.timestamp;
            System.arraycopy(event.values, 0, accelValues, 0, accelValues.length);
                // A sign change on an axis counts only after two samples in a row. For z: previous
                // 9.8, new -9.7 gives a count of 1 and no change; a second -9.8 gives 2, stores
                // -9.8, resets the count and sets flipFlags true. If a same-sign 9.7 comes
                // instead, the count resets and 9.7 is stored, so a single spike is ignored.
                for(int i = 0; i < 3; i++) {
                	// A stored 0 is treated as unset, so the next sample simply seeds the axis.
                	if(previousValues[i] == 0) {
                		previousValues[i] = event.values[i];
                		continue;
                	}
                    if(event.values[i]*previousValues[i] < 0) {
                        if(++flipCounters[i] >= 2) {
                        	previousValues[i] = event.values[i];
                            flipCounters[i] = 0;
                            if(event.values[i] > 0) flipFlags[i] = false;
                            else if(event.values[i] < 0) flipFlags[i] = true;
                        }
					} else if(flipCounters[i] > 0) {
						// A same-sign sample after a pending flip cancels the flip and becomes the
						// new reference.
						previousValues[i] = event.values[i];
						flipCounters[i] = 0;
					}
                }
        }
		else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			lastEventTime = event.timestamp;
            try {
                // Some devices deliver fewer than four rotation-vector values, so the copy can
                // throw; if this sensor is in use and a magnetometer and accelerometer exist, the app
                // switches to the magnetometer path and announces it by local broadcast.
                System.arraycopy(event.values, 0, rotationVector, 0, rotationVector.length);
            }
			catch(Exception e) {
				// Only a rotation-vector user with both a magnetometer and an accelerometer is
				// switched. Otherwise the copy failure is swallowed and rotationVector keeps its
				// earlier contents, because arraycopy checks bounds before it writes.
				if((sensorType == Sensor.TYPE_ROTATION_VECTOR) && hasMagneticSensor) {
					if(hasAccelerometer) {
						sensorType = Sensor.TYPE_MAGNETIC_FIELD;
						Intent intent = new Intent("mellalor.com.satellitedirector");
						intent.putExtra("sensor", Sensor.TYPE_MAGNETIC_FIELD);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
					}
				}
			}
			// The accuracy is recorded even when the copy above failed.
			rotationAccuracy = event.accuracy;
		}
	}

	/**
	 * The smoothed results go into dialPosition. tilt and roll use filter slots 1 and 2, so the
	 * argument order differs from the order of the calls below.
	 */
	public final void updateAngles(double azimuth, double tilt, double roll, int accuracy) {
		// With no history yet, blending would pull toward 0, so the first sample is taken as is.
		if (firstSample) {
			smoothedAzimuth = azimuth;
			smoothedRoll = roll;
			smoothedTilt = tilt;
			smoothedFieldStrength = magnitude;
			firstSample = false;
		} else {
			// adaptiveFilter chooses between the self-tuning and the constant blending factors;
			// both unwrap angles the same way.
			if (adaptiveFilter) {
				smoothedAzimuth = applyAdaptiveFilter(smoothedAzimuth, azimuth, 0);
				smoothedRoll = applyAdaptiveFilter(smoothedRoll, roll, 2);
				smoothedTilt = applyAdaptiveFilter(smoothedTilt, tilt, 1);
				smoothedFieldStrength = (float) applyAdaptiveFilter(smoothedFieldStrength, magnitude, 3);
			} else {
				smoothedAzimuth = applyFixedFilter(smoothedAzimuth, azimuth, 0);
				smoothedRoll = applyFixedFilter(smoothedRoll, roll, 2);
				smoothedTilt = applyFixedFilter(smoothedTilt, tilt, 1);
				smoothedFieldStrength = (float) applyFixedFilter(smoothedFieldStrength, magnitude, 3);
			}
		}

		double 	ro = smoothedRoll,
				ti = smoothedTilt,
				az = smoothedAzimuth;
		float	h = smoothedFieldStrength;
		DialPosition pose = dialPosition;
		if (pose == null)
			return;
		// The seven fields are written under the pose's lock, so a reader holding the same lock
		// never sees angles from one update with a timestamp from another.
		synchronized (pose) {
			pose.roll = ro;
			pose.pitch = ti;
			pose.azimuth = az;
			pose.dataAvailable = true;
			pose.fieldStrength = h;
			pose.accuracyState = accuracy;
			pose.timestamp = lastEventTime;
		}		
	}

	/**
	 * Looks for the file in the app's external files directory. An empty name gives false, and the
	 * result is also kept in fileExists.
	 */
	public final boolean checkSatelliteFile(String fileName) {
		File internalFile = new File(getExternalFilesDir(null), fileName);
		fileExists = fileName.length() > 0 && internalFile.exists() && internalFile.canRead();
		return fileExists;
	}
	/**
	 * reset=true writes with a synchronous commit and, when resetRequested is also set, clears the
	 * whole selection first; reset=false queues an asynchronous apply. The keys must match those
	 * read in onCreate.
	 */
	public final void saveSettings(boolean reset) {
		SharedPreferences settings = getSharedPreferences("SatDirPrefsFile",android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		try {
			DeclinationHolder dec = null;
			// Only the reference is taken under the lock; the location fields are read later
			// without it.
			synchronized (locationData) {
				dec = locationData;
			}
			// Both flags are needed, so a plain save with reset=false never drops the selection.
			if (reset && resetRequested) {
				selectedSatellites.clear();
				selectedSatelliteIndex = -1;
				satelliteSelected = false;
				selectedPresetIndex = -1;
				multiSatSelected = false;
			}
			editor.putBoolean("PriPol", privacyPolicyAccepted);
			editor.putBoolean("selSat", satelliteSelected);
			editor.putBoolean("Audioo", audioOn);
			editor.putBoolean("CmrBks", cameraBackground);
			editor.putBoolean("CmrFrs", cameraForeground);
			editor.putBoolean("CntnsM", continuousMode);
			editor.putBoolean("Reducd", reduced);
			editor.putBoolean("ScrnSht", screenshotEnabled);
			editor.putBoolean("Shuttr", shutter);
			editor.putBoolean("MgoMtr", magnetometer);
			editor.putBoolean("swpRllPtch", swapRollPitch);
			editor.putBoolean("usepSts", multiSatMode);
			editor.putBoolean("slPrSlSt", multiSatSelected);
			editor.putBoolean("FrstTm", firstTime);
			editor.putBoolean("balnce", balanceEnabled);
			editor.putBoolean("MagDcl", magneticDeclination);
			editor.putBoolean("StrtCt", streetCityLookup);
			editor.putBoolean("FllScn", fullScreen);
			editor.putBoolean("AntSel", antennaSelected);
			editor.putBoolean("SolBckgnd", solidBackground);
			editor.putBoolean("SolTxtBckgnd", solidTextBackground);
			editor.putBoolean("DsplyStLt", displaySatLatitude);
			editor.putBoolean("InvPtc", invertPitch);
			editor.putBoolean("InvRll", invertRoll);
			editor.putBoolean("skpCmpW", skipCompassWarnings);
			editor.putBoolean("AutoGps", autoGps);
			editor.putBoolean("GPSFuseLoc", fuseLocation);
			editor.putBoolean("AdtFlt", adaptiveFilter);
			editor.putBoolean("IncStLt", includeSatLatitude);
			editor.putInt("Sensor", sensorType);
			editor.putInt("Satllt", selectedSatelliteIndex);
			editor.putInt("SolClr", solidColor);
			editor.putInt("SlTxtClr", solidTextColor);
			editor.putInt("SatClr", satelliteColor);
			editor.putInt("CmpsClr", compassColor);
			editor.putInt("SkClr", skyColor);
			editor.putInt("rotCmr", cameraRotation);
			editor.putInt("srtSts", sortMode);
			editor.putInt("mnLnWdth", minLineWidth);
			editor.putInt("BallRd", ballRadius);
			editor.putInt("indxpst", selectedPresetIndex);
			editor.putInt("nbrpSts", preselectLimit);
			editor.putString("AntLat", String.valueOf(antennaLatitude));
			editor.putString("AntLng", String.valueOf(antennaLongitude));
			editor.putString("Lattde", String.valueOf(dec.latitude));
			editor.putString("Longrd", String.valueOf(dec.longitude));
			editor.putString("Altitd", String.valueOf(dec.altitude));
			editor.putString("Accrcy", String.valueOf(dec.accuracy));
			// Converts 0..360 back to signed form for storage, for example 270 to -90; onCreate
			// reverses this on load.
			editor.putString("LstBgn", String.valueOf(listBegin > 180.0f ? listBegin - 360.0f : listBegin));
			editor.putString("LstEnd", String.valueOf(listEnd > 180.0f ? listEnd - 360.0f : listEnd));
			editor.putString("MaxLat", String.valueOf(maxLatitude));
			editor.putString("offstZmth", String.valueOf(zenithOffset));
			editor.putString("idioma", language);
			editor.putString("find", searchText);
			editor.putString("recIpA", serverConfig.host);
			editor.putString("PrtHttp_", serverConfig.httpPort);
			editor.putString("PrtHttps", serverConfig.httpsPort);
			editor.putInt("Protcl", serverConfig.protocolRadioId);
			editor.putBoolean("IpAuth", serverConfig.authEnabled);
			editor.putString("IpUser", serverConfig.username);
			editor.putString("IpPwrd", serverConfig.password);
			editor.putBoolean("LnxRec", linuxReceiver);
			editor.putInt("Speech", speechMode);
			editor.putInt("sSpeed", speechSpeed);
			editor.putBoolean("TstMode", testMode);
			editor.putBoolean("Log2File", logToFile);
			editor.putBoolean("LogCat", logCat);
			// HashSet.toString gives text such as "[3, 7, 12]". Cutting the brackets and removing
			// the commas stores "3 7 12", which onCreate splits on single spaces; an empty set
			// stores an empty string.
			String temp = selectedSatellites.toString();
			editor.putString("presat", temp.substring(1, temp.length() - 1).trim().replace(",", ""));
			editor.putString("StrgPth", storagePath);
			editor.putBoolean("SwAlPSats", showAllPreselected);
			editor.putString("FileName", fileName.length() > 0 ? fileName : "");
			// commit blocks until the file is written; apply writes in the background.
			if (reset)
				editor.commit();
			else
				editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.debug("DataExchange", "editor " + e);
		} finally {
			// The finally block queues an apply even after an exception, so the edits made before
			// the failure are still written.
			editor.apply();
			System.gc();
		}
	}

	/**
	 * s is the current smoothed angle and n the new reading. While the reading stays within 0.75
	 * degrees, the factor shrinks by 0.0025 per call until it reaches 0.05 or less, which
	 * strengthens the smoothing when the device is still; a larger move restores the default
	 * factor so the output follows quickly.
	 */
	public final double applyAdaptiveFilter(double s, double n, int arrayIndex) {
		double diff = normalizeAngle(s - n);
		if (Math.abs(diff) < 0.75) {
			if (adaptiveSmoothing[arrayIndex] > 0.05)
				adaptiveSmoothing[arrayIndex] -= 0.0025;
		} else
			adaptiveSmoothing[arrayIndex] = defaultSmoothing[arrayIndex];
		// target is n unwrapped next to s, so the blend never goes the long way round. Example:
		// s=179, n=-179 gives diff=normalize(358)=-2 and target=181; with factor 0.2 the result is
		// 0.2*181+0.8*179=179.4.
		double target = s - diff;
		return normalizeAngle(adaptiveSmoothing[arrayIndex] * target + (1 - adaptiveSmoothing[arrayIndex]) * s);
	}

	/**
	 * NaN and infinities become 0. At most two 360 shifts are applied each way, so inputs within
	 * ±900 land in -180..180: 700 becomes 340 and then -20, -190 becomes 170, and exactly 180 is
	 * left unchanged.
	 */
	public static double normalizeAngle(double angle) {
		if (Double.isNaN(angle) || Double.isInfinite(angle))
			angle = 0.0;
		if (angle > 180) {
			angle -= 360;
			if (angle > 180)
				angle -= 360;
		} else if (angle < -180) {
			angle += 360;
			if (angle < -180)
				angle += 360;
		}
		return angle;
	}

	/**
	 * Uses the same unwrapping with a constant factor; for example s=10, n=20 at factor 0.2 gives
	 * target=20 and result 0.2*20+0.8*10=12.
	 */
	public final double applyFixedFilter(double s, double n, int arrayIndex) {
		double target = s - normalizeAngle(s - n);
		return normalizeAngle(fixedSmoothing[arrayIndex] * target + (1 - fixedSmoothing[arrayIndex]) * s);
	}



	/**
	 * The first stage builds radians in angles from the sensor named by sensorType: the
	 * orientation sensor, the magnetometer with the accelerometer, or, for any other value, the
	 * rotation vector. The second stage converts to degrees, applies the inversions, swaps, flips
	 * and zenithOffset, and passes the result to updateAngles.
	 */
	public final void updateOrientation() {
		// A negative sensorType means no sensor is chosen, so nothing is published.
		if (sensorType < 0)
			return;
		if (sensorType == Sensor.TYPE_ORIENTATION) {
			// The degree readings are converted to radians only so that all three paths hand the
			// second stage the same units.
			angles[0] = (float) Math.toRadians(orientationValues[0]); // yaw
			angles[1] = (float) Math.toRadians(invertPitch ? -orientationValues[1] : orientationValues[1]); // pitch
			angles[2] = (float) Math.toRadians(invertRoll ? -orientationValues[2] : orientationValues[2]); // roll
		} else if (sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
			// Calculate new Y and Z axes
			final float ax = accelValues[0];
			final float ay = accelValues[1];
			final float az = accelValues[2];
			final float mx = magneticValues[0];
			final float my = magneticValues[1];
			final float mz = magneticValues[2];

			// Cross product: Y = M × A
			final float cross_x = my * az - mz * ay;
			final float cross_y = mz * ax - mx * az;
			final float cross_z = mx * ay - my * ax;

			// Normalize cross product
			final float crossNorm = (float) Math.sqrt(
			    cross_x * cross_x + cross_y * cross_y + cross_z * cross_z
			);

			boolean rotationValid;
			// When the field and gravity are nearly parallel, or either reading is tiny, the cross
			// product has no usable direction, and this path then updates neither the matrix nor
			// angles.
			if (crossNorm < 0.1f) {
				// Don't use a potentially invalid rotation
				rotationValid = false;
			} else {
				final float crossNormInv = 1.0f / crossNorm;

				final float y_x = cross_x * crossNormInv;
				final float y_y = cross_y * crossNormInv;
				final float y_z = cross_z * crossNormInv;

				final float zNorm = 1.0f / (float) Math.sqrt(
				    ax * ax + ay * ay + az * az
				);

				final float z_x = ax * zNorm;
				final float z_y = ay * zNorm;
				final float z_z = az * zNorm;

				// Cross product: X = Z × Y
				final float x_x = z_y * y_z - z_z * y_y;
				final float x_y = z_z * y_x - z_x * y_z;
				final float x_z = z_x * y_y - z_y * y_x;

				if (rotationMatrix != null) {
					if (rotationMatrix.length == 9) {
					    // Format 3x3: [0-8]
					    rotationMatrix[0] = y_x;  // Y axis
					    rotationMatrix[1] = y_y;
					    rotationMatrix[2] = y_z;

					    rotationMatrix[3] = x_x;  // X axis
					    rotationMatrix[4] = x_y;
					    rotationMatrix[5] = x_z;

					    rotationMatrix[6] = z_x;  // Z axis
					    rotationMatrix[7] = z_y;
					    rotationMatrix[8] = z_z;
					} else if (rotationMatrix.length == 16) {
					    // Format 4x4: [0-15]
					    rotationMatrix[0] = y_x;
					    rotationMatrix[1] = y_y;
					    rotationMatrix[2] = y_z;
					    rotationMatrix[3] = 0.0f;

					    rotationMatrix[4] = x_x;
					    rotationMatrix[5] = x_y;
					    rotationMatrix[6] = x_z;
					    rotationMatrix[7] = 0.0f;

					    rotationMatrix[8] = z_x;
					    rotationMatrix[9] = z_y;
					    rotationMatrix[10] = z_z;
					    rotationMatrix[11] = 0.0f;

					    rotationMatrix[12] = 0.0f;
					    rotationMatrix[13] = 0.0f;
					    rotationMatrix[14] = 0.0f;
					    rotationMatrix[15] = 1.0f;
					}
				}
				rotationValid = true;
			}

			// Extract orientation angles
			if (rotationValid) {
				// Azimuth comes from the second components of the Y and X rows, pitch from the
				// second component of gravity, and roll from its first and third components. For
				// example, a device lying flat with gravity (0, 0, 1) gives pitch asin(0)=0 and
				// roll atan2(0, 1)=0.
				if (rotationMatrix.length == 9) {
					// Azimuth (Yaw)
					angles[0] = (float) Math.atan2(rotationMatrix[1], rotationMatrix[4]);

					// Pitch
					angles[1] = (float) Math.asin(-rotationMatrix[7]);

					// Roll
					angles[2] = (float) Math.atan2(-rotationMatrix[6], rotationMatrix[8]);
				} else {
					// Pentru 4x4 matrix
					angles[0] = (float) Math.atan2(rotationMatrix[1], rotationMatrix[5]);
					// These indices reach the same elements as the 3x3 case, in a layout with four
					// entries per row.
					angles[1] = (float) Math.asin(-rotationMatrix[9]);
					angles[2] = (float) Math.atan2(-rotationMatrix[8], rotationMatrix[10]);
				}
			}
		} else {
	        SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
	        float[] orientation = new float[3];
	        SensorManager.getOrientation(rotationMatrix, orientation);
	        
	        // Convert azimuth to the 0..2π range
	        orientation[0] = (float) ((orientation[0] + 2 * Math.PI) % (2 * Math.PI));
	        
	        // getOrientation returns azimuth, pitch and roll in radians; the wrap above turns, for
	        // example, -π/2 into 3π/2. The normalizeAngle call further down brings that back to
	        // -90 degrees.
	        angles[0] = orientation[0];
	        angles[1] = orientation[1];
	        angles[2] = orientation[2];
		}
		// Second stage: degrees and sign conventions, shared by all three paths.
		double azimuth, tilt, roll;
		int accuracy;
		if(sensorType == Sensor.TYPE_ORIENTATION) {
			angles[0] = (float) Math.toDegrees(angles[0]);
			angles[1] = (float) Math.toDegrees(angles[1]);
			// Roll is negated in every branch, so a positive roll here means the opposite sign of
			// the sensor's roll.
			angles[2] = (float) Math.toDegrees(-angles[2]);
			azimuth = normalizeAngle(angles[0] + zenithOffset);
			tilt = normalizeAngle(angles[1]);
			roll = normalizeAngle(angles[2]);
			accuracy = orientationAccuracy;
		}
		else {
			// The swap applies only outside the rotation-vector path. Tilt is then taken from the
			// negated roll and roll from the negated pitch, and the pitch sign also flips while
			// the z axis has settled negative.
			if ((swapRollPitch && (sensorType != Sensor.TYPE_ROTATION_VECTOR))) {
				angles[0] = (float) Math.toDegrees(angles[0]);
				if (flipFlags[2])
					angles[1] = (float) Math.toDegrees(-angles[1]);
				else
					angles[1] = (float) Math.toDegrees(angles[1]);
	
				// roll
				angles[2] = (float) Math.toDegrees(-angles[2]);
				azimuth = normalizeAngle(angles[0] + zenithOffset);
				tilt = normalizeAngle(angles[2]);
				roll = normalizeAngle(-angles[1]);
				accuracy = orientationAccuracy;
			}
			else {
				// With z settled negative the device is upside down: azimuth turns by 180, pitch
				// is reflected through -π (-30° becomes -150°), and roll is folded into ±90, so
				// 170 becomes -10.
				if(flipFlags[2]) {
					angles[0] = (float)Math.toDegrees(angles[0]) - 180;
					angles[1] = (float)Math.toDegrees(-Math.PI - angles[1]);
					angles[2] = (float)Math.toDegrees(-angles[2]);
					if(angles[2] > 90f) angles[2] -= 180;
					else if(angles[2] < -90) angles[2] += 180;
				}
				else {
					angles[0] = (float)Math.toDegrees(angles[0]);
					angles[1] = (float)Math.toDegrees(angles[1]);
					angles[2] = (float)Math.toDegrees(-angles[2]);
				}
				azimuth = normalizeAngle(angles[0] + zenithOffset);
				tilt = normalizeAngle(angles[1]);
				roll = normalizeAngle(angles[2]);
				// Each path reports the accuracy of the sensor it actually read.
				accuracy = (sensorType == Sensor.TYPE_ROTATION_VECTOR) ? rotationAccuracy : magnetometerAccuracy;
			}
		}
		// SensorManager accuracy constants rise with quality, so the minimum is the worse of the
		// path's accuracy and the magnetometer's.
		updateAngles(azimuth, tilt, roll, Math.min(accuracy, magnetometerAccuracy));
	}

	/**
	 * true makes the field focusable, shows the cursor and requests focus; false removes focus
	 * ability and hides the soft keyboard, and any error from hiding it is only logged.
	 */
	public final void setEditTextFocus(EditText text, boolean isFocused) {
	    text.setCursorVisible(isFocused);
	    text.setFocusable(isFocused);
	    text.setFocusableInTouchMode(isFocused);

	    if (isFocused) {
	        text.requestFocus();
	    } else {
	    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        try {
		        imm.hideSoftInputFromWindow(text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	AppLog.debug("DataExchange", "setEditTextFocus " + e);
	        }
	    }
	}

	/**
	 * Shows a dialog with the valid latitude range, 0 to +90 for north and 0 to -90 for south,
	 * using the same dismiss listener type as showLongitudeHelp.
	 */
	public final void showLatitudeHelp(FragmentActivity activity) {
		final String msg = getString(R.string.txt_north) + ": [0.0 .. +90.0]\n" + getString(R.string.txt_south) + ": [0.0 .. -90.0]";
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(R.string.txt_latitude);
		b.setMessage(msg);
		b.setPositiveButton(android.R.string.ok, new LongitudeDismissListener());
		AlertDialog d = b.create();
		d.show();
	}

	/**
	 * Shows a dialog with the longitude range, 0 to +180 east and 0 to -180 west.
	 */
	public final void showLongitudeHelp(FragmentActivity activity) {
		final String msg = getString(R.string.txt_east) + ": [0.0 .. +180.0]\n" + getString(R.string.txt_west) + ": [0.0 .. -180.0]";
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(R.string.txt_longitude);
		b.setMessage(msg);
		b.setPositiveButton(android.R.string.ok, new LongitudeDismissListener());
		AlertDialog d = b.create();
		d.show();
	}

	
	/**
	 * Makes the lists ready for display. An out-of-range single selection is dropped, an empty
	 * list gets two placeholder rows, and a filled list is sorted by sortMode. The checked flags
	 * are then set again from the selected positions.
	 */
	public final void refreshSatelliteList() {
		// An index past the end of the list cannot point at a real entry, so the single and preset
		// selections are both cleared.
		if(selectedSatelliteIndex >= satelliteNames.size()) {
			selectedSatelliteIndex = -1;
			selectedPresetIndex = -1;
			satelliteSelected = false;
			multiSatSelected = false;
		}
		// The two placeholder rows, the file name followed by "?" and a reduce-list label, have
		// satelliteNotAntenna set to true, so the coordinate getters return 0 for them.
		if (satelliteNames.size() == 0) {
			selectedSatelliteIndex = -1;
			selectedPresetIndex = -1;
			satelliteSelected = false;
			multiSatSelected = false;
			satelliteNames.add(fileName + " " + "?");
			satelliteLongitudes.add(0.0f);
			satelliteChecked.add(false);
			satelliteLatitudes.add(0.0f);
			satelliteNotAntenna.add(true);
			satelliteNames.add(getString(R.string.txt_reducelist));
			satelliteLongitudes.add(0.0f);
			satelliteChecked.add(false);
			satelliteLatitudes.add(0.0f);
			satelliteNotAntenna.add(true);
		} else {
			System.gc();
			switch (sortMode) {
			case 0:
				sortByValueAsc();
				break;
			case 1:
				sortByValueDesc();
				break;
			case 2:
				sortByNameAsc();
				break;
			case 3:
				sortByNameDesc();
				break;
			}
		}
		// Any selected position beyond the list clears the whole multi selection; the positions
		// handled before it have already been marked checked.
		Integer[] temp = getCheckedIndices();
		if (temp.length > 0) {
			for (Integer index : temp) {
				if (index >= satelliteChecked.size()) {
					selectedPresetIndex = -1;
					multiSatSelected = false;
					selectedSatellites.clear();
					break;
				} else
					satelliteChecked.set(index, true);
			}
		}
	}

	/**
	 * Priority order: the manual antenna coordinates first, then the single selection or, in multi
	 * mode, the preset. A missing selection, an out-of-range index or a flagged
	 * satelliteNotAntenna entry gives 0.0, the same value as a real latitude of 0.
	 */
	public final double getAntennaLatitude() {
		if (antennaSelected)
			return antennaLatitude;
		if (!multiSatMode && satelliteSelected) {
			if (selectedSatelliteIndex >= 0 && satelliteNames.size() > 0 && selectedSatelliteIndex < satelliteNames.size()
					&& !satelliteNotAntenna.get(selectedSatelliteIndex))
				return satelliteLatitudes.get(selectedSatelliteIndex);
		} else if (multiSatMode && multiSatSelected)
			if (selectedPresetIndex >= 0 && satelliteNames.size() > 0 && selectedPresetIndex < satelliteNames.size() && !satelliteNotAntenna.get(selectedPresetIndex))
				return satelliteLatitudes.get(selectedPresetIndex);
		return 0.0;
	}

	/**
	 * Same priority and fallback rules as getAntennaLatitude, applied to longitude.
	 */
	public final double getAntennaLongitude() {
		if (antennaSelected)
			return antennaLongitude;
		if (!multiSatMode && satelliteSelected) {
			if (selectedSatelliteIndex >= 0 && satelliteNames.size() > 0 && selectedSatelliteIndex < satelliteNames.size()
					&& !satelliteNotAntenna.get(selectedSatelliteIndex))
				return satelliteLongitudes.get(selectedSatelliteIndex);
		} else if (multiSatMode && multiSatSelected)
			if (selectedPresetIndex >= 0 && satelliteNames.size() > 0 && selectedPresetIndex < satelliteNames.size() && !satelliteNotAntenna.get(selectedPresetIndex))
				return satelliteLongitudes.get(selectedPresetIndex);
		return 0.0;
	}

	/**
	 * Returns a new array holding the selected set in HashSet iteration order and keeps it as
	 * selectedArray.
	 */
	public final Integer[] getCheckedIndices() {
		// String literals are interned, so every method that locks this same text shares one lock
		// across the whole process.
		synchronized ("No satellite selected.") {
			selectedArray = new Integer[selectedSatellites.size()];
			selectedArray = selectedSatellites.toArray(selectedArray);
			return selectedArray;
		}
	}

	/**
	 * Returns the 0-based position of the satellite whose longitude is nearest the observer; ties
	 * keep the first, and with an empty list the result is 0.
	 */
	public final int getClosestSatelliteIndex() {
		// Starting at 180 means an entry 180 or more degrees away is never chosen. Example:
		// observer at 10 with longitudes [19.2, 13, 28.2] gives distances 9.2, 3 and 18.2, so the
		// result is 1.
		float closestDistance = 180f;
		int index = 0;
		float observerLongitude;
		synchronized (locationData) {
			 observerLongitude = (float)locationData.longitude;
		}
		int position = 0;

		for (float longitude : satelliteLongitudes) {
			if (Math.abs(longitude - observerLongitude) < closestDistance) {
				closestDistance = Math.abs(longitude - observerLongitude);
				index = position;
			}
			position++;
		}
		return index;
	}

	/**
	 * Returns the index that matches the current mode: the single selection or the preset.
	 */
	public final int getSelectedSatelliteIndex() {
		synchronized ("No satellite selected.") {
			return !multiSatMode ? selectedSatelliteIndex : selectedPresetIndex;
		}
	}

	/**
	 * With all=false in multi mode, returns only the checked names, and an invalid position clears
	 * the multi selection while keeping the names already added. Otherwise it returns every name,
	 * adding a latitude suffix when displaySatLatitude is set. The result is always a new list.
	 */
	public final ArrayList<String> getSatelliteList(boolean all) {
		synchronized ("No satellite selected.") {
			ArrayList<String> result = new ArrayList<>();
			if (!all && multiSatMode) {
				Integer[] temp = getCheckedIndices();
				if (temp.length > 0) {
					for (Integer index : temp) {
						if (index >= satelliteNames.size()) {
							selectedPresetIndex = -1;
							multiSatSelected = false;
							selectedSatellites.clear();
							break;
						} else
							result.add(satelliteNames.get(index));
					}
				}
			}
			else if (displaySatLatitude) {
				for (int index = 0; index < satelliteNames.size(); index++) {
					float t = satelliteLatitudes.get(index);
					// Six-decimal form of the absolute latitude plus a hemisphere, so -12.5 gives
					// " [12.5S]".
					String temp = " [" + preciseFormat.format(Math.abs(t)) + (t >= 0 ? "N]" : "S]");
					temp = temp.replace(",", ".");
					result.add(satelliteNames.get(index) + temp);
				}
			}
			else
				result.addAll(satelliteNames);
			return result;
		}
	}

	/**
	 * Bounds-checked reads that return 0 when the index is out of range; unlike the getVisible
	 * variants, they ignore satelliteNotAntenna.
	 */
	public final float getSatelliteLatitude(int index) {
		synchronized ("No satellite selected.") {
			if (satelliteLatitudes.size() <= 0 || index >= satelliteLatitudes.size() || index < 0)
				return 0.0f;
			else
				return satelliteLatitudes.get(index);
		}
	}

	public final float getSatelliteLongitude(int index) {
		synchronized ("No satellite selected.") {
			if (satelliteLongitudes.size() <= 0 || index >= satelliteLongitudes.size() || index < 0)
				return 0.0f;
			else
				return satelliteLongitudes.get(index);
		}
	}

	/**
	 * Also returns 0 for entries whose satelliteNotAntenna flag is set, such as the placeholder
	 * rows.
	 */
	public final double getVisibleSatelliteLatitude(int index) {
		if (index < 0 || satelliteNames.size() <= 0 || index >= satelliteNames.size() || satelliteNotAntenna.get(index))
			return 0.0;
		else
			return satelliteLatitudes.get(index);
	}

	public final double getVisibleSatelliteLongitude(int index) {
		if (index < 0 || satelliteNames.size() <= 0 || index >= satelliteNames.size() || satelliteNotAntenna.get(index))
			return 0.0;
		else
			return satelliteLongitudes.get(index);
	}

	/**
	 * Locks this instance, the same lock setServerConfig uses, and replaces a null config with a
	 * default one.
	 */
	public final synchronized ReceiverSettings getServerConfig() {
		if (serverConfig == null)
			serverConfig = new ReceiverSettings();
		return serverConfig;
	}

	/**
	 * A non-negative index labels that entry. A negative index labels the current selection
	 * instead: the no-selection text, a satellite name, or the antenna coordinates when
	 * antennaSelected is set. Any exception, such as an index past the end, returns the
	 * unknown-position text.
	 */
	public final String getSatelliteLabel(int index) {
		synchronized (satelliteNames) {
			try {
				// When displaySatLatitude is set, a two-decimal latitude with N or S is appended.
				if (index >= 0)
					if (displaySatLatitude)
						return satelliteLatitudes.get(index) >= 0.0 ? (satelliteNames.get(index) + " [" + twoDecimalFormat.format(satelliteLatitudes.get(index)) + "N]")
								: (satelliteNames.get(index) + " [" + twoDecimalFormat.format(Math.abs(satelliteLatitudes.get(index))) + "S]");
					else
						return satelliteNames.get(index);
				else if (!antennaSelected) {
					int t = -1;
					if (!multiSatMode) {
						if (satelliteSelected && selectedSatelliteIndex >= 0 && satelliteNames.size() > 0 && selectedSatelliteIndex < satelliteNames.size())
							t = selectedSatelliteIndex;
					} else if (multiSatSelected && selectedPresetIndex >= 0 && satelliteNames.size() > 0 && selectedPresetIndex < satelliteNames.size())
						t = selectedPresetIndex;
					if (t < 0)
						return getString(R.string.txt_no_sat_sel);
					else if (displaySatLatitude)
						return satelliteLatitudes.get(t) >= 0.0 ? (satelliteNames.get(t) + " [" + twoDecimalFormat.format(satelliteLatitudes.get(t)) + "N]")
								: (satelliteNames.get(t)) + " [" + twoDecimalFormat.format(Math.abs(satelliteLatitudes.get(t))) + "S]";
					else
						return satelliteNames.get(t);

				} else {
					// Example: latitude 45.5 and longitude -10.25 give the antenna label, then
					// "45.5N 10.25W".
					String temp = getString(R.string.txt_antenna) + " " + preciseFormat.format(Math.abs(getAntennaLatitude()));
					temp = (getAntennaLatitude() < 0 ? temp + "S" : temp + "N") + " " + preciseFormat.format(Math.abs(getAntennaLongitude()));
					temp = getAntennaLongitude() < 0 ? temp + "W" : temp + "E";
					temp = temp.replace(",", ".");
					return temp;
				}
			} catch (Exception e) {
				return getString(R.string.txt_unknown_position_channel);
			}
		}
	}
	/**
	 * True only when there is an active network and it is connected.
	 */
	public final boolean isNetworkOnline() {
		if(connectivityManager == null)
			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}
	/**
	 * Checks only that the active network is Wi-Fi, not whether it is connected.
	 */
	public final boolean isOnWifi() {
		if(connectivityManager == null)
			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return true;
        else
            return false;
    }
	/**
	 * Unlike isNetworkOnline, it also counts a network that is still connecting.
	 */
	public final boolean isNetworkConnected() {
		if(connectivityManager == null)
			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		if (ni != null)
			return ni.isConnectedOrConnecting();
		else
			return false;
	}
	/**
	 * Sets the instance, builds number formats with '.' as the decimal separator in every locale,
	 * then loads each setting with its default. An exception stops loading at that point, and the
	 * later fields keep their initial values.
	 */
	@Override
	public final void onCreate() {
		super.onCreate();
		instance = this;
		// The roundAngle methods parse text produced by these formats, so they depend on the '.'
		// separator set here.
		this.formatSymbols = new DecimalFormatSymbols();
		this.formatSymbols.setDecimalSeparator('.');
		this.preciseFormat = new DecimalFormat("#.######", this.formatSymbols);
		coordinateFormat = new DecimalFormat("#.####", this.formatSymbols);
		twoDecimalFormat = new DecimalFormat("#.##", this.formatSymbols);
		oneDecimalFormat = new DecimalFormat("#.#", this.formatSymbols);
		try {
	        SharedPreferences settings = getSharedPreferences("SatDirPrefsFile",android.content.Context.MODE_PRIVATE);
	        privacyPolicyAccepted = settings.getBoolean("PriPol", false);
			satelliteSelected = settings.getBoolean("selSat", false);
			audioOn = settings.getBoolean("Audioo", true);
			cameraBackground = settings.getBoolean("CmrBks", true);
			cameraForeground = settings.getBoolean("CmrFrs", false);
			continuousMode = settings.getBoolean("CntnsM", true);
			reduced = settings.getBoolean("Reducd", false);
			screenshotEnabled = settings.getBoolean("ScrnSht", false);
			shutter = settings.getBoolean("Shuttr", false);
			magnetometer = settings.getBoolean("MgoMtr", true);
			swapRollPitch = settings.getBoolean("swpRllPtch", false);
			multiSatMode = settings.getBoolean("usepSts", false);
			multiSatSelected = settings.getBoolean("slPrSlSt", false);
			firstTime = settings.getBoolean("FrstTm", true);
			balanceEnabled = settings.getBoolean("balnce", true);
			magneticDeclination = settings.getBoolean("MagDcl", true);
			streetCityLookup = settings.getBoolean("StrtCt", true);
			fullScreen = settings.getBoolean("FllScn", false);
			antennaSelected = settings.getBoolean("AntSel", false);
			solidBackground = settings.getBoolean("SolBckgnd", false);
			solidTextBackground = settings.getBoolean("SolTxtBckgnd", true);
			displaySatLatitude = settings.getBoolean("DsplyStLt", false);
			needsRefresh = true;
			invertRoll = settings.getBoolean("InvRll", false);
			invertPitch = settings.getBoolean("InvPtc", false);
			skipCompassWarnings = settings.getBoolean("skpCmpW", false);
			autoGps = settings.getBoolean("AutoGps", true);
			fuseLocation = settings.getBoolean("GPSFuseLoc", true);
			adaptiveFilter = settings.getBoolean("AdtFlt", false);
			includeSatLatitude = settings.getBoolean("IncStLt", false);
			sensorType = settings.getInt("Sensor", -1);
			selectedSatelliteIndex = settings.getInt("Satllt", -1);
			solidColor = settings.getInt("SolClr", getResources().getColor(R.color.colorFlash));
			solidTextColor = settings.getInt("SlTxtClr", getResources().getColor(R.color.colorFlash));
			satelliteColor = settings.getInt("SatClr", 0Xff00ffff);
			compassColor = settings.getInt("CmpsClr", 0Xffffffff);
			skyColor = settings.getInt("SkClr", 0Xff00ffff);
			cameraRotation = settings.getInt("rotCmr", 1);
			// Goes through setSortMode, which does nothing when the stored mode equals the current
			// 0. selectedPresetIndex and the checked set are read after this call, so clearing
			// them here does not lose the saved values.
			setSortMode(settings.getInt("srtSts", 0));
			minLineWidth = settings.getInt("mnLnWdth", 1);
			ballRadius = settings.getInt("BallRd", 0);
			selectedPresetIndex = settings.getInt("indxpst", -1);
			preselectLimit = settings.getInt("nbrpSts", 2);
			antennaLatitude = Double.parseDouble(settings.getString("AntLat", "0.0"));
			antennaLongitude = Double.parseDouble(settings.getString("AntLng", "0.0"));
			// Truncates to seven decimals, so 52.123456789 becomes 52.1234567. The int cast fits
			// because 180 × 1e7 is below 2^31. Declination starts at 0, and setLocation marks
			// gpsOk.
			setLocation((double)((int)(10000000.0 * Double.parseDouble(settings.getString("Lattde", "0.0")))) / 10000000.0,
						(double)((int)(10000000.0 * Double.parseDouble(settings.getString("Longrd", "0.0")))) / 10000000.0,
						Double.parseDouble(settings.getString("Altitd", "0.0")), 0.0);
			// Truncated to one decimal by setAccuracy, with a large default when no value was
			// saved.
			setAccuracy(Double.parseDouble(settings.getString("Accrcy", "10000.0")));
			listBegin = Float.parseFloat(settings.getString("LstBgn", "0.0"));
			// Negative saved bounds are moved back into 0..360, so -90 becomes 270.
			if (listBegin < 0)
				listBegin += 360.0f;
			listEnd = Float.parseFloat(settings.getString("LstEnd", "0.0"));
			if (listEnd < 0)
				listEnd += 360.0f;
			// Clamped to 0..90, so 120 becomes 90 and -5 becomes 0.
			maxLatitude = Float.parseFloat(settings.getString("MaxLat", "30.0"));
			if(maxLatitude > 0f)
				maxLatitude = Math.min(maxLatitude, 90f);
			else
				maxLatitude = Math.max(maxLatitude, 0);
			zenithOffset = Double.parseDouble(settings.getString("offstZmth", "0.0"));
			language = settings.getString("idioma", "en");
			// The list is still empty here, so the search finds nothing and leaves searchIndex
			// unchanged.
			setSearchText(settings.getString("find", ""));
			serverConfig.host = settings.getString("recIpA", "192.168.0.100");
			serverConfig.httpPort = settings.getString("PrtHttp_", "80");
			serverConfig.httpsPort = settings.getString("PrtHttps", "443");
			serverConfig.protocolRadioId = settings.getInt("Protcl", R.id.radioHttp);
			serverConfig.authEnabled = settings.getBoolean("IpAuth", false);
			serverConfig.username = settings.getString("IpUser", "root");
			serverConfig.password = settings.getString("IpPwrd", "");
			speechMode = settings.getInt("Speech", -1);
			speechSpeed = settings.getInt("sSpeed", 10);
			testMode = settings.getBoolean("TstMode", false);
			logToFile = settings.getBoolean("Log2File", false);
			logCat = settings.getBoolean("LogCat", false);
			linuxReceiver = settings.getBoolean("LnxRec", false);
			String presat = settings.getString("presat", "");
			// An empty string is no saved selection; any bad number discards the whole set.
			if(presat.length() > 0) 
				try {
					// Splits the saveSettings form "3 7 12" into {3, 7, 12}.
					for(String text : presat.split(" ")) {
						selectedSatellites.add(Integer.valueOf(text.trim()));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					AppLog.debug("DataExchange", "presat" + e);
					selectedSatellites = new HashSet<>();
				}
			else
				selectedSatellites = new HashSet<>();
			showAllPreselected = settings.getBoolean("SwAlPSats", false);
			fileName = settings.getString("FileName", "");
			storageDirectory = getExternalFilesDir(null);
			if(storageDirectory == null)
				AppLog.debug("DataExchange", "storage == null !!!!!!!!!!!!!!");
			// The saved path is only logged; the next line always replaces it with the current
			// external files directory.
			storagePath = settings.getString("StrgPth",  storageDirectory.getAbsolutePath());
			AppLog.debug("DataExchange", "===== sdCardPath " + storagePath + "  " + storageDirectory.getAbsolutePath());
			storagePath = storageDirectory.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.debug("DataExchange", "SharedPreferences " + e);
			AppLog.debug("DataExchange", "SharedPreferences " + String.valueOf(storageDirectory));
		}
		// Loading ends with needsRefresh false, even if setSortMode set it during loading.
		needsRefresh = false;
		System.gc();
	}

	/**
	 * Logs storage and RAM figures, then asks for garbage collection.
	 */
	@Override
	public final void onLowMemory() {
		super.onLowMemory();
		logMemoryInfo("onLowMemory");
		System.gc();
	}

	/**
	 * Turns the balance off and drops the static instance.
	 */
	@Override
	public final void onTerminate() {
		super.onTerminate();
		balanceEnabled = false;
		instance = null;
		System.gc();
	}

	/**
	 * availableMemory is set to the free space on the data partition in MiB, not RAM; the RAM
	 * figures come from ActivityManager and are only logged, prefixed with txt.
	 */
	public final void logMemoryInfo(String txt) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

		// From API 18 the byte count is read directly; older levels multiply block size by free
		// blocks, with the long cast preventing int overflow.
		if (android.os.Build.VERSION.SDK_INT >= 18) {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            availableMemory = stat.getAvailableBytes()/1048576L;
            AppLog.debug("DataExchange", android.os.Build.VERSION.SDK_INT + " AvailMem " + availableMemory);
		} else {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            availableMemory = stat.getBlockSize() * (long)stat.getAvailableBlocks() / 1024L/1024;
            AppLog.debug("DataExchange", "AvailMem " + availableMemory);
		}

		// Example: 1500 MB prints as 1.46 GB, since 1500/1024 is 1.4648.
		AppLog.info("DataExchange", txt + " MemInt avail " + availableMemory + " MB (" + twoDecimalFormat.format(availableMemory/1024.0) + " GB)");



		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Megabytes by integer division; the free percentage below is cut to a whole number, so
		// 37.9 prints as 37.
		long avail = mi.availMem / 1048576L;
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			long total = mi.totalMem / 1048576L;
			AppLog.info("DataExchange", txt + " CpuMem Avail: " + avail + " MB (" + twoDecimalFormat.format(avail / 1024.0) + " GB), total: " + total + " MB (" + twoDecimalFormat.format(total / 1024.0) + " GB),  free %: " + twoDecimalFormat.format((double)(int)(mi.availMem * 100.0 / mi.totalMem)));
		} else
			AppLog.info("DataExchange", txt + " CpuMem Avail: " + avail + " MB, (" + twoDecimalFormat.format(avail / 1024.0) + " GB)");
	}
	/**
	 * Reports whether the current mode has a selection: the single selection or the preset.
	 */
	public final boolean isSatelliteSelected() {
		synchronized ("No satellite selected.") {
			return !multiSatMode ? satelliteSelected : multiSatSelected;
		}
	}

	/**
	 * Empties the five lists together and resets every selection, including the checked set, so no
	 * stale position survives.
	 */
	public final void clearSatellites() {
		needsRefresh = true;
		satelliteNames.clear();
		satelliteLongitudes.clear();
		satelliteChecked.clear();
		satelliteLatitudes.clear();
		satelliteNotAntenna.clear();
		selectedSatelliteIndex = -1;
		satelliteSelected = false;
		selectedPresetIndex = -1;
		multiSatSelected = false;
		selectedSatellites.clear();
	}

	/**
	 * Stores the text even when nothing matches and returns whether a match was found; as a side
	 * effect it advances searchIndex.
	 */
	public final boolean setSearchText(String t) {
		searchText = t;
		if (indexOfSatellite(t) < 0)
			return false;
		return true;
	}

	/**
	 * Truncates toward zero to one decimal, so 12.37 becomes 12.3.
	 */
	public final void setAccuracy(double a) {
		if (locationData == null)
			return;
		synchronized (locationData) {
			locationData.accuracy = (double)(int)(10.0 * a) / 10.0;
		}
	}
	
	/**
	 * A case-insensitive substring search that starts just after the previous hit and wraps
	 * around, looking at each entry at most once. With names [A1, B, A2] and searchIndex -1, "a"
	 * returns 0, then 2, then 0 again. An empty list returns -1.
	 */
	public final int indexOfSatellite(String name) {
		name = name.toUpperCase();
		String temp;
		for (int count = 0; count < satelliteNames.size(); count++) {
			searchIndex++;
			if (searchIndex >= satelliteNames.size())
				searchIndex = 0;
			temp = satelliteNames.get(searchIndex).toUpperCase();
			if (temp.contains(name) || temp.equalsIgnoreCase(name))
				return searchIndex;
		}
		return -1;
	}
	
	/**
	 * Writes all location fields under the holder's lock and marks gpsOk.
	 */
	public final void setLocation(double aLatitude, double aLongitude, double aAltitude, double aDeclination) {
		if (locationData == null)
			return;
		synchronized (locationData) {
			locationData.altitude = aAltitude;
			locationData.latitude = aLatitude;
			locationData.longitude = aLongitude;
			locationData.declination = aDeclination;
			locationData.gpsOk = true;
			// The holder gets a copy of the flag, so a later change to includeSatLatitude reaches
			// it only through another setLocation call.
			locationData.includeSatLatitude = includeSatLatitude;
		}
	}

	/** Test mode turns the balance on and makes the log include debug lines. */
	public final void applyTestMode(boolean on) {
		// on=false leaves balanceEnabled as it is.
		if (on)
			balanceEnabled = true;
		// Passes the testMode field, not the parameter, so testMode must be updated before this
		// call for the change to reach the log.
		AppLog.configure(this, logCat, logToFile, testMode);
	}

	/** Applies the chosen language to the activity's resources; call before its layout is inflated. */
	public final void setLocale(Activity activity) {
		// Also replaces the JVM-wide default locale, which affects later number and text
		// formatting.
		final Locale locale = new Locale(language);
		Locale.setDefault(locale);
		final Configuration config = activity.getResources().getConfiguration();
		config.setLocale(locale);
		activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
	}

	/**
	 * Only sets the flag and logs the change; AppLog picks it up on the next applyTestMode call.
	 */
	public final void setLogToFile(boolean set) {
		logToFile = set;
		AppLog.info("DataExchange", "LogToFile  " + set);
	}

	/**
	 * In single mode the index becomes the selection and enabled is ignored. In multi mode the
	 * position is added to or removed from the checked set, and its checked flag is updated.
	 */
	public final void setSatelliteChecked(int index, boolean enabled) {
		synchronized ("No satellite selected.") {
			if (index < 0)
				return;
			if (!multiSatMode) {
				selectedSatelliteIndex = index;
				satelliteSelected = true;
			} else {
				// Any change to the checked set clears the chosen preset, so a new one must be
				// picked.
				selectedPresetIndex = -1;
				if (enabled) {
					selectedSatellites.add(index);
					multiSatSelected = false;
				} else {
					if(selectedSatellites.contains(index)) {
						selectedSatellites.remove(index);
						multiSatSelected = false;
					}
				}
				satelliteChecked.set(index, enabled);
			}
		}
	}
	
	/**
	 * A mode equal to the current one does nothing. Otherwise the multi selection is cleared and
	 * the lists are sorted, and the sort rebuilds the selected set from the checked flags at their
	 * new positions.
	 */
	public final void setSortMode(int i) {
		if (i == sortMode)
			return;
		needsRefresh = true;
		sortMode = i;
		selectedPresetIndex = -1;
		multiSatSelected = false;
		selectedSatellites.clear();
		switch (i) {
		case 0:
			sortByValueAsc();
			break;
		case 1:
			sortByValueDesc();
			break;
		case 2:
			sortByNameAsc();
			break;
		case 3:
			sortByNameDesc();
			break;
		}
	}
	
	/**
	 * An exchange sort, O(n²), ascending on the name text from its first space onward, so "12.0E
	 * Alpha" is compared as " Alpha". Every swap moves all five lists and the selected indices
	 * together.
	 */
	public final void sortByNameAsc() {
		String item1, item2, value1, value2, temp;
		Boolean temp2;
		Float temp0;
		int counter = 0;
		for (int index = 0; index < satelliteNames.size(); index++) {
			item1 = satelliteNames.get(index);
			value1 = item1.substring(item1.indexOf(" "));
			counter = index + 1;
			for (int index2 = counter; index2 < satelliteNames.size(); index2++) {
				item2 = satelliteNames.get(index2);
				value2 = item2.substring(item2.indexOf(" "));
				if (value1.compareTo(value2) > 0) {
					temp = satelliteNames.get(index);
					satelliteNames.set(index, satelliteNames.get(index2));
					satelliteNames.set(index2, temp);
					temp0 = satelliteLongitudes.get(index);
					satelliteLongitudes.set(index, satelliteLongitudes.get(index2));
					satelliteLongitudes.set(index2, temp0);
					temp2 = satelliteChecked.get(index);
					satelliteChecked.set(index, satelliteChecked.get(index2));
					satelliteChecked.set(index2, temp2);
					temp0 = satelliteLatitudes.get(index);
					satelliteLatitudes.set(index, satelliteLatitudes.get(index2));
					satelliteLatitudes.set(index2, temp0);
					temp2 = satelliteNotAntenna.get(index);
					satelliteNotAntenna.set(index, satelliteNotAntenna.get(index2));
					satelliteNotAntenna.set(index2, temp2);
					swapSatellites(index, index2);
					// value1 tracks the smallest text now held at position index.
					value1 = value2;
				}
			}
			// Checked rows are added to the selection as their final position is fixed.
			if (satelliteChecked.get(index))
				selectedSatellites.add(index);
		}
		System.gc();
	}
	
	/**
	 * Swaps whenever a later longitude is larger, so the largest comes first. Example [10, 30,
	 * 20]: the first pass gives [30, 10, 20], the second gives [30, 20, 10].
	 */
	public final void sortByValueAsc() {
		float value1;
		Float temp0;
		String temp;
		Boolean temp2;
		int counter = 0;
		for (int index = 0; index < satelliteLongitudes.size(); index++) {
			value1 = satelliteLongitudes.get(index);
			counter = index + 1;
			for (int index2 = counter; index2 < satelliteLongitudes.size(); index2++) {
				if (value1 < satelliteLongitudes.get(index2)) {
					temp0 = satelliteLongitudes.get(index2);
					satelliteLongitudes.set(index, temp0);
					satelliteLongitudes.set(index2, value1);
					temp0 = satelliteLatitudes.get(index);
					satelliteLatitudes.set(index, satelliteLatitudes.get(index2));
					satelliteLatitudes.set(index2, temp0);
					temp = satelliteNames.get(index);
					satelliteNames.set(index, satelliteNames.get(index2));
					satelliteNames.set(index2, temp);
					temp2 = satelliteChecked.get(index);
					satelliteChecked.set(index, satelliteChecked.get(index2));
					satelliteChecked.set(index2, temp2);
					value1 = satelliteLongitudes.get(index);
					temp2 = satelliteNotAntenna.get(index);
					satelliteNotAntenna.set(index, satelliteNotAntenna.get(index2));
					satelliteNotAntenna.set(index2, temp2);
					swapSatellites(index, index2);
				}
			}
			if (satelliteChecked.get(index))
				selectedSatellites.add(index);
		}
		System.gc();
	}
	
	/**
	 * Swaps whenever a later longitude is smaller, so the list ends up ordered from smallest to
	 * largest.
	 */
	public final void sortByValueDesc() {
		float value1;
		Float temp0;
		String temp;
		Boolean temp2;
		int counter = 0;
		for (int index = 0; index < satelliteLongitudes.size(); index++) {
			value1 = satelliteLongitudes.get(index);
			counter = index + 1;
			for (int index2 = counter; index2 < satelliteLongitudes.size(); index2++) {
				if (value1 > satelliteLongitudes.get(index2)) {
					temp0 = satelliteLongitudes.get(index2);
					satelliteLongitudes.set(index, temp0);
					satelliteLongitudes.set(index2, value1);
					temp0 = satelliteLatitudes.get(index);
					satelliteLatitudes.set(index, satelliteLatitudes.get(index2));
					satelliteLatitudes.set(index2, temp0);
					temp = satelliteNames.get(index);
					satelliteNames.set(index, satelliteNames.get(index2));
					satelliteNames.set(index2, temp);
					temp2 = satelliteChecked.get(index);
					satelliteChecked.set(index, satelliteChecked.get(index2));
					satelliteChecked.set(index2, temp2);
					value1 = satelliteLongitudes.get(index);
					temp2 = satelliteNotAntenna.get(index);
					satelliteNotAntenna.set(index, satelliteNotAntenna.get(index2));
					satelliteNotAntenna.set(index2, temp2);
					swapSatellites(index, index2);
				}
			}
			if (satelliteChecked.get(index))
				selectedSatellites.add(index);
		}
		System.gc();
	}
	
	/**
	 * The same exchange sort as sortByNameAsc with the comparison reversed, so the largest name
	 * text comes first.
	 */
	public final void sortByNameDesc() {
		String item1, item2, value1, value2, temp;
		Boolean temp2;
		Float temp3;
		int counter = 0;
		for (int index = 0; index < satelliteNames.size(); index++) {
			item1 = satelliteNames.get(index);
			value1 = item1.substring(item1.indexOf(" "));
			counter = index + 1;
			for (int index2 = counter; index2 < satelliteNames.size(); index2++) {
				item2 = satelliteNames.get(index2);
				value2 = item2.substring(item2.indexOf(" "));

				if (value1.compareTo(value2) < 0) {
					temp = satelliteNames.get(index);
					satelliteNames.set(index, satelliteNames.get(index2));
					satelliteNames.set(index2, temp);
					temp3 = satelliteLongitudes.get(index);
					satelliteLongitudes.set(index, satelliteLongitudes.get(index2));
					satelliteLongitudes.set(index2, temp3);
					temp2 = satelliteChecked.get(index);
					satelliteChecked.set(index, satelliteChecked.get(index2));
					satelliteChecked.set(index2, temp2);
					temp3 = satelliteLatitudes.get(index);
					satelliteLatitudes.set(index, satelliteLatitudes.get(index2));
					satelliteLatitudes.set(index2, temp3);
					temp2 = satelliteNotAntenna.get(index);
					satelliteNotAntenna.set(index, satelliteNotAntenna.get(index2));
					satelliteNotAntenna.set(index2, temp2);
					swapSatellites(index, index2);
					value1 = value2;
				}
			}
			if (satelliteChecked.get(index))
				selectedSatellites.add(index);
		}
		System.gc();
	}

	/**
	 * Makes a selected index follow its entry when two positions swap; each index is only adjusted
	 * while its selection flag is set.
	 */
	public final void swapSatellites(int index1, int index2) {
		if(satelliteSelected) {
			if(index1 == selectedSatelliteIndex) 
				selectedSatelliteIndex = index2;
			else if(index2 == selectedSatelliteIndex) 
				selectedSatelliteIndex = index1;
		}
		if(multiSatSelected) {
			if(index1 == selectedPresetIndex) 
				selectedPresetIndex = index2;
			else if(index2 == selectedPresetIndex) 
				selectedPresetIndex = index1;
		}
	}
	
	/**
	 * Entries after i shift down, and so do the stored indices above i.
	 */
	public final void removeSatellite(int i) {
		// All five lists drop the entry, so they stay aligned.
		needsRefresh = true;
		satelliteNames.remove(i);
		satelliteLongitudes.remove(i);
		satelliteChecked.remove(i);
		satelliteLatitudes.remove(i);
		satelliteNotAntenna.remove(i);
		if(selectedSatellites.contains(i)) {
			selectedSatellites.remove(i);
			multiSatSelected = false;
		}
		// Removing the selected entry clears the single selection; removing one before it moves
		// the index down by one.
		if (i == selectedSatelliteIndex) {
			selectedSatelliteIndex = -1;
			satelliteSelected = false;
		} else if (i < selectedSatelliteIndex)
			selectedSatelliteIndex--;
		if (i < selectedPresetIndex)
			selectedPresetIndex--;
		// Example: selection {2, 5, 7} and removal of 5 give {2, 6}, because 5 is dropped and 7
		// shifts down.
		Integer[] kept = selectedSatellites.toArray(new Integer[0]);
		selectedSatellites.clear();
		for (Integer index : kept)
			selectedSatellites.add(index > i ? index - 1 : index);
	}
	
	/**
	 * Only the first call clears the lists and drops the instance; later calls only ask for
	 * garbage collection.
	 */
	public final void shutdown() {
		synchronized ("DataExchange") {
			if (instance != null) {
				clearSatellites();
				balanceEnabled = false;
				instance = null;
			}
			System.gc();
		}
	}
	/**
	 * Locks this instance, like getServerConfig, so neither sees a half-finished replacement.
	 */
	public final synchronized void setServerConfig(ReceiverSettings serverConfig) {
		this.serverConfig = serverConfig;
	}


	/**
	 * Wraps the value into -180..180 and rounds it through text: isReal uses two decimals,
	 * otherwise six. Example: 370.456 becomes 10.456 and then 10.46, and 190 becomes -170.
	 */
	public final double roundAngle(double value, boolean isReal) {
		// Subtracting floor(value/360)*360 maps any value into [0, 360) first.
		value -= Math.floor(value / 360.0) * 360.0;
		if (value > 180.0)
			value -= 360.0;
		else if (value < -180.0)
			value += 360.0;
		return Double.parseDouble(isReal ? twoDecimalFormat.format(value) : preciseFormat.format(value));
	}
	/**
	 * The float version of roundAngle, with the same wrapping and rounding.
	 */
	public final float roundAngleFloat(float value, boolean isReal) {
		value -= Math.floor(value / 360.0) * 360.0;
		if (value > 180.0)
			value -= 360.0;
		else if (value < -180.0)
			value += 360.0;
		return Float.parseFloat(isReal ? twoDecimalFormat.format(value) : preciseFormat.format(value));
	}
	
	/**
	 * Returns the satelliteNotAntenna flag. Antenna mode without showAllPreselected gives false. A
	 * negative index gives the flag of the current selection, using the single selection when
	 * showAllPreselected is set. Otherwise it gives the flag at index, or false when the index is
	 * out of range.
	 */
	public final Boolean isSatelliteChecked(int index) {
		synchronized ("No satellite selected.") {
			if (antennaSelected && !showAllPreselected) {
				return false;
			}
			if (index < 0) {
				if (!multiSatMode || showAllPreselected)
					return !satelliteSelected || selectedSatelliteIndex < 0 || satelliteNames.size() <= 0 || selectedSatelliteIndex >= satelliteNames.size() ? false
							: satelliteNotAntenna.get(selectedSatelliteIndex);
				else
					return !multiSatSelected || selectedPresetIndex < 0 || satelliteNames.size() <= 0 || selectedPresetIndex >= satelliteNames.size() ? false
							: satelliteNotAntenna.get(selectedPresetIndex);
			} else
				return satelliteNotAntenna.size() <= 0 || index < 0 || index >= satelliteNotAntenna.size() ? false : satelliteNotAntenna.get(index);
		}
	}
	
	/**
	 * Finds where the preset sits in the last getCheckedIndices snapshot and returns 0 when it is
	 * missing; for example [4, 9, 12] with preset 9 gives 1.
	 */
	public final int getSelectedPresetIndex() {
		synchronized ("No satellite selected.") {
			for (int index = 0; index < selectedArray.length; index++) {
				if (selectedArray[index] == selectedPresetIndex)
					return index;
			}
			return 0;
		}
	}
}
