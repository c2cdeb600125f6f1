/*
 * Shows the device position (latitude, longitude, altitude, accuracy), the magnetic declination
 * for that position and an optional street/city line, and pushes these values into the shared
 * application object. Fixes come from one of two sources, chosen by app.fuseLocation: the fused
 * location client, or the platform GPS provider through GpsLocationListener. Both sources end in
 * updateLocation, which stores the fix in fields. refreshValues then publishes the values,
 * recomputes declination, fills the text fields, may start an address lookup thread and recolours
 * the fields through refreshDisplay. The flags gpsProviderPresent, gpsReceiving and app.autoGps
 * together decide whether GPS owns the fields (locked and coloured by accuracy) or the user may
 * type them. onResumeFragment and onUpdateFragment call switchOrStartGps to keep the running
 * source in line with the setting, and onDestroyFragment stops both sources and then clears app,
 * activity and context, so no other method may run after it.
 */
package app.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.satellite.ui.ActionClickListener;
import app.satellite.ui.NoCompassDialog;
import app.satellite.ui.NumericEditorActionListener;
import app.satellite.DeclinationHolder;
import app.satellite.AppLog;
import app.satellite.MagneticField;
import app.callbacks.MultiClickListener;
import app.callbacks.SwitchCheckListener;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.data.MyApplication;

public class GpsFragment extends Fragment implements FragmentCallbacks
{
    /**
     * Kept across onCreateView calls so a recreation with saved state can hand back the already
     * built view tree instead of inflating again.
     */
    public View rootView;


    public EditText latitudeView;
    public EditText longitudeView;
    public EditText accuracyView;
    public EditText declinationView;
    public EditText altitudeView;
    public EditText streetCityView;
    public CheckBox useGpsCheckBox;
    public TextView dateTimeView;

    /**
     * Derived by updateDeclination from latitude, longitude and altitude; it keeps its old value
     * while declinationLocked is true.
     */
    public double declination = 0d;  // to store declination calculation
    public double latitude = 0d;
    public double longitude = 0d;
    public double altitude = 0d;
    /**
     * 10000 marks "no usable fix": startGps resets to it and updateLocation uses it when a
     * Location has no accuracy, and since it is not below 50, refreshDisplay shows such a value on
     * a red background.
     */
    public double accuracy = 10000d;

    public MyApplication app;
    public FragmentActivity activity;
    public Context context;
    public static final int DEFAULT_FLAG = 0;

    /**
     * Seeded in onCreateView from the values saved in the application, with the current time, and
     * replaced by every fix that updateLocation accepts; onResumeFragment feeds it back through
     * updateLocation to redisplay the last fix.
     */
    public Location lastLocation = new Location("Last Location");
    public LocationManager locationManager;
    /**
     * Only read here, when GpsLocationListener builds the fix label text.
     */
    public int satelliteCount = 0;
    /**
     * Set true by the platform listener on an accepted fix in automatic mode.
     */
    public boolean hasFix = false;

    public GpsLocationListener gpsListener;
    public GnssStatusCallback gnssStatusCallback;
    public GpsStatusListener gpsStatusListener;

    public FusedLocationProviderClient googleLocationClient;
    public LocationRequest locationRequest;

    /**
     * Minimum time between platform GPS updates passed to requestLocationUpdates; onResumeFragment
     * sets it back to 500 ms.
     */
    public long minTimeMs = 500L;
    public boolean internetAvailable = false;
    public boolean gpsProviderPresent = false;
    /**
     * Set true by every incoming fix and by checkGpsProviders when the provider is enabled, and
     * false when the provider is disabled; with gpsProviderPresent and app.autoGps it selects the
     * "GPS active" branch in refreshDisplay and updateInputsEnabled.
     */
    public boolean gpsReceiving = false;
    /**
     * While true, updateDeclination leaves declination unchanged and only redisplays it.
     */
    public boolean declinationLocked = false;
    /**
     * Set to UTC in onCreateView, so fix times from either source are shown in UTC and not local
     * time.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() );

    /**
     * Fused-provider callback, registered in startGps on the main looper. It ignores results
     * unless automatic GPS and the fused source are both selected, so a delivery that arrives
     * after switching to manual or platform mode changes nothing.
     */
    public final LocationCallback locationListener = new LocationCallback()
    {
        @Override
        public final void onLocationResult( LocationResult locationResult )
        {
            // Set before the mode check, so even an ignored batch marks GPS as receiving for the
            // next refreshDisplay.
            gpsReceiving = true;
            if ( app.autoGps && app.fuseLocation )
            {
                // A batch may hold several locations; each one is applied in order and the last
                // one is what remains in the fields and the label.
                for (Location location : locationResult.getLocations())
                {
                    // Update UI with location data
                    updateLocation( location );
                    refreshValues();
                    Date date = new Date(location.getTime());
                    dateTimeView.setText( dateFormat.format(date));
                }
            }
        }
    };

