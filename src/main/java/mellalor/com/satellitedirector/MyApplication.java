/*
 * Keeps the app-wide state of a satellite-pointing display in one Application object: smoothed
 * device orientation, GPS position, a satellite list, selection state, display options and
 * localized labels. onCreate restores settings from SharedPreferences, resolves an output
 * directory with initStoragePath, applies the chosen locale and then loads the labels;
 * savePreferences writes the same keys back. Orientation events pass through onSensorChanged,
 * updateOrientation and smoothAngle into the shared OrientationData, which writers lock directly.
 * Satellites enter through addSatellite and are reordered by the sort helpers, called from
 * refreshList or setSortMode. List and selection methods synchronize on noSatSelected.
 */
package mellalor.com.satellitedirector;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * satNames, satAzimuths and satEnabled are parallel lists: index i in each describes the same
 * satellite, so every add, swap or reset must touch all three together or later lookups pair a
 * name with the wrong longitude.
 */
public class MyApplication extends Application {

    
    /**
     * Set in onCreate and cleared by clearSatellites and onTerminate; clearSatellites uses it as a
     * guard, so its save-and-reset body runs only once until onCreate sets it again.
     */
    private static MyApplication instance;
      
    /**
     * Brings an angle into [-180, 180] by adding or subtracting 360 at most twice, so only inputs
     * within [-900, 900] are fully wrapped. NaN and infinities become 0. Examples: 370 gives 10,
     * -200 gives 160, and 180 and -180 are returned unchanged.
     */
    public static double wrapDegrees(double angle) {
        if (Double.isNaN(angle) || Double.isInfinite(angle)) {
            angle = 0.0;
        }
        if (angle > 180.0) {
            angle -= 360.0;
            if (angle > 180.0) {
                angle = angle - 360.0;
            }
        } else if (angle < -180.0) {
            angle = angle + 360.0;
            if (angle < -180.0) {
                angle = angle + 360.0;
            }
        }
        return angle;
    }

    /**
     * The floor-based remainder always lies in [0, 360), and subtracting 360 above 180 moves it
     * into (-180, 180]. Example: -370 gives floor(-1.03) = -2, so r = -370 + 720 = 350, then -10.
     * With intermediate set, the int cast truncates toward zero to two decimals: 12.3456 becomes
     * 12.34 and -10.567 becomes -10.56.
     */
    public static double normalizeAngle(final double angle, final boolean intermediate) {
        double r = angle - (Math.floor(angle / 360.0) * 360.0);
        if (r > 180.0) {
            r -= 360.0;
        } else if (r < -180.0) {
            r += 360.0;
        }
        return intermediate ? ((int) (r * 100.0)) / 100.0 : r;
    }
    
    /**
     * Blends the old and new angle with weights 0.6 and 0.4 along the shorter arc. Current is the
     * signed shortest difference, so Target is the new angle moved to within 180 of old. Example:
     * old 170, new -170 gives Current = wrapDegrees(340) = -20 and Target = 190, so the result is
     * wrapDegrees(76 + 102) = 178. A plain weighted mean would give 34, swinging the reading the
     * long way round.
     */
    private static double smoothAngle(final double old, final double neu) {
    	final double OldStrength = 0.6f; 
    	final double NeuStrength = 0.4f;
        final double Current = wrapDegrees(old - neu);
        final double Target = old - Current;
        return wrapDegrees(Target * NeuStrength + old * OldStrength);
    }
    
    public static String getChannelUrl() {
    	return("http://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
    }
    /**
     * Persisted under "msgCnt" and restored in onCreate; nothing else in this class changes it.
     */
    private int msgCount = 0;
    /**
     * These label fields, from roll through calibrateCompassText, are filled from string resources
     * in onCreate after applyLocale, so they follow the stored language; they stay empty if a
     * lookup fails first.
     */
    private String roll = "";
    private String pitch = "";
    private String skew = "";
    private String magNorth = "";
    private String trueNorth = "";
    private String elevation = "";
    private String azimuth = "";
    private String noGps = "";
    private String noCompass = "";
    private String noSatSel = "";
    private String gpsDisabled = "";
    private String userDefinedPrefix = "";
    private String restartText = "";
    private String turnText = "";
    private String alignText = "";
    private String calibrateCompassText = "";
    /**
     * Shared with whatever thread delivers fixes; setGpsData and setAccuracy write it while
     * holding its own monitor.
     */
    private GpsData gpsData = new GpsData();
    /**
     * Written by updateOrientation and flagOrientationUpdated under its own monitor; readers get
     * the same instance from getOrientationData.
     */
    private OrientationData orientationData = new OrientationData();
    /**
     * Serves two roles: it holds the text shown when nothing is selected, and it is the monitor
     * that list and selection methods synchronize on. onCreate replaces it with the localized
     * text.
     */
    private String noSatSelected = "No satellite selected.";
    /**
     * Position in the parallel lists selected in single mode; onCreate restores -1 when no value
     * was saved, which the bounds checks in getSatelliteLabel treat as no selection.
     */
    private int satIndex = 0;
    private boolean satSelected = false; 
    private boolean presetSelected = false;
    /**
     * Chooses between single selection (satIndex, satSelected) and preset mode (selectedSet,
     * presetIndex, presetSelected); getSatIndex, isSatSelected and getSatelliteLabel answer from
     * whichever pair is active.
     */
    private boolean usePresets = false;
    /**
     * Upper limit on the size of selectedSet that isPresetFull checks and setPresetCount enforces.
     */
    private int presetCount = 2;
    /**
     * Snapshot of selectedSet made by getSelectedIndices. selectPreset and findSelectedPresetIndex
     * index into the latest snapshot, so getSelectedIndices must run before either, or they meet
     * null or stale positions.
     */
    private Integer[] selectedIndices;  
    /**
     * Integer positions into the parallel lists. It is saved as its toString form, such as "[2,
     * 5]", and parsed back in onCreate. Its iteration order is HashSet order, not sorted.
     */
    private Set selectedSet = new HashSet();
    private int presetIndex = 0;
    /**
     * compact is the current choice and picks key variants when onCreate reads settings;
     * compactMode is set only by commitCompactMode and picks the key variants savePreferences
     * writes. This keeps separate selection settings for each mode.
     */
    private boolean compact = false;
    private boolean compactMode = false;
    /**
     * Entries are Strings of the form "longitude name" as passed to addSatellite.
     */
    private ArrayList satNames = new ArrayList();
    /**
     * Float longitudes in (-180, 180], east positive, stored by addSatellite.
     */
    private ArrayList satAzimuths = new ArrayList();
    /**
     * Boolean check marks for preset mode, kept in step with selectedSet by setSatSelected,
     * refreshList and the sorts.
     */
    private ArrayList satEnabled = new ArrayList();
    private boolean audioOn=true;
    private boolean cameraBack=true;
    private boolean cameraFront=false;
    private boolean showContinents = false;
    private int cameraRotation=1;
    private int skyColor = Color.CYAN;
    private int starColor = Color.CYAN;
    private int compassColor = Color.WHITE;
    /**
     * When fixedList is on, getSatelliteLabel and getSatAzimuth use fixedAzimuth instead of any
     * list entry.
     */
    private boolean fixedList = false;
    private double fixedAzimuth = 0.0;
    /**
     * listBegin and listEnd are kept in [0, 360) by their setters and used only by addSatellite
     * when rangeFilter is on.
     */
    private boolean rangeFilter = false;
    private double listBegin =0.0, listEnd = 0.0;
    /**
     * 0 and 1 sort by longitude descending and ascending, 2 and 3 by name ascending and
     * descending.
     */
    private int sortMode = 0;
    /**
     * Set by setSortMode on a real change and not cleared anywhere in this class.
     */
    private boolean sortChanged = false;
    private boolean screenshot = false;
    private boolean idleFlag = false;
    private boolean shutter = false;
    private boolean magnetometerOn = true;
    private boolean swapRollPitch = false;
    /**
     * Added to the raw azimuth in onSensorChanged before wrapping, so it shifts every reported
     * heading.
     */
    private double offsetAzimuth = 0.0;      
    /** Line width. */
    private int lineWidth = 0;
    /** Ball radius */
    private int ballRadius = 0;
    /** Balance display */
    private boolean balance = true;
    /** First start flag. */
    private boolean firstTime = true;
    private boolean hintShown = false;
    private boolean magneticDeclination = false;
    private String searchText = "";
    private String language = "en";
    public final String prefsName = "SatDirPrefsFile";
    /**
     * Receives every line of /proc/mounts on each initStoragePath call; the storage choice is made
     * by substring search in this text.
     */
    StringBuilder mountsText = new StringBuilder();   
    private String outputPath = null;
	private File outputDir;
	String appDataPath;
	/**
	 * Candidate output directories: entries 0 to 6 are tried only below API 18, and entries 7 to 9
	 * on both paths.
	 */
	String[] storagePaths = new String[10];  
    private TheSetupView setupView = null;  
    /**
     * Position of the last hit of findSatellite; starting at -1 makes the first search begin at
     * entry 0.
     */
    int searchIndex = -1;
    private final float lowPassOld = 0.4f;
    private final float lowPassNew = 0.6f;
    /**
     * Filter state carried between sensor samples by updateOrientation; firstSensorSample makes
     * the next sample seed it directly.
     */
    private double filteredAzimuth = 0.0;
    private double filteredRoll = 0.0;
    private double filteredPitch = 0.0;
    private boolean firstSensorSample = true;
    /**
     * Holds the length of the latest magnetic-field vector; it is copied into
     * orientationData.magnitude on the next orientation update.
     */
    private float accelMagnitude = 0.0f;
    
    /**
     * The first sample after a reset seeds the filter directly, so smoothing does not start from
     * zero or stale angles; later samples go through smoothAngle. Results are copied into locals
     * and then published under the orientationData lock, so a reader holding the same lock sees
     * all six fields from one update.
     */
    private void updateOrientation(double neuAzt, double neuP, double neuR, int accuracy)
    {
    	if (firstSensorSample == true)
    	{
    		filteredAzimuth = neuAzt;
    		filteredPitch = neuP;
    		filteredRoll = neuR;
    		firstSensorSample = false;
    	}
    	else 
    	{
    		filteredAzimuth = smoothAngle(filteredAzimuth, neuAzt);
    		filteredPitch = smoothAngle(filteredPitch, neuP);
    		filteredRoll = smoothAngle(filteredRoll, neuR);
    	}
    	final double roll = filteredRoll;
    	final double pitch = filteredPitch;
    	final double azimuth = filteredAzimuth;
    	final float accel = accelMagnitude;

    	if (orientationData != null)
    	{
        	synchronized (orientationData)
        	{
        		orientationData.roll = roll;
        		orientationData.pitch = pitch;
        		orientationData.azimuth = azimuth;
        		orientationData.updated = true;
        		orientationData.magnitude = accel;
        		orientationData.accuracy = accuracy;
            }
    	}
    }
    
    /**
     * For orientation events, values[0] is azimuth and values[1] and values[2] are pitch and roll.
     * When swapRollPitch is set, pitch takes values[2] and roll takes the negated values[1]. Each
     * angle is wrapped before filtering. Any exception is printed and the event is dropped.
     */
    public final void onSensorChanged(SensorEvent event) {
        try{  
            // handle change in sensor readable values
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) { 
                if( swapRollPitch )
                	updateOrientation( wrapDegrees( event.values[0] + offsetAzimuth ), 
                                       wrapDegrees( event.values[2] ), 
                                       wrapDegrees( -event.values[1] ), 
                                       event.accuracy );
                else
                	updateOrientation( wrapDegrees( event.values[0] + offsetAzimuth ), 
                    				   wrapDegrees( event.values[1] ), 
                    				   wrapDegrees( event.values[2] ), 
                    				   event.accuracy);
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            	// Euclidean length computed in double: a reading of (3, 4, 0) gives 5.
            	accelMagnitude =  (float)Math.sqrt((double) event.values[0] * event.values[0] + (double) event.values[1] * event.values[1]+ (double) event.values[2] * event.values[2]);
            }  
         }
         catch(Exception e)
         {
        	 e.printStackTrace();
        	 return;
         }
    }
    
    /**
     * Enabling also requests focus, so the field becomes active at once. Disabling hides the soft
     * keyboard through the field's window token.
     */
    public final void setTextInputEnabled(EditText editText, boolean enabled){

    	editText.setCursorVisible(enabled);  
    	editText.setFocusable(enabled);  
    	editText.setFocusableInTouchMode(enabled);  
    	if (enabled) {  
    	     editText.requestFocus();  
    	} else { //disable.   
    	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	    imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	      
    	}
	}
 
	/**
	 * Only records the path and its File; the directory is not created here, and the path is
	 * stored only by the next savePreferences.
	 */
	final void setOutputPath(String path) {
		outputPath = path;
		outputDir = new File(outputPath);
	}

	/**
	 * The last character decides the hemisphere: "30.0W" becomes 360 - 30 = 330, and "19.2E"
	 * parses as 19.2; replacing the letter with a space still parses, because Float.valueOf trims
	 * whitespace. An empty string throws StringIndexOutOfBoundsException before parsing. Only
	 * entries that pass the range filter are appended to all three lists.
	 */
	public final void addSatellite(String name, String longitude)
    {
    	final char lastChar = longitude.charAt(longitude.length()-1);
    	float longit;
    	if( lastChar == 'W')
    		longit = 360.0f - Float.valueOf( longitude.replace('W',' ') );
    	else
    		longit = Float.valueOf( longitude.replace('E',' ') );
    	
    	synchronized (noSatSelected) {
			boolean isValid = true;
			// The kept arc always runs from listEnd eastward to listBegin, crossing 0 when needed.
			// With begin 30 and end 300, longitudes 10 and 330 are kept and 100 is dropped; with
			// begin 300 and end 30, only [30, 300] is kept. Equal bounds keep only that exact
			// longitude.
			if (rangeFilter) {
				if (listBegin < listEnd) {
					if (!(longit <= listBegin) && !(longit >= listEnd))
						isValid = false;
				} else // listBegin >= listEnd
				{
					if (!(longit >= listEnd) || !(longit <= listBegin))
						isValid = false;
				}
			}
			if (!isValid)
				return;

			// Stored as (-180, 180], so 330 becomes -30, while the display name keeps the text
			// exactly as given.
			longit = longit > 180.0f ? longit - 360.0f : longit;
			satNames.add(longitude + " " + name);
			satAzimuths.add(longit);
			satEnabled.add(false);
		}
    }