    /**
     * Counts taps on the hidden test-mode image; onResumeFragment and onPauseFragment reset it, so
     * all 15 taps have to fall within one visible period.
     */
    public int tapCount = 0;
    public long gpsStartTime = 0L;
    public long lastStatusTime = 0L;
    public String satelliteSignals = "";
    /**
     * refreshValues starts an address lookup thread only while this is false and sets it before
     * starting, so repeated refreshes do not create parallel lookups.
     */
    public boolean geocodeStarted = false;
    public boolean positionLookupRunning = false;

    /**
     * Create new Instance. Create, add System Button listener and disable the New Location Field for manual input.
     */
    @SuppressLint( "MissingPermission" )
    @Override
    public final View onCreateView( LayoutInflater layoutInflater, final ViewGroup container, Bundle savedInstanceState )
    {
        // Setup order below matters: the application and the saved position are read before the
        // views are bound, and locationManager must exist before checkGpsProviders and startGps
        // run.
        AppLog.debug( "TabFragment_1", "onCreateView 1" );
        // On recreation the saved-state path returns rootView as held by this instance; all setup
        // below runs only on a fresh create or a new instance, so views and listeners are bound once.
        if ( savedInstanceState != null && rootView != null )
        {
            return rootView;
        }
        // Cached for the listeners and helpers that use them; onDestroyFragment sets both to null.
        activity = getActivity();
        context = getContext( );

        // The application context must be a MyApplication, because the fragment reads its settings
        // and shared location data throughout.
        app = ( MyApplication ) activity.getApplicationContext();
        // Applied once here because dateFormat is final and shared by both fix sources.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        rootView = layoutInflater.inflate( R.layout.fragment_1, container, false );          // Inflate the layout for this fragment

        activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );     // Keep the soft keyboard hidden

        DeclinationHolder declinationHolder;
        // Takes the reference under the same lock that updateDeclination uses when it writes
        // app.locationData.declination; the fields are read after the block.
        synchronized ( app.locationData )
        {
            declinationHolder = app.locationData;
        }
        latitude = declinationHolder.latitude;
        longitude = declinationHolder.longitude;
        altitude = declinationHolder.altitude;

        accuracy = declinationHolder.accuracy;
        internetAvailable = app.isNetworkOnline();

        // Gives lastLocation the saved position and the current time, so onResumeFragment has a
        // valid Location to replay before any fix arrives.
        lastLocation.setLatitude( ( float ) latitude );                  // Initialize lastLocation with imported values
        lastLocation.setLongitude( ( float ) longitude );
        lastLocation.setAltitude( ( float ) altitude );
        lastLocation.setAccuracy( ( float ) accuracy );
        lastLocation.setTime( System.currentTimeMillis() );

        dateTimeView = ( TextView ) rootView.findViewById(R.id.txtDateTimeAndProvider );
        declinationView = ( EditText ) rootView.findViewById(R.id.editDeclination );
        streetCityView = ( EditText ) rootView.findViewById(R.id.editStreetCity );
        latitudeView = ( EditText ) rootView.findViewById(R.id.editLatitude );
        longitudeView = ( EditText ) rootView.findViewById(R.id.editLongitude );
        altitudeView = ( EditText ) rootView.findViewById(R.id.editAltitude );
        accuracyView = ( EditText ) rootView.findViewById(R.id.editAccuracy );

        longitudeView.setSingleLine( );
        latitudeView.setSingleLine( );
        altitudeView.setSingleLine( );
        accuracyView.setSingleLine( );
        declinationView.setSingleLine( );

        // All fields start without focus; updateInputsEnabled later gives focus back to the
        // position fields only when GPS is not supplying them.
        app.setEditTextFocus( latitudeView, false );
        app.setEditTextFocus( longitudeView, false );
        app.setEditTextFocus( altitudeView, false );
        app.setEditTextFocus( accuracyView, false );
        app.setEditTextFocus( streetCityView, false );
        app.setEditTextFocus( declinationView, false );