    public final void setSetupView(TheSetupView theSetupView) {
    	setupView = theSetupView;
    }

    /** Get Setup View. */
    public final TheSetupView getSetupView() {
        return setupView;
    }

    public final void setFixedList(boolean isFixedList) { fixedList = isFixedList; }
    public final boolean isSwapRollPitch() { return swapRollPitch; }
    public final double getOffsetAzimuth() { return offsetAzimuth; }
    /**
     * The lock is released on return and the live object is handed out, so callers that need a
     * consistent set of fields must synchronize on it themselves.
     */
    public final GpsData getGpsData() { 
        synchronized (gpsData) {
            return gpsData;
        }
    }
    public final OrientationData getOrientationData() { 
        synchronized (orientationData) {
            return orientationData;
        }
    }
    
    /**
     * Marks the current angles as new without changing them.
     */
    public final void flagOrientationUpdated()
    {
    	if( orientationData != null )
        	synchronized (orientationData) {
        		orientationData.updated = true;
        	}
    }
    
    /**
     * Synchronizes on an interned string literal, so any code locking the same literal shares this
     * monitor. Preferences are saved before the reset, so the stored balance is the value before
     * it is set to false here.
     */
    public final void clearSatellites() {
        synchronized ("DataExchange") {
            if (instance != null) {
            	savePreferences();
                satNames = new ArrayList();
                satAzimuths = new ArrayList();
                satEnabled = new ArrayList();
                balance = false;
                instance = null;
            }
            System.gc();
        }
    }
    /**
     * Each key matches one read in onCreate. Doubles are stored as strings because
     * SharedPreferences has no double type. compactMode chooses the key variants for the selection
     * settings. commit in finally writes whatever was put before an exception.
     */
    public final void savePreferences()
    {
    	SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
    	SharedPreferences.Editor edit = settings.edit();
    	try {
    		final GpsData gpsLocation = getGpsData();
    		edit.putBoolean("Cmpct", compact);
    		edit.putBoolean(compactMode?"selSatCmpct":"selSat", satSelected);
    		edit.putBoolean("Audio",audioOn);	
    		edit.putBoolean("CmrBs",cameraBack);	
    		edit.putBoolean("CmrFs",cameraFront);	
    		edit.putBoolean("Cntns",showContinents);	
    		edit.putBoolean("Rdcd",rangeFilter);
    		edit.putBoolean("FxdLst",fixedList);
    		edit.putBoolean("ScrnSht",screenshot);
    		edit.putBoolean("Shttr",shutter);
    		edit.putBoolean("MgoMtr",magnetometerOn);
    		edit.putBoolean("swpRllPtch",swapRollPitch);
    		edit.putBoolean(compactMode?"usepsatsCmpct":"usepsats",usePresets);
    		edit.putBoolean(compactMode?"selPreSelSatCmpct":"selPreSelSat",presetSelected);
    		edit.putBoolean("FirstTime",firstTime);
    		edit.putBoolean("blnce",balance);
    		edit.putBoolean("MagDecl",magneticDeclination);
    		// Location fields are read through getGpsData without holding its lock.
    		edit.putString("Lat",String.valueOf(gpsLocation.latitude));
    		edit.putString("Long",String.valueOf(gpsLocation.longitude));
    		edit.putString("Alt",String.valueOf(gpsLocation.altitude));
    		edit.putString("Acc",String.valueOf(gpsLocation.accuracy));
    		edit.putInt(compactMode?"SatCmpct":"Sat",satIndex);
    		edit.putInt("StClr",starColor);
    		edit.putInt("CmpssClr",compassColor);
    		edit.putInt("SkClr",skyColor);
    		edit.putInt("rotCmr",cameraRotation);
    		edit.putInt("srtSts",sortMode);
    		edit.putInt("msgCnt",msgCount);
    		edit.putInt("mnLnWdth",lineWidth);
    		edit.putInt("BallRad",ballRadius);
    		edit.putInt(compactMode?"indexpsatCmpct":"indexpsat",presetIndex);
    		edit.putInt(compactMode?"nbrpsatsCmpct":"nbrpsats",presetCount);
    		edit.putString("FxdAzmth",String.valueOf(fixedAzimuth));
    		// The begin and end values are saved in (-180, 180]; setListBegin and setListEnd turn
    		// a negative value back into [0, 360) on load, so 300 is saved as -60 and read back as
    		// 300.
    		edit.putString("LstBgn",String.valueOf(getListBegin()));
    		edit.putString("LstEnd",String.valueOf(getListEnd()));
    		edit.putString("offstZmth",String.valueOf(offsetAzimuth));
    		edit.putString("idioma",language);
    		edit.putString("fnd",searchText);
    		// toString gives a form such as "[2, 5]", which onCreate strips of its brackets and
    		// splits on commas.
    		edit.putString(compactMode?"ssatCmpct":"ssat",selectedSet.toString());
    		edit.putString("strg", outputPath);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return;
    	}
    	finally
    	{
    		edit.commit(); 
    		System.gc();
    	}
    }
    
	/**
	 * Sets both the JVM default locale and the resource configuration from the language code;
	 * onCreate calls it before reading labels so getString returns the chosen language.
	 */
	public final void applyLocale() { 
	    final Configuration config = getBaseContext().getResources().getConfiguration();
	    final Locale locale = new Locale(language);
	    Locale.setDefault(locale);
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config, null); 
	}

    public final String getLanguage() {
    	return language;
    }

    public final int getLineWidth() {
    	return lineWidth;
    }

    public final int getBallRadius() {
    	return ballRadius;
    }

    public final int getPresetCount() {
    	return presetCount;
    }

    /**
     * True once the number of checked presets reaches or passes presetCount.
     */
    public final boolean isPresetFull() {
    	return selectedSet.size() >= presetCount;
    }
    
    public final boolean isUsePresets() {
    	return usePresets;
    }

    /** Return normalized begin range. */
    public final double getListBegin() {
    	// Example: a stored 300 is returned as -60; values up to 180 pass through unchanged.
    	return listBegin > 180.0 ? listBegin - 360.0 : listBegin;
    }
    
    /** Return normalized end range. */
    public final double getListEnd() {
    	return listEnd > 180.0 ? listEnd - 360.0 : listEnd;
    }
    
    public final boolean isScreenshot() {
    	return screenshot;
    }
    
    public final boolean isShutter() {
    	return shutter;
    }
    
    public final boolean isMagnetometerOn() {
    	return magnetometerOn;
    }
    
    public final boolean isAudioOn() {
    	return audioOn;
    }
        
  	public final boolean isCameraFront() {
    	return cameraFront;
    }
        
  	public final boolean isCameraBack() {
    	return cameraBack;
    }
        
  	public final boolean isCameraEnabled() {
    	return cameraBack | cameraFront;
    }
        
  	public final boolean isShowContinents() {
    	return showContinents;
    }
  	
  	/** Return compass color. */
  	public final int getCompassColor() {
  		return compassColor;
  	}

  	/** Return star color. */
  	public final int getStarColor() {
  		return starColor;
  	}

  	/** Return sky color. */
  	public final int getSkyColor() {
  		return skyColor;
  	}
    
  	public final boolean isBalance() {
    	return balance;
    }
  	
  	/** Disable first time. */
  	public final void disableFirstTime() {
  		firstTime = false;
  	}

  	/** Return first time. */
  	public final boolean isFirstTime() {
  		return firstTime;
  	}

	/** Return output file directory. */
	final File getOutputDir() {
		// The directory is resolved lazily when onCreate did not set outputPath.
		if (outputPath == null)
			initStoragePath();
		return outputDir;
	}
	
	/** Set fixed azimuth. */
	public final void setFixedAzimuth(double azimuth) {
		fixedAzimuth = azimuth;
	}
	
	/**
	 * All five fields, including the updated flag, are written under the gpsData lock so a locked
	 * reader never sees half an update.
	 */
	public final void setGpsData(double lat, double lon, double alt, float time )
	{
	    if( gpsData != null )
	    	synchronized (gpsData) {
	    		gpsData.altitude = alt;
	    		gpsData.latitude = lat;
	    		gpsData.longitude = lon;
	    		gpsData.time = time;
	    		gpsData.updated = true;
	        }
	}
	
  	public final void setCameraRotation(int value) {
    	cameraRotation = value;
    }
        
	/**
	 * Negative indices are ignored. In single mode the index becomes the selection. In preset mode
	 * a check adds to selectedSet and an uncheck removes it and clears presetSelected only if it
	 * was present; satEnabled is set either way and throws for an index past the list. The
	 * presetCount cap is checked separately by isPresetFull.
	 */
	public final void setSatSelected(int satIdx, boolean setCheck )
	{
	    synchronized (noSatSelected) {
	    	if( satIdx >= 0 ) {
	    		if( !usePresets ) {
	    			satIndex = satIdx;
	    			satSelected = true;
	    		}
	    		else {
	    			if( setCheck ) 
	    				selectedSet.add( satIdx );
	    			else if( selectedSet.contains( satIdx ) ) {
	    				selectedSet.remove( satIdx );
	    				presetSelected = false;
	    			}
	    			satEnabled.set( satIdx, setCheck );
	    		}
	    	}
	    }
	}
	
    /**
     * Precedence: a calibration prompt when compass accuracy is 0 or 1 (unreliable or low) on API
     * above 13, then the fixed azimuth, then the selected entry for the active mode, and
     * noSatSelected otherwise.
     */
    public final String getSatelliteLabel() {
    	final int calib;
        synchronized (noSatSelected) {
			calib = orientationData.accuracy;
	        // show calibration message
	        if (calib == 0 || calib == 1) {
	            // compass accuracy notification
	            if (Build.VERSION.SDK_INT > 13) {
	           		return getString(R.string.txt_calibrate_compass);
	            }
	        }
	        // determine which satellite to use
	        if (fixedList) {
	            // Positive values get an E suffix, others their absolute value with W: -5.5 yields
	            // prefix plus "5.5W", and 0 yields "0.0W".
	            return fixedAzimuth > 0 ? userDefinedPrefix + fixedAzimuth + 'E'
	                    : userDefinedPrefix + Math.abs(fixedAzimuth) + 'W';
	        }
	        else if( !usePresets ){
			    if( satSelected && satIndex >= 0 && satIndex < satNames.size() && satNames.size() > 0 )
			       return (String) satNames.get(satIndex);
			}
	        else {
		        if( presetSelected && presetIndex >= 0 && presetIndex < satNames.size() && satNames.size() > 0 )
		    		   return (String) satNames.get(presetIndex);
		      }
			return noSatSelected; 
		}
    }
    
    /**
     * Returns presetIndex in preset mode and satIndex otherwise, so the result depends on
     * usePresets at call time.
     */
    public final int getSatIndex()
    {
    	synchronized (noSatSelected) {
    		return usePresets?presetIndex:satIndex;
		}
    }

    public final boolean isPresetSelected()
    {
    	synchronized (noSatSelected) {
        	return presetSelected;
		}
    }
    
    /**
     * Returns the position of presetIndex within the latest selectedIndices snapshot, or 0 when it
     * is absent or the snapshot is empty. The comparison unboxes each Integer.
     */
    public final int findSelectedPresetIndex()
    {
    	synchronized (noSatSelected) {
        	for( int i = 0; i < selectedIndices.length; i++ )
        		if( selectedIndices[i] == presetIndex )
        			return i;
        	return 0;
		}
    }
    
    /**
     * Rebuilds the snapshot from selectedSet in HashSet iteration order and keeps it in
     * selectedIndices for selectPreset and findSelectedPresetIndex.
     */
    public final Integer[] getSelectedIndices()
    {
    	synchronized (noSatSelected) {
    		selectedIndices = new Integer[selectedSet.size()]; 
    		selectedIndices = (Integer[]) selectedSet.toArray(selectedIndices);
    		return selectedIndices;
		}
    }

    public final int getNearestSatIndex()
    {
    	synchronized (noSatSelected) {
	        return findNearestSatellite();
		}
    }  
    
	/**
	 * Returns a 1-based position: count starts at 1, so the first entry yields 1, and 1 is also
	 * returned when nothing is closer than 180. Differences are plain subtraction without
	 * wrapping, so 170 and -170 count as 340 apart. Example: location 10 with longitudes -30, 5,
	 * 20 gives differences 40, 5, 10 and returns 2. Ties keep the earlier entry.
	 */
	private int findNearestSatellite() {
		float locAz; // longitude of the current location
		synchronized (gpsData) {
			locAz = (float) gpsData.longitude;
		}

		int count = 1;
		int index = 1;
		float ref = 180.0f;
		for (Object o : satAzimuths) {
			if (Math.abs(((Float) o - locAz)) < ref) {
				ref = Math.abs(((Float) o - locAz));
				index = count;
			}
			count++;
		}
		return index;
	}

    
    public final boolean isSatSelected()
    {
    	synchronized (noSatSelected) {
    		return usePresets?presetSelected:satSelected;
		}
    }
    
    /**
     * A satIndex past the end resets both indices and the selection. An empty list gets two
     * disabled placeholder rows at longitude 0, so index 0 stays valid. The list is then re-sorted
     * with full false, so satIndex and presetIndex keep their positions rather than following
     * entries. Finally every index in selectedSet is checked again in satEnabled.
     */
    public final void refreshList() {
    	if( satIndex >= satNames.size() )
		{
    		satIndex = 0;
    		presetIndex = 0;
    		satSelected = false;
		}
		
		if( satNames.size() == 0 ) {
			satIndex = 0;
			presetIndex = 0;
			satSelected = false;
			satNames.add("!! All Satellites reduced !!");
				satAzimuths.add(0.0F);
				satEnabled.add(false);
				satNames.add(getString(R.string.txt_reducelist));
				satAzimuths.add(0.0F);
				satEnabled.add(false);
		}
		System.gc();
        // sort by the selected mode
		switch (sortMode) {
		case 0:
			sortByAzimuthDesc(false); break;
		case 1:
			sortByAzimuthAsc(false); break;
		case 2:
			sortByNameAsc(false); break;
		case 3:
			sortByNameDesc(false); break;
		}
        // recover selections
		Integer[] sel = getSelectedIndices();
		if (sel.length > 0) {
			for (int i = 0; i < sel.length; i++) {
				satEnabled.set(sel[i], true);
			}
		}
    }
    

    
	/**
	 * The next orientation sample seeds the filter instead of being blended with old angles.
	 */
	public final void resetOrientationFilter() {
		firstSensorSample = true;
	}
	
	public final synchronized void lockState()
	{
	}
	
	public final synchronized void unlockState()
	{
	}
	
	/** Return output file directory path. */
	final String getOutputPath() {
		if (outputPath == null) {
			initStoragePath();
		}
		return outputPath;
	}

	/** Set List begin range. */
	public final void setListBegin(double begin) {
		// Negative input is shifted into [0, 360): -60 is stored as 300.
		listBegin = begin < 0 ? begin + 360.0 : begin;
	}

	/** Set satellite list sort mode: 0/1 by longitude, 2/3 by name. */
	public final void setSortMode(int mode) {
		// Only a real change acts. The set is cleared first because the sort rebuilds it from the
		// satEnabled flags at the new positions. full is true, so satIndex and presetIndex follow
		// their entries. An unknown mode is stored and the set cleared, but nothing is sorted.
		if (mode != sortMode) {
			sortChanged = true;
			sortMode = mode;
			selectedSet.clear();
			switch (mode) {
			case 0:
				sortByAzimuthDesc(true); break;
			case 1:
				sortByAzimuthAsc(true); break;
			case 2:
				sortByNameAsc(true); break;
			case 3:
				sortByNameDesc(true); break;
			}
		}
	}

	/** Set Search text. */
	public final void setSearchText(String string) {
		searchText = string;
	}
	
	/** Set Range filter. */
	public final void setRangeFilter(boolean selected) {
		rangeFilter = selected;
	}

	/** Set List end range. */
	public final void setListEnd(double end) {
		listEnd = end < 0 ? end + 360.0 : end;
	}

	/** Set the line width. */
	public final void setLineWidth(int value) {
		lineWidth = value;
	}

	/** Set language. */
	public final void setLanguage(String language) {
		this.language = language;
	}

	/** Set compact mode. */
	public final void setCompact(boolean isCompact) {
		compact = isCompact;
	}

	/**
	 * Search is case-insensitive and resumes after the previous hit; searchIndex wraps to 0 at the
	 * end of the list. Every entry is examined once, the one at the starting position last.
	 * Returns -1 when nothing matches.
	 */
	public final int findSatellite(String name) {

		String search = name.toUpperCase();
		int satIdx = -1;
		for (int i = 0; i < satNames.size(); i++) {
			if (satIdx >= 0) {
				break;
			}
			// Advancing before the test skips the previous hit. Example: with three entries,
			// searchIndex 1 and a match only at 0, entries 2 and then 0 are tested and 0 is
			// returned. An empty list returns -1 without moving searchIndex.
			searchIndex++;
			if (searchIndex >= satNames.size())
				searchIndex = 0;
			if (((String) satNames.get(searchIndex)).toUpperCase().indexOf(search, 0) >= 0) {
				satIdx = searchIndex;
			}
		}
		return satIdx;
	}

	/** Return roll text. */
	public final String getRoll() {
		return roll;
	}

	/** Set offset azimuth. */
	public final void setOffsetAzimuth(double offset) {
		offsetAzimuth = offset;
	}

	/** Set Ball radius value */
	public final void setBallRadius(int value) {
		ballRadius = value;
	}

	/** Set hint shown. */
	public final void setHintShown(boolean value) {
		hintShown = value;
	}

	/** Return pitch text. */
	public final String getPitch() {
		return pitch;
	}

	/** Set magnetic declination. */
	public final void setMagneticDeclination(boolean value) {
		magneticDeclination = value;
	}

	/** Set accuracy. */
	public final void setAccuracy(double accuracy) {
        if( gpsData != null )
	    	synchronized (gpsData) {
	    		// Truncates toward zero to one decimal: 12.37 is stored as 12.3.
	    		gpsData.accuracy = ((((int)(accuracy*10.0))/10.0));
	        }
	}

	/** Setter - Preset Count selection. */
	public final void setPresetCount(int count) {
		presetCount = count;
		// Exceeding the new limit drops every preset and its check mark rather than trimming: with
		// three checked and the count lowered to 2, all three are cleared. presetIndex and
		// presetSelected are left as they were.
		if (selectedSet.size() > presetCount) {
			Integer[] sel = getSelectedIndices();
			if (sel.length > 0) {
				for (int i = 0; i < sel.length; i++) {
					satEnabled.set(sel[i], false);
				}
				selectedSet.clear();
			}
		}
	}

	/** Return skew text. */
	public final String getSkew() {
		return skew;
	}

	/** Setter - use preset selection. */
	public final void setUsePresets(boolean use) {
		usePresets = use;
	}

	/** Setter - Sky color selection. */
	public final void setSkyColor(int color) {
		skyColor = color;
	}

	/** Return magnetic north text. */
	public final String getMagNorth() {
		return magNorth;
	}

	/** Set Screenshot. */
	public final void setScreenshot(boolean value) {
		screenshot = value;
	}

	/** Setter - Star color selection. */
	public final void setStarColor(int color) {
		starColor = color;
	}

	/** Return elevation text. */
	public final String getElevation() {
		return elevation;
	}

	/** Setter - shutter selection. */
	public final void setShutter(boolean shutter) {
		this.shutter = shutter;
	}

	/** Setter - Compass color selection. */
	public final void setCompassColor(int color) {
		compassColor = color;
	}

	/** Return satellite azimuth. */
	public final float getSatAzimuth(int idx) {
		synchronized (noSatSelected) {
			// The fixed azimuth wins when fixedList is on. Otherwise the stored longitude is
			// returned only if satSelected is set and idx is in range, else 0.
			return fixedList ? (float) fixedAzimuth : (satSelected && satAzimuths.size() > 0 && idx < satAzimuths.size() && idx >= 0) ? ((Float) satAzimuths.get(idx))
					.floatValue()
					: 0.0f;
		}
	}

	/** Return azimuth text. */
	public final String getAzimuth() {
		return azimuth;
	}

	/** Setter - Magnetometer selection. */
	public final void setMagnetometerOn(boolean on) {
		magnetometerOn = on;
	}

	/** Return no GPS text. */
	public final String getNoGps() {
		return noGps;
	}

	/** Setter - Audio Selection. */
	public final void setAudioOn(boolean onOff) {
		audioOn = onOff;
	}

	/** Set index from preset list */
	public final void selectPreset(int index) {
		synchronized (noSatSelected) {
			// index is a position in the last getSelectedIndices snapshot, the same order
			// getSatNames uses in preset mode; it is mapped to a list position here and throws
			// when out of range.
			presetIndex = selectedIndices[index];
			presetSelected = true;
		}
	}

	/** Return no compass text. */
	public final String getNoCompass() {
		return noCompass;
	}

	/** Setter - Camera front. */
	public final void setCameraFront(boolean isFcmr) {
		cameraFront = isFcmr;
	}

	/** Return no satellite selection text. */
	public final String getNoSatSel() {
		return noSatSel;
	}

	/** Setter - Camera back. */
	public final void setCameraBack(boolean isRcmr) {
		cameraBack = isRcmr;
	}

	/** Return GPS disabled text. */
	public final String getGpsDisabled() {
		return gpsDisabled;
	}

	/** Setter - Continents. */
	public final void setShowContinents(boolean show) {
		showContinents = show;
	}

	/** Return turn text. */
	public final String getTurn() {
		return turnText;
	}

	/** Setter - Balance. */
	public final void setBalance(boolean isBalance) {
		balance = isBalance;
	}

	/** Return align text. */
	public final String getAlign() {
		return alignText;
	}

	/** Setter - Swap Roll Pitch. */
	public final void setSwapRollPitch(boolean swap) {
		swapRollPitch = swap;
	}

	@Override
	public void onCreate() {
		// instance is set first so that clearSatellites, which savePreferences needs, works after
		// startup.
		super.onCreate();
		instance = this;
		/* load default/stored preferences */
		try {
			SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
			// Read first, because compact picks the key variants for the selection settings that
			// follow.
			setCompact(settings.getBoolean("Cmpct", true));
			satSelected = settings.getBoolean(compact?"selSatCmpct":"selSat", false);
			audioOn=settings.getBoolean("Audio", true);
			cameraBack = settings.getBoolean("CmrBs", true);
			cameraFront = settings.getBoolean("CmrFs", false);
			showContinents = settings.getBoolean("Cntns", true);
			rangeFilter = settings.getBoolean("Rdcd", false);
			fixedList = settings.getBoolean("FxdLst", false);
			screenshot = settings.getBoolean("ScrnSht", false);
			shutter = settings.getBoolean("Shttr", false);
			magnetometerOn = settings.getBoolean("MgoMtr", true);
			swapRollPitch = settings.getBoolean("swpRllPtch", false);
			usePresets = settings.getBoolean(compact?"usepsatsCmpct":"usepsats", false);
			presetSelected = settings.getBoolean(compact?"selPreSelSatCmpct":"selPreSelSat", false);
			firstTime = settings.getBoolean("FirstTime", true);
			balance = settings.getBoolean("blnce", true);
			magneticDeclination = settings.getBoolean("MagDecl", false);
			// Latitude and longitude are truncated toward zero to seven decimals; 180 × 1e7 =
			// 1.8e9 still fits in an int.
			setGpsData(((int)(Double.valueOf(settings.getString("Lat","0.0"))*1e7))/1e7, ((int)(Double.valueOf(settings.getString("Long","0.0"))*1e7))/1e7, Double.valueOf(settings.getString("Alt","0.0")), 0.0f );
			// With no saved value the accuracy starts at 10000.0.
			setAccuracy( Double.valueOf(settings.getString("Acc","10000.0")) );
			satIndex = settings.getInt(compact?"SatCmpct":"Sat", -1);
			starColor = settings.getInt("StClr", Color.CYAN);
			compassColor = settings.getInt("CmpssClr", Color.WHITE);
			skyColor = settings.getInt("SkClr", Color.CYAN);
			cameraRotation = settings.getInt("rotCmr", 1);
			// The lists are still empty here, so only the mode is stored; selectedSet is filled
			// afterwards, so the clear inside setSortMode does not erase it.
			setSortMode(settings.getInt("srtSts", 0));
			msgCount = settings.getInt("msgCnt", 0);
			lineWidth = settings.getInt("mnLnWdth", 1);
			ballRadius = settings.getInt("BallRad",0);
			presetIndex = settings.getInt(compact?"indexpsatCmpct":"indexpsat",-1);
			presetCount = settings.getInt(compact?"nbrpsatsCmpct":"nbrpsats",2);
			fixedAzimuth = Double.valueOf( settings.getString("FxdAzmth","0.0") );
			setListBegin( Double.valueOf( settings.getString("LstBgn","0.0") ) );
			setListEnd( Double.valueOf( settings.getString("LstEnd","0.0") ) );
			offsetAzimuth = Double.valueOf( settings.getString("offstZmth","0.0") );
			language = settings.getString("idioma", "en");
			searchText = settings.getString("fnd","");
			String savedSet = settings.getString(compact?"ssatCmpct":"ssat","");
			// Strips the brackets from the toString form. A saved "[]" leaves an empty string, and
			// parsing it throws; the inner catch then leaves selectedSet empty. Any bad entry
			// discards the whole set, including entries already parsed.
			String trimmedSavedSet = savedSet.substring(1, savedSet.length() - 1);
			try {
				String[] savedSetArr = trimmedSavedSet.split(",");
				for (int i = 0; i < savedSetArr.length; i++) {
					selectedSet.add(Integer.valueOf(savedSetArr[i].trim()));
				}
			} catch (Exception ex) {
				selectedSet = new HashSet();
			}
			outputPath = settings.getString("strg", "");
			// An empty stored path means none was chosen, so the storage search runs; the
			// directory is then created if missing.
			if (outputPath.equals("")) {
				initStoragePath();
			}

			outputDir = new File(outputPath);

			if (!outputDir.exists()) {
				outputDir.mkdirs();
				outputDir.mkdir();
			}
			refreshState(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs outside the try block, so the locale is applied even if loading settings failed,
		// and before the labels so they come in that language.
		applyLocale();
		try {
			roll = getString(R.string.txt_roll);
			pitch = getString(R.string.txt_pitch);
			skew = getString(R.string.txt_skew);
			magNorth = getString(R.string.txt_mag_north);
			trueNorth = getString(R.string.txt_true_north);
			elevation = getString(R.string.txt_elv);
			azimuth = getString(R.string.txt_azimuth);
			noGps = getString(R.string.txt_no_gps);
			noCompass = getString(R.string.txt_no_compass);
			noSatSel = getString(R.string.txt_no_sat_sel);
			gpsDisabled = getString(R.string.txt_gps_disabled);
			noSatSelected = getString(R.string.txt_no_sat_sel);
			// The trailing space separates this prefix from the value in getSatelliteLabel.
			userDefinedPrefix = getString(R.string.txt_userdefined) + ' ';
			restartText = getString(R.string.txt_restart);
			turnText = getString(R.string.txt_turn);
			alignText = getString(R.string.txt_align);
			calibrateCompassText = getString(R.string.txt_calibrate_compass);

		} catch (Exception e) {
		}
		System.gc();
	}

	private synchronized void refreshState() {
	}

	/**
	 * appDataPath ends in "files/dummy//". Because File drops the trailing slashes, the later
	 * replace of "dummy" turns ".../files/dummy" into ".../files/". On API 18 and above with
	 * mounted external storage, the app Pictures directory is created and scanned, then the first
	 * of paths 7 to 9 whose mount point appears in /proc/mounts wins, else that Pictures
	 * directory. Without mounted storage the public Pictures directory is used. Below API 18 the
	 * candidates are tested in array order by substring match.
	 */
	private void initStoragePath() {
			appDataPath = getApplicationContext().getPackageName()+"/files/dummy//";  
			storagePaths[0] = "/mnt/sdcard/external_sd/SatDir/";
			storagePaths[1] = "/mnt/sdcard/ext_sd/SatDir/";
			storagePaths[2] = "/mnt/extSdCard/SatDir/";
			storagePaths[3] = "/mnt/sdcard/SatDir/";
			storagePaths[4] = "/mnt/sdcard-ext/SatDir/";
			storagePaths[5] = "/sdcard/SatDir/";
			storagePaths[6] = "/storage/sdcard0/SatDir/";
			storagePaths[7] = "/storage/external_SD/Android/data/"+appDataPath;
			storagePaths[8] = "/storage/emulated/0/Android/data/"+appDataPath;
			storagePaths[9] = "/storage/emulated/legacy/Android/data/"+appDataPath;
		    try {
		         final FileInputStream fstream = new FileInputStream("/proc/mounts");
		         final DataInputStream in = new DataInputStream(fstream);
		         final BufferedReader br = new BufferedReader(new InputStreamReader(in));
	             String line;
	             while ((line = br.readLine()) != null)
	             {
	            	mountsText.append(line+"\n");
	             }
		         in.close();
		         File file;
		         if (Build.VERSION.SDK_INT >= 18) {  
		        	 final StringBuilder sheText = mountsText;
			         if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
						file.mkdirs(); 
						file.mkdir();
						notifyMediaScanner(file);
						MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null, null);
					
			            if (sheText.indexOf("/storage/external_SD") >= 0)
			            {
			            	outputPath = storagePaths[7];
							file = new File(outputPath);
			            }
			            else if (sheText.indexOf("/storage/emulated/0") >= 0)
			            {
			            	outputPath = storagePaths[8];
							file = new File(outputPath);
			            }
			            else if (sheText.indexOf("/storage/emulated/legacy") >= 0)
			            {
			            	outputPath = storagePaths[9];
							file = new File(outputPath);
			            }
			            else
			            {
							file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
							outputPath = file.toString();
			            }
			            
			         } else {
				        file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES); 
			         }	
		             
			         file.mkdirs(); 
					 file.mkdir(); 
					 notifyMediaScanner(file);
					 MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null, null);
			         // replace removes every occurrence of "dummy" anywhere in the path, not just
			         // the final segment.
			         outputPath = file.toString().replace("dummy","");  
			         outputDir = new File(outputPath);
		        }
		        else {
		            
		            final StringBuilder sheText = mountsText;
	            	if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) )
	            	{
			            if (sheText.indexOf("/mnt/sdcard/external_sd") >= 0)
			            {
			            	outputPath = storagePaths[0];
			            }
			            else if (sheText.indexOf("/mnt/sdcard/ext_sd") >= 0)
			            {
			            	outputPath = storagePaths[1];
			            }
			            else if (sheText.indexOf("/mnt/extSdCard") >= 0)
			            {
			            	outputPath = storagePaths[2];
			            }
			            else if (sheText.indexOf("/mnt/sdcard") >= 0)
			            {
			            	outputPath = storagePaths[3];
			            }
			            else if (sheText.indexOf("/mnt/sdcard-ext") >= 0)
			            {
			            	outputPath = storagePaths[4];
			            }
			            else if (sheText.indexOf("/sdcard") >= 0)
			            {
			            	outputPath = storagePaths[5];
			            }
			            else if (sheText.indexOf("/storage/sdcard0") >= 0)
			            {
			            	outputPath = storagePaths[6];
			            }
			            else if (sheText.indexOf("/storage/external_SD") >= 0)
			            {
			            	outputPath = storagePaths[7];
			            }
			            else if (sheText.indexOf("/storage/emulated/0") >= 0)
			            {
			            	outputPath = storagePaths[8];
			            }
			            else if (sheText.indexOf("/storage/emulated/legacy") >= 0)
			            {
			            	outputPath = storagePaths[9];
			            }
	            		// When no mount name matches, outputPath keeps its prior value; if that is
	            		// null, new File throws NullPointerException and the catch block's
	            		// fallback applies.
	            		file = new File(outputPath);
	            	}
	            	else
	        			file = getFilesDir();
	            		               
			        file.mkdirs();
			        file.mkdir();
			               
		            outputPath = file.toString().replace("dummy","");  
		            final File outStorage = new File(outputPath);
		            // mkdir creates only the last path segment, after "dummy" has been stripped.
		            outStorage.mkdir();
		            outputDir =  outStorage;
			     } 
		        // Both branches end here, so outputPath always matches outputDir's string form,
		        // without a trailing slash.
		        outputPath = outputDir.toString();
	            notifyMediaScanner(outputDir);
		    } catch (Exception e) {
		          e.printStackTrace();
		          outputPath = getFilesDir().toString()+"/SatDir/";
		          outputDir = new File(outputPath);
		          outputDir.mkdirs();
		          outputDir.mkdir();
		          notifyMediaScanner(outputDir);
		    }  
		}

		/**
		 * Above API 13 it asks MediaScannerConnection to scan the path and also broadcasts a scan
		 * request; older versions broadcast both the scan and the media-mounted intents for the
		 * file URI.
		 */
		private void notifyMediaScanner(File file) {  
			final Uri contentUri = Uri.fromFile(file);  
			if (Build.VERSION.SDK_INT > 13)  
			{  
				final Intent RefreshIntent= new Intent(  
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
				RefreshIntent.setData(contentUri);  
				MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null, null);
				sendBroadcast(RefreshIntent);  
			}  
			else  
			{  	
				 final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
				 intent.setData(contentUri);  
				 sendBroadcast(intent);  				
				final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED); //Broadcast the Media Scanner Intent to trigger it  
				mediaScanIntent.setData(contentUri);  
				sendBroadcast(mediaScanIntent);  
			}  
		}  
	
		@Override 
	    public void onLowMemory() { 
	        super.onLowMemory(); 
	    } 
	 
	    @Override 
	    public void onTerminate() { 
	        super.onTerminate(); 
	        // Mirrors the reset in clearSatellites, but without saving preferences.
	        balance = false;
	        instance = null;
	        System.gc();
	    } 

 	public final String getSearchText() {
		return searchText;
	}

	/**
	 * With sort true or in single mode, the live satNames list is returned, so changes made by a
	 * caller alter the stored list. In preset mode it builds a new list of the checked names in
	 * getSelectedIndices order and refreshes that snapshot, so positions here match those
	 * selectPreset expects.
	 */
	public final ArrayList getSatNames(boolean sort) {
		synchronized (noSatSelected) {
			if( sort || !usePresets )
				return satNames;
			else
			{
		    	ArrayList sel = new ArrayList();
		       int i;
		       Integer[] selN = getSelectedIndices();
		       if( selN.length > 0)
		       for( i = 0; i < selN.length; i++ )
		       {
		    	   sel.add( satNames.get(selN[i]) );
		       }
		       
		       return sel;
			}
		}

    }

  	public final boolean isFixedList() {
		return fixedList;
	}
	
  	public final double getFixedAzimuth() {
		return fixedAzimuth;
	}
	  	
  	public final boolean isRangeFilter() {
		return rangeFilter;
	}
  	
  	public final boolean isCompact() {
		return compact;
	}

  	/** commitCompactMode config settings. */
  	public final void commitCompactMode() {
  		// Latches the current compact choice so savePreferences writes the matching key variants.
  		compactMode = compact;
  	}
  	
  	/** Return hint shown. */
  	public final boolean isHintShown() {
  		return hintShown;
  	}

   	/** Return magnetic declination. */
  	public final boolean isMagneticDeclination() {
  		return magneticDeclination;
  	}
  	
  	public final int getCameraRotation() {
  		return cameraRotation;
  	}
  	
  	public final int getSortMode() {
  		return sortMode;
  	}
  	
  	public final boolean isSortChanged() {
  		return sortChanged;
  	}

	// keep the selected indices pointing at the same satellites after two entries were swapped
	private void updateSelectionAfterSwap(int first, int second, boolean adjust)
	{
		// Only runs when adjust is true. An index equal to one swapped position moves to the
		// other: swapping 2 and 5 with satIndex 5 makes it 2.
		if (satSelected && adjust) {
			if (first == satIndex) {
				satIndex = second;
			} else if (second == satIndex) {
				satIndex = first;
			}
		}
		if (presetSelected && adjust) {
			if (first == presetIndex) {
				presetIndex = second;
			} else if (second == presetIndex) {
				presetIndex = first;
			}
		}
	}
  		
	/**
	 * Exchange selection sort over the parallel lists. It compares the name text from the first
	 * space onward, so the leading longitude is ignored. Each finished position i whose enabled
	 * flag is set is added to selectedSet, the last position too.
	 */
	private void sortByNameAsc(boolean full)
	{
		// sort satellite names, azimuth, and enabled in parallel
		for (int i = 0; i < satNames.size(); i++) {
			String a = (String)satNames.get(i);
			// The substring keeps the leading space. A name without a space gives -1 here and
			// substring throws.
			int idx1 = a.indexOf(" "); 
			String Smin = a.substring(idx1);
			for (int j = i + 1; j < satNames.size(); j++) {
				String b = (String) satNames.get(j);
				int idx2 = b.indexOf(" "); 
				String Suw = b.substring(idx2);
				// Each time a smaller name turns up it is swapped into position i at once, so i
				// always holds the least name seen so far.
				if (Smin.compareTo(Suw) > 0) {
					Smin = Suw;
					String str = (String) satNames.get(i);
					satNames.set(i, satNames.get(j));
					satNames.set(j, str);

					Float f = (Float) satAzimuths.get(i);
					satAzimuths.set(i, satAzimuths.get(j));
					satAzimuths.set(j, f);

					boolean bl = (Boolean) satEnabled.get(i);
					satEnabled.set(i, satEnabled.get(j));
					satEnabled.set(j, bl);

					updateSelectionAfterSwap(i, j, full);
				}
			}
			// Position i is final at this point, so its check mark is recorded under its new
			// index.
			if ((Boolean) satEnabled.get(i)) {
				selectedSet.add(i);
			}
		}
		System.gc();
	}

	/**
	 * Same exchange sort as sortByNameAsc with the comparison reversed, so names run from greatest
	 * to least, ignoring the leading longitude.
	 */
	private void sortByNameDesc(boolean full)
	{
		// sort satellite names, azimuth, and enabled in parallel
		for (int i = 0; i < satNames.size(); i++) {
			String a = (String)satNames.get(i);
			int idx1 = a.indexOf(" "); 
			String Smin = a.substring(idx1);
			for (int j = i + 1; j < satNames.size(); j++) {
				String b = (String) satNames.get(j);
				int idx2 = b.indexOf(" "); 
				String Suw = b.substring(idx2);
				if (Smin.compareTo(Suw) < 0) {
					Smin = Suw;
					String str = (String) satNames.get(i);
					satNames.set(i, satNames.get(j));
					satNames.set(j, str);

					Float f = (Float) satAzimuths.get(i);
					satAzimuths.set(i, satAzimuths.get(j));
					satAzimuths.set(j, f);

					boolean bl = (Boolean) satEnabled.get(i);
					satEnabled.set(i, satEnabled.get(j));
					satEnabled.set(j, bl);

					updateSelectionAfterSwap(i, j, full);
				}
			}
			if ((Boolean) satEnabled.get(i)) {
				selectedSet.add(i);
			}
		}
		
		System.gc();
	}

	/**
	 * Exchange sort by longitude, greatest first, keeping all three lists in step. Example: 10,
	 * -30, 45 becomes 45, -30, 10 after i = 0 and 45, 10, -30 after i = 1.
	 */
	private void sortByAzimuthDesc(boolean full)
	{
		// sort satellite names, azimuth, and enabled in parallel
		for (int i = 0; i < satAzimuths.size(); i++) {
			float max = (Float)satAzimuths.get(i);
			for (int j = i + 1; j < satAzimuths.size(); j++) {
				float a = ((Float) satAzimuths.get(j)).floatValue();
				if (max < a) {
					satAzimuths.set(i, a);
					satAzimuths.set(j, max);

					String str = (String) satNames.get(i);
					satNames.set(i, satNames.get(j));
					satNames.set(j, str);

					boolean bl = (Boolean) satEnabled.get(i);
					satEnabled.set(i, satEnabled.get(j));
					satEnabled.set(j, bl);

					updateSelectionAfterSwap(i, j, full);
					// Position i now holds a, so later comparisons are made against it.
					max = a;
				}
			}
			if ((Boolean) satEnabled.get(i)) {
				selectedSet.add(i);
			}
		}
		System.gc();
	}

	/**
	 * Exchange sort by longitude, least first; like sortByAzimuthDesc it swaps into position i
	 * whenever a smaller value appears and records checked positions as they become final.
	 */
	private void sortByAzimuthAsc(boolean full)
	{
		// sort satellite names, azimuth, and enabled in parallel
		for (int i = 0; i < satAzimuths.size(); i++) {
            float max = (Float)satAzimuths.get(i);
			for (int j = i + 1; j < satAzimuths.size(); j++) {
				float a = ((Float) satAzimuths.get(j)).floatValue();
				if ( (float)max > (float)a) {
					satAzimuths.set(i, a);
					satAzimuths.set(j, max);

					String str = (String) satNames.get(i);
					satNames.set(i, satNames.get(j));
					satNames.set(j, str);

					boolean bl = (Boolean) satEnabled.get(i);
					satEnabled.set(i, satEnabled.get(j));
					satEnabled.set(j, bl);

					updateSelectionAfterSwap(i, j, full);
					max = a;
				}
			}
			if ((Boolean) satEnabled.get(i)) {
				selectedSet.add(i);
			}
		}
		System.gc();
	}
}