        // Signed decimal input, because latitude, longitude and altitude can be negative or
        // fractional.
        longitudeView.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL );
        latitudeView.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL );
        altitudeView.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL );
        accuracyView.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL );

        // The declination field is editable only in test mode with automatic GPS switched off; the
        // same rule is applied again on tap toggle, resume and update.
        boolean editable = app.testMode && !app.autoGps;
        setManualInputsEnabled( editable );

        // The number tells the listener which field it handles
        declinationView.setOnEditorActionListener( new NumericEditorActionListener( this, 1 ) );
        declinationView.setOnTouchListener( new FieldTouchListener( this, 1 ) );

        latitudeView.setOnEditorActionListener( new FieldEditorActionListener( this, 1 ) );
        latitudeView.setOnTouchListener( new FieldTouchListener( this, 2 ) );
        longitudeView.setOnEditorActionListener( new FieldEditorActionListener( this, 2 ) );
        longitudeView.setOnTouchListener( new FieldTouchListener( this, 3 ) );

        altitudeView.setOnEditorActionListener( new FieldEditorActionListener( this, 3 ) );
        altitudeView.setOnTouchListener( new FieldTouchListener( this, 4 ) );

        accuracyView.setOnEditorActionListener( new FieldEditorActionListener( this, 4 ) );
        accuracyView.setOnTouchListener( new FieldTouchListener( this, 5 ) );

        streetCityView.setOnEditorActionListener( new FieldEditorActionListener( this, 0 ) );
        streetCityView.setOnTouchListener( new FieldTouchListener( this, 0 ) );

        // The address field is shown only while lookup is enabled; onResumeFragment and
        // onUpdateFragment apply the setting again.
        int vis = app.streetCityLookup ? View.VISIBLE : View.GONE;
        streetCityView.setVisibility( vis );

        ( ( Button ) rootView.findViewById(R.id.buttonCalibrate )).setOnClickListener( new ActionClickListener( this, 2 ) );
        ( ( Button ) rootView.findViewById(R.id.buttonGpsFix )).setOnClickListener( new MultiClickListener( this, 2 ) );

        // The checkbox starts from app.autoGps; onProviderDisabled greys it out and
        // onProviderEnabled enables it again.
        useGpsCheckBox = ( CheckBox ) rootView.findViewById(R.id.checkBoxUseGps );
        useGpsCheckBox.setChecked( app.autoGps );
        useGpsCheckBox.setOnCheckedChangeListener( new SwitchCheckListener( 1, this ) );

        ImageView testMode = ( ImageView ) rootView.findViewById(R.id.imageViewTestMode );
        testMode.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public final void onClick( View v )
            {
                // Trace: taps 1 to 14 only count up and return; the 15th resets the count to 0 and
                // flips test mode, so another 15 taps flip it back.
                tapCount++;
                if ( tapCount < 15 )
                {
                    return;
                }
                tapCount = 0;
                app.testMode = !app.testMode;
                AppLog.info( "DataExchange", "TestMode  " + app.testMode );
                String msg = getString( R.string.txt_test_mode ) + " " + app.testMode;
                msg += "\n Free MB: " + app.availableMemory;
                Toast.makeText( activity, msg, Toast.LENGTH_SHORT ).show();
                if ( app.testMode )
                {
                    activity.setTitle( getString( R.string.txt_location ) + " " + getString( R.string.txt_test_mode ) );
                    // applyTestMode(true) is called only when entering test mode; leaving it only
                    // restores the title.
                    app.applyTestMode( true );
                }
                else
                {
                    activity.setTitle( getString( R.string.txt_location ) );
                }
                // Recomputed because test mode has just changed, which changes whether the
                // declination field may be edited.
                boolean editable = app.testMode && !app.autoGps;
                setManualInputsEnabled( editable );
            }
        } );

        locationManager = ( LocationManager ) activity.getSystemService( Context.LOCATION_SERVICE );
        // checkGpsProviders must run before startGps because the platform branch of startGps
        // registers only when gpsProviderPresent is set.
        checkGpsProviders();
        startGps();
        updateInputsEnabled();                             // Update input fields
        refreshValues();                                   // Show values in the new fields

        return rootView;
    }



    /**
     * Inner class, so the platform callbacks read and write the fragment's fields and views
     * directly.
     */
    public final class GpsLocationListener implements LocationListener
    {
        /**
         * First setLastLocation method if a location has been received, then activates all other value setter methods.
         */
        @Override
        public final void onLocationChanged( Location location )
        {
            gpsReceiving = true;
            // With a null location or manual mode the label asks for input instead, and the typed
            // values stay untouched.
            if ( location != null && app.autoGps )
            {
                Date date = new Date( location.getTime());
                String tm = dateFormat.format(date) + ", locked on " + satelliteCount + " GpsSats";
                dateTimeView.setText( tm );
                if ( app.autoGps )
                {
                    updateLocation( location );
                    refreshValues();
                    // Set only after the fields have been updated and published from this fix.
                    hasFix = true;
                }
            }
            else
            {
                dateTimeView.setText( R.string.txt_input_gps_data );
            }
        }

        @Override
        public final void onProviderDisabled( String provider )
        {
            AppLog.error( "TabFragment_1", "onProviderDisabled " + provider );
            gpsReceiving = false;
            // Connectivity is read again here so the updateStreetField call made through
            // updateInputsEnabled works with a current value.
            internetAvailable = app.isNetworkOnline();
            dateTimeView.setText( getString( R.string.txt_gps_disabled ) );
            dateTimeView.setBackgroundColor( Color.RED );

            // The checkbox stays disabled until the provider is enabled again.
            useGpsCheckBox.setEnabled( false );

            // With gpsReceiving now false the position fields become editable, and refreshDisplay
            // switches them to the white "not active" look.
            updateInputsEnabled();
            refreshDisplay();
        }

        @Override
        public final void onProviderEnabled( String provider )
        {
            // Re-enabling resets the label color and opens the checkbox again; reception resumes
            // when the next fix arrives.
            dateTimeView.setBackgroundColor( getResources().getColor( R.color.colorGrijs ) );
            // Also called directly by startGps with an empty provider name to reset the label and
            // checkbox before registering.
            useGpsCheckBox.setEnabled( true );
        }

        @Override
        public final void onStatusChanged( String provider, int status, Bundle extras )
        {
            // Need to include this method, even if it does nothing
        }


    }

    /**
     * Does nothing for a null location or in manual mode, so values typed by the user are never
     * overwritten by a late fix. A missing altitude becomes 0 and a missing accuracy becomes
     * 10000, the "no fix" marker.
     */
    public final void updateLocation( Location location )
    {
        if ( location == null || !app.autoGps )
        {
            return;
        }
        latitude = location.getLatitude(          );
        longitude = location.getLongitude();
        altitude = (location.hasAltitude() ? location.getAltitude(): 0);
        accuracy = (location.hasAccuracy() ? location.getAccuracy(): 10000.0);
        // Keeps the Location object itself, so onResumeFragment later replays exactly this fix.
        lastLocation = location;
    }

    /**
     * Applies the colour scheme for the current state and also publishes accuracy to the
     * application.
     */
    public final void refreshDisplay()
    {
        accuracyView.setText( app.oneDecimalFormat.format( accuracy ) );
        app.setAccuracy( accuracy );
        // The same condition, negated, is used by updateInputsEnabled to decide whether the fields
        // can be edited.
        boolean active = ( gpsProviderPresent && gpsReceiving && app.autoGps );
        if ( active )
        {
            accuracyView.setTextColor( Color.BLACK );
            longitudeView.setTextColor( Color.BLACK );
            latitudeView.setTextColor( Color.BLACK );
            altitudeView.setTextColor( Color.BLACK );
            updateStreetField();
            int color = Color.RED;
            // Example: accuracy 12 gives green, 35 gives yellow, and 80 or the default 10000 gives
            // red.
            if ( accuracy < 20d )
            {
                color = Color.GREEN;
            }
            else if ( accuracy < 50d )
            {
                color = Color.YELLOW;
            }
            longitudeView.setBackgroundColor( color );
            latitudeView.setBackgroundColor( color );
            altitudeView.setBackgroundColor( color );
            accuracyView.setBackgroundColor( color );
        }
        else
        {
            longitudeView.setTextColor( Color.BLACK );
            latitudeView.setTextColor( Color.BLACK );
            altitudeView.setTextColor( Color.BLACK );
            accuracyView.setTextColor( Color.BLACK );
            longitudeView.setBackgroundColor( Color.WHITE );
            latitudeView.setBackgroundColor( Color.WHITE );
            altitudeView.setBackgroundColor( Color.WHITE );
            accuracyView.setBackgroundColor( Color.WHITE );
            updateStreetField();
        }
    }

    /**
     * Three states: offline shows a red no-internet message, online with GPS supplying the
     * position greys the field out, and otherwise the field is open for typing an address.
     */
    public final void updateStreetField()
    {
        internetAvailable = app.isNetworkOnline();
        if ( internetAvailable )
        {
            if ( app.autoGps && gpsReceiving )
            {
                streetCityView.setEnabled( false );
                streetCityView.setTextColor( Color.WHITE );
                streetCityView.setBackgroundColor( getResources().getColor( R.color.colorGrijs ) );
            }
            else
            {
                streetCityView.setEnabled( true );
                streetCityView.setTextColor( Color.BLACK );
                streetCityView.setBackgroundColor( Color.WHITE );
            }
        }
        else
        {
            streetCityView.setEnabled( false );
            // Replaces whatever address text was shown; the field keeps this text until something
            // writes to it again.
            streetCityView.setText( R.string.txt_no_internet );
            streetCityView.setTextColor( Color.WHITE );
            streetCityView.setBackgroundColor( Color.RED );
        }
    }

    /**
     * Picks the model by app.magneticDeclination: when false it uses the platform GeomagneticField
     * at the current time, and when true it uses MagneticField. Either way the inputs are cast to
     * float first. The field is redisplayed even when the value is locked.
     */
    public final void updateDeclination()
    {
        if ( !declinationLocked )
        {
            float value = 0.0F;
            if ( !app.magneticDeclination )
            {
                value = ( new GeomagneticField( ( float ) latitude, ( float ) longitude, ( float ) altitude,
                        System.currentTimeMillis() ) ).getDeclination();
            }
            else
            {
                MagneticField vector =
                        new MagneticField( (float) latitude, (float) longitude, (float) altitude,
                                System.currentTimeMillis() );
                // Declination from the own model is the angle of the horizontal field vector,
                // atan2(east, north) in degrees; e.g. east = north gives 45.
                value = ( float ) Math.toDegrees( Math.atan2( vector.eastField, vector.northField) );
            }
            declination = value;
            // The null check comes before synchronized, because synchronizing on a null reference
            // throws NullPointerException.
            if ( app.locationData != null )
            {
                synchronized ( app.locationData )
                {
                    app.locationData.declination = declination;
                }
            }
        }
        declinationView.setText( app.coordinateFormat.format( declination ) );
    }

    /**
     * Editability is the inverse of the "GPS active" test in refreshDisplay: fields are locked
     * only when the provider exists, it is receiving and automatic GPS is on.
     */
    public final void updateInputsEnabled()
    {
        boolean enabled = !( ( gpsProviderPresent && gpsReceiving && app.autoGps )  );          // Disable the fields while GPS supplies the values
        latitudeView.setEnabled( enabled );
        longitudeView.setEnabled( enabled );
        altitudeView.setEnabled( enabled );
        accuracyView.setEnabled( enabled );
        updateStreetField();
        app.setEditTextFocus( latitudeView, enabled );
        app.setEditTextFocus( longitudeView, enabled );
        app.setEditTextFocus( altitudeView, enabled );
        app.setEditTextFocus( accuracyView, enabled );
        app.setEditTextFocus( streetCityView, enabled );
    }

    /**
     * The application receives the declination held before this call; updateDeclination then
     * recomputes it and writes the new value into app.locationData itself.
     */
    public final void refreshValues()
    {
        app.setLocation( latitude, longitude, altitude, declination );
        app.setAccuracy( accuracy );
        updateDeclination();

        latitudeView.setText( app.coordinateFormat.format( latitude ) );
        longitudeView.setText( app.coordinateFormat.format( longitude ) );
        altitudeView.setText( app.oneDecimalFormat.format( altitude ) );
        // refreshDisplay at the end rewrites accuracyView with oneDecimalFormat, so that format is
        // what the user sees.
        accuracyView.setText( app.coordinateFormat.format( accuracy ) );
        declinationView.setText( app.coordinateFormat.format( declination ) );

        internetAvailable = app.isNetworkOnline();
        // Online with lookup enabled starts at most one lookup; offline shows the no-internet
        // state; online with lookup disabled leaves the address field to refreshDisplay.
        if ( internetAvailable && app.streetCityLookup )
        {
            if ( !geocodeStarted )
            {
                geocodeStarted = true;
                // The lookup runs on a separate thread and receives this fragment to report its
                // result.
                new Thread( new GpsAddressLookup( this ) ).start();
            }
        }
        else if ( !internetAvailable )
        {
            updateStreetField();
        }

        refreshDisplay();
    }

    /**
     * Saves settings, removes the location listeners and then drops the references; an exception
     * at any step skips the remaining steps and is only logged.
     */
    @Override
    public final void onDestroyFragment()
    {
        try
        {
            AppLog.debug( "TabFragment_1", "onDestroy 1" );
            app.saveSettings( true );
            stopGps();
            app = null;
            activity = null;
            context = null;
        }
        catch ( Exception e)
        {
            e.printStackTrace();
            AppLog.error( "TabFragment_1", "onDestroyFragment " + e);
        }
    }

    /**
     * Starts exactly one source, chosen by app.fuseLocation. Accuracy is reset first so the
     * display shows "no fix" colours until the first result arrives.
     */
    @SuppressLint("RestrictedApi")
    public final void startGps()
    {
        accuracy = 10000d;
        if ( app.fuseLocation )
        {
            AppLog.debug("TabFragment_1", "startOneGps GoogleService");
            // Without fine or coarse permission the fused branch returns without registering,
            // leaving googleLocationClient null, so the next switchOrStartGps tries again.
            if ( ContextCompat.checkSelfPermission( activity, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission( activity, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
            {
                return;
            }
            // Interval 1000 ms with a fastest interval of 1000 ms and at most 500 ms delay.
            locationRequest = new LocationRequest.Builder( LocationRequest.PRIORITY_HIGH_ACCURACY, 1000L )
                    .setWaitForAccurateLocation( false )
                    .setMinUpdateIntervalMillis( 1000L )
                    .setMaxUpdateDelayMillis( 500L )
                    .build();
            // The settings request is built from a list, and only a built request is added to it.
            ArrayList<LocationRequest> locationRequests = new ArrayList<>();
            if ( locationRequest != null )
            {
                locationRequests.add( locationRequest );
            }
            SettingsClient settingsClient = LocationServices.getSettingsClient( activity );
            // Neither forcing the dialog to always show nor requiring BLE; the check only asks
            // whether high-accuracy updates are possible.
            LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                    .addAllLocationRequests( locationRequests ).setAlwaysShow( false ).setNeedBle( false ).build();

            // Check the location settings
            Task<LocationSettingsResponse> settingsTask = settingsClient.checkLocationSettings( settingsRequest );
            LocationSettingsCheckListener settingsListener = new LocationSettingsCheckListener( this );
            // The settings check result goes to LocationSettingsCheckListener; registration below does not wait
            // for it.
            settingsTask.addOnCompleteListener( settingsListener );

            // Register for location updates on the main looper
            FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient( activity );
            googleLocationClient = locationClient;
            // Updates are delivered on the main looper so the callback may touch views directly.
            // googleLocationClient is set before registration completes, so switchOrStartGps
            // treats this source as running from here on.
            locationClient.requestLocationUpdates( locationRequest, locationListener, Looper.getMainLooper() );
        }
        else
        {
            AppLog.debug( "TabFragment_1", "startOneGps Android" );
            // The platform branch needs the GPS provider that checkGpsProviders found; without it
            // the label reports no GPS and gpsListener stays null.
            if ( gpsProviderPresent )
            {
                gpsListener = new GpsLocationListener();
                // Resets the label colour and enables the checkbox before registering.
                gpsListener.onProviderEnabled( "" );
                if ( ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
                {
                    // A distance of 0 means updates are limited only by minTimeMs, not by
                    // movement.
                    locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, minTimeMs, 0.0F, gpsListener );

                    // Initialize status tracking
                    satelliteSignals = "";
                    gpsStartTime = 0L;
                    lastStatusTime = 0L;

                    // From Android N the GNSS status callback is used and below it the older GPS
                    // status listener; stopGps removes them by the same rule.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        gnssStatusCallback = new GnssStatusCallback(this);
                    } else {
                        gpsStatusListener = new GpsStatusListener(this);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && gnssStatusCallback != null) {
                        // The GNSS status callback is registered only with fine permission, so
                        // with coarse permission alone positions arrive but no satellite status
                        // does.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            locationManager.registerGnssStatusCallback(gnssStatusCallback);
                        }
                    } else {
                        locationManager.addGpsStatusListener(gpsStatusListener);
                    }

                    // A cached last fix fills the fields at once in automatic mode, while the
                    // label still says it is waiting for GPS.
                    Location lastKnownLocation = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );

                    if ( lastKnownLocation != null && app.autoGps )
                    {
                        updateLocation( lastKnownLocation );        // Update local variables with those of the last location
                        refreshValues();
                        dateTimeView.setText( R.string.txt_waiting_for_gps );
                    }
                }
                else
                {
                    // With neither permission no updates are requested and gpsListener is cleared,
                    // so switchOrStartGps sees the platform source as stopped.
                    dateTimeView.setText( getString( R.string.txt_no_gps_available ) );
                    gpsListener = null;
                }
            }
            else
            {
                dateTimeView.setText(  R.string.txt_no_gps_available );
                gpsListener = null;
            }
        }
    }

    @Override
    public final void onResumeFragment()
    {
        // Reapplies settings that may have changed while paused: visibility, editability, provider
        // state, then the GPS source, and finally replays lastLocation.
        AppLog.debug( "TabFragment_1", "onResumeFragment 1" );
        try
        {
            tapCount = 0;
            internetAvailable = app.isNetworkOnline();

            minTimeMs = 500;
            int viz = app.streetCityLookup ? View.VISIBLE : View.GONE;
            streetCityView.setVisibility( viz );
            boolean editable = app.testMode && !app.autoGps;
            setManualInputsEnabled( editable );
            checkGpsProviders();
            updateInputsEnabled();                             // Update input fields
            refreshDisplay();
            switchOrStartGps();
            // Has an effect only in automatic mode; the replay then goes through refreshValues
            // like a new fix.
            updateLocation( lastLocation );                    // Update local variables with those of the last loc
            refreshValues();                                   // Show values in the fields
        }
        catch ( IllegalArgumentException e )
        {
            e.printStackTrace();
            AppLog.error( "TabFragment_1", "onResumeFragment " + e );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            AppLog.error( "TabFragment_1", "onResumeFragment " + e );
        }

        // Runs outside the try, so the missing-sensor dialog appears even when the refresh above
        // failed.
        if ( !app.hasOrientationSensor && !app.hasMagneticSensor && !app.hasRotationVector )
        {
            new NoCompassDialog( activity, R.layout.no_compass );
        }
    }

    /**
     * Stops each source on its own and nulls its reference, so switchOrStartGps can see what is
     * still running.
     */
    public final void stopGps()
    {
        if ( googleLocationClient != null )
        {
            AppLog.debug( "TabFragment_1", "stopAnyGps GoogleService" );
            // Removal uses the same callback as registration so the same listener is matched.
            googleLocationClient.removeLocationUpdates( locationListener );
            this.googleLocationClient = null;
        }

        if ( gpsListener != null)
        {
            // Only stop if something is running
            AppLog.debug( "TabFragment_1", "stopAnyGps Android" );
            // Mirrors the API-level choice in startGps, so the status listener that was registered
            // is the one removed.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && gnssStatusCallback != null) {
                if ( locationManager != null ) {
                    locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                }
            } else {
                if ( locationManager != null && gpsStatusListener != null ) {
                    locationManager.removeGpsStatusListener(gpsStatusListener);
                }
            }
            locationManager.removeUpdates( gpsListener );
            gpsListener = null;
        }
    }



    /**
     * Re-reads the settings after an outside change and switches the GPS source if needed; unlike
     * onResumeFragment it does not replay lastLocation through refreshValues.
     */
    @Override
    public final void onUpdateFragment()
    {
        AppLog.debug("TabFragment_1", "onUpdateFragment 1");
        internetAvailable = app.isNetworkOnline();
        int viz = app.streetCityLookup ? View.VISIBLE : View.GONE;
        streetCityView.setVisibility( viz );             // Show the address field when geocoding is enabled
        checkGpsProviders();
        boolean editable = app.testMode && !app.autoGps;
        setManualInputsEnabled( editable );
        updateDeclination();
        switchOrStartGps();
    }

    /**
     * Trace: with fused selected it returns while googleLocationClient is set and restarts while
     * it is null; with the platform selected it returns while gpsListener is set and restarts
     * while it is null. Switching from fused to platform therefore finds gpsListener null and
     * restarts.
     */
    public final void switchOrStartGps()
    {
        // Keep running when the listener matches the selected GPS source
        if ( gpsListener != null || app.fuseLocation )
        {
            if ( ( googleLocationClient != null || !app.fuseLocation ) && ( gpsListener != null || googleLocationClient != null ) )
            {
                return;
            }
        }
        // Restart GPS
        dateTimeView.setText( R.string.txt_waiting_for_gps );
        AppLog.debug( "TabFragment_1", "switchOrStartGps" );
        // Stopping first removes whichever source was running before the new one is started, so
        // two sources are not left registered.
        stopGps();
        startGps();
    }


    /**
     * Tests whether the device has a provider named "gps", the value of
     * LocationManager.GPS_PROVIDER, and whether it is enabled, then updates the label and the
     * receiving flag.
     */
    public final void checkGpsProviders()
    {                        // Update UI after change GPS use
        List<String> providers = locationManager.getAllProviders();
        if ( providers != null )
        {
            gpsProviderPresent = providers.contains( "gps" );
            AppLog.debug( "TabFragment_1", " Providers: " + providers + " gpsEnabled:"
                    + ( gpsProviderPresent ? locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) : "" ) );
        }
        else
        {
            gpsProviderPresent = false;
        }
        // Show the state of the GPS provider
        if ( gpsProviderPresent )
        {
            if ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
            {
                dateTimeView.setBackgroundColor( getResources().getColor(R.color.colorGrijs ) );
                // Counts an enabled provider as receiving before any fix, which already locks the
                // position fields in automatic mode.
                gpsReceiving = true;
            }
            else
            {                                 // Provider is disabled
                dateTimeView.setText( getString( R.string.txt_gps_disabled ) );
                dateTimeView.setBackgroundColor( Color.RED );
                gpsReceiving = false;
            }
        }
        refreshDisplay();
    }

    /**
     * Affects only the declination field; TYPE_NULL keeps the soft keyboard from opening while it
     * is disabled.
     */
    public final void setManualInputsEnabled( boolean enable )
    {
        // Toggle manual editing of the declination field
        if ( enable )
        {
            declinationView.setEnabled( true );                                                    // Enable the field
            declinationView.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED );
            declinationView.setTextColor( Color.BLACK );
            declinationView.setBackgroundColor( Color.WHITE );
        }
        else
        {
            declinationView.setEnabled( false );                                                    // Disable the field
            declinationView.setInputType( InputType.TYPE_NULL );
            declinationView.setTextColor( Color.WHITE );                                   // change color to indicate disabled
            declinationView.setBackgroundColor( getResources().getColor(R.color.colorGrijs ) );   // change color to indicate disable
        }
    }

    /**
     * Tries the dedicated video app first by package name; if no activity handles that intent, the
     * same address is opened by any app that can view it.
     */
    public final void openVideoTutorial()
    {
        String viewId = "k1EPbAapaeI";                 // You Tube Video id
        try
        {
            Intent appIntent = new Intent( Intent.ACTION_VIEW );
            appIntent.setPackage( "com.google.android.youtube" );
            appIntent.setData(Uri.parse("http://www.youtube.com/watch?v=" + viewId));
            startActivity( appIntent );
        }
        catch ( ActivityNotFoundException ex )
        {
            Intent webIntent = new Intent( Intent.ACTION_VIEW );
            webIntent.setData(Uri.parse("http://www.youtube.com/watch?v=" + viewId));
            startActivity( webIntent );
        }
    }

    /**
     * Only clears focus and counters; GPS keeps running here and is stopped in onDestroyFragment.
     */
    @Override
    public final void onPauseFragment()
    {
        tapCount = 0;
        internetAvailable = app.isNetworkOnline();
        app.setEditTextFocus( latitudeView, false );
        app.setEditTextFocus( longitudeView, false );
        app.setEditTextFocus( altitudeView, false );
        app.setEditTextFocus( accuracyView, false );
        app.setEditTextFocus( streetCityView, false );
    }
}
