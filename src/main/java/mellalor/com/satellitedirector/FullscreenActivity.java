/*
 * Main screen of the satellite director: it applies the app's chosen language and fullscreen
 * setting, shows either the agreement dialog or the splash screen, finds the motion sensors and
 * registers itself as their listener, and then starts a LoadingThread that asks for permissions
 * and fills the three-tab pager. Sensor readings, accuracy changes, settings and load state all go
 * through the shared MyApplication object, which the loader, dialogs and tasks also read. A local
 * broadcast receiver lets background work ask for a tab refresh, a reload or a sensor
 * re-registration. The help menu opens a setup dialog that a Timer polls every 50 ms until the
 * application reports setup done. shutdown releases timers, fragments, sensors, dialogs and shared
 * data and then ends the process; both onStop and onDestroy call it.
 */
package mellalor.com.satellitedirector;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import satellite.director.core.AgreeListener;
import satellite.director.core.DirectorSettingsDialog;
import satellite.director.core.DisagreeListener;
import satellite.director.core.DocumentViewer;
import satellite.director.core.InvertPitchListener;
import satellite.director.core.InvertRollListener;
import satellite.director.core.LocationSettingsDialog;
import satellite.director.core.PreselectDialog;
import satellite.director.core.SatelliteLoader;
import satellite.director.core.SatelliteSettingsDialog;
import satellite.director.core.SettingsHost;
import satellite.director.core.SetupQuitListener;
import satellite.director.core.SwapRollPitchListener;
import satellite.director.core.TabFragment;
import satellite.director.core.TabPagerAdapter;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity is its own SensorEventListener, so each registration made in initSensors delivers
 * events to onSensorChanged and onAccuracyChanged below. As the SettingsHost, it is passed to the
 * settings dialogs and checkbox listeners.
 */
public class FullscreenActivity extends AppCompatActivity implements SettingsHost, SensorEventListener {

        /**
         * Both activity and context point at this activity once onCreate has run; inner runnables
         * and the worker threads use them to reach the UI.
         */
        public Activity activity;
        public Context context;
        /**
         * Shared application object that holds settings, sensor state and loaded data; onCreate
         * sets it before any other method here reads it.
         */
        public MyApplication app;
        public ViewPager pager;
        /**
         * Stays null until SetupTabsTask builds it on the UI thread after the permission step, so
         * shutdown checks it for null and refreshTab catches the exception if it is still unset.
         */
        public TabPagerAdapter pagerAdapter;
        // Permissions
        public int permissionState = -1;
        public static final int DEFAULT_INDEX = 0;
        /**
         * True while a permission request is waiting for an answer. requestNextPermission sets it
         * and onRequestPermissionsResult clears it, so only one request is outstanding at a time.
         */
        public AtomicBoolean permissionRequested = new AtomicBoolean(false);
        /**
         * Non-null only while the setup help dialog is open; CompassPollTask does its work only in
         * that case.
         */
        public Dialog helpDialog = null;
        /**
         * One field is reused for the agreement, splash and no-compass dialogs. LoadingThread
         * cancels whichever one is current when it finishes.
         */
        public Dialog splashDialog = null;
        /**
         * Message line inside the splash layout; showSplashDialog sets it and SetupTabsTask writes
         * the loading text into it.
         */
        public TextView messageView;
        public View rootView;
        /**
         * A new loader is created on each startLoading call. LoadingThread polls its loaded flag
         * and then sets this field back to null.
         */
        public SatelliteLoader loader;
        // Sensor handling
        public Timer timer = new Timer();
        /**
         * The four sensor fields hold only what initSensors registered; each call to initSensors
         * resets them to null first.
         */
        public SensorManager sensorManager = null;
        public Sensor rotationSensor = null;
        public Sensor compassSensor = null;
        public Sensor magneticSensor = null;
        public Sensor accelerometerSensor = null;
        /**
         * Saved in onCreateOptionsMenu so that refreshTab can later show or hide the extra menu
         * group.
         */
        public Menu optionsMenu;
        /**
         * Local copy of app.setupView, which the poll task fetches on its first tick.
         */
        public TheSetupView setupView = null;
        /**
         * Index of the page shown last; onPageSelected reads it to find the fragment that is being
         * left.
         */
        public int currentPage = 0;

        // Polls the setup view while the help dialog is open
        public class CompassPollTask extends TimerTask {

            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (helpDialog != null) {
                                if (setupView == null) {
                                    setupView = app.setupView;
                                } else {
                                    // refreshSetup updates the shared setup state, and invalidate
                                    // then makes the view redraw itself from that state.
                                    app.refreshSetup(true);
                                    setupView.invalidate();
                                    // Clearing setupDone and both view references here means a
                                    // later help session cannot see the finished state left over
                                    // from this one.
                                    if (app.setupDone) {
                                        if (helpDialog != null) {
                                            helpDialog.dismiss();
                                            helpDialog = null;
                                        }
                                        setupView = null;
                                        app.setupDone = false;
                                        app.setupView = null;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // Requests the first missing permission, one at a time
        public static void requestNextPermission(FullscreenActivity that, Activity activity)
        {
            if (!that.permissionRequested.get()) {

                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WAKE_LOCK},
                            1);
                } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA},
                            2);
                } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS},
                            3);
                } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            4);
                } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            5);
                } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            6);
                } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            7);
                } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.INTERNET},
                            8);
                } else {
                    // Nothing left to request
                    return;
                }

                // Set only when a request was actually sent; the else branch above has already
                // returned when nothing was missing.
                that.permissionRequested.set(true);
            }

            // Wait a bit for request to be handled if set
            if (that.permissionRequested.get()) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                final MyApplication app = (MyApplication) getApplicationContext();
                this.app = app;
                activity = this;
                this.context = this;

                // Builds a Locale from app.language in lower case and applies it to the resources
                // before setContentView, so the layout and its strings inflate in that language.
                // Both branches build the same locale: setLocale exists from API 17, and older
                // releases assign the public field instead.
                Locale locale = null;
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                android.content.res.Configuration conf = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= 17) {
                    locale = new Locale(app.language.toLowerCase());
                    conf.setLocale(locale);
                }
                else {
                    locale = new Locale(app.language.toLowerCase());
                    conf.locale = locale;
                }
                resources.updateConfiguration(conf, dm);

                // The fullscreen window flag is set before the content view is created.
                if (app.fullScreen) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                setContentView(R.layout.activity_main);
                // Find the view pager that will allow the user to swipe between fragments
                pager = (ViewPager) findViewById(R.id.viewPager);
                // A limit of two pages on each side covers all three tabs, so none of the
                // fragments is torn down while the user swipes between them.
                pager.setOffscreenPageLimit(2);
                // View to add color to before any drawing is ready
                rootView = findViewById(R.id.mainView);
                // Sensors are found and registered before the loading thread starts. If none are
                // usable, initSensors stores a no-compass dialog in splashDialog, and the next
                // line replaces that reference.
                initSensors();

                // Initial location and privacy accept/ decline dialog
                splashDialog = new Dialog(activity, R.style.NoTitleBar);
                // Without an accepted agreement, a dialog that cannot be cancelled asks for it.
                // AgreeListener and DisagreeListener handle the answer, and LoadingThread waits on
                // app.agreementAccepted before it does anything else.
                if (!app.agreementAccepted) {
                        splashDialog.setContentView(R.layout.yourlocation);
                        splashDialog.setCancelable(false);
                        // Accept things
                        View button = splashDialog.findViewById(R.id.buttonAgreePp);
                        button.setOnClickListener(new AgreeListener(this));
                        // Reject things
                        button = splashDialog.findViewById(R.id.buttonNotAgreedPp);
                        button.setOnClickListener(new DisagreeListener(this));

                        splashDialog.show();
                }
                else {
                        showSplashDialog();
                }

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                // Runtime permissions exist from Android 6.0 (API level 23) on
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // checkPermissionState returns 0 or -1; 0 matches PERMISSION_GRANTED, which
                    // older releases get directly because permissions there are granted at install
                    // time.
                    this.permissionState = checkPermissionState(this);
                } else {
                    this.permissionState = PackageManager.PERMISSION_GRANTED;
                }

                // Maps the display rotation constants 0 to 3 (Surface.ROTATION_0 to ROTATION_270)
                // to offsets of 0, 90, 180 and -90 degrees. It swaps roll and pitch for the two
                // sideways rotations; for example, rotation 3 gives an offset of -90 with the swap
                // turned on.
                if (app.detectRotation) {
                    final Display display = activity.getWindowManager().getDefaultDisplay();
                    switch(display.getRotation()) {
                        case 0:
                            app.rotationOffset = 0;
                            app.swapRollPitch = false;
                            break;
                        case 1:
                            app.rotationOffset = 90;
                            app.swapRollPitch = true;
                            break;
                        case 2:
                            app.rotationOffset = 180;
                            app.swapRollPitch = false;
                            break;
                        case 3:
                            app.rotationOffset = -90;
                            app.swapRollPitch = true;
                            break;
                    }
                }
                // The flag is cleared whether or not detection ran, so later onCreate calls keep
                // the stored offset unless other code sets the flag again.
                app.detectRotation = false;

                // Kick of loading
                startLoading(true);

                // Receiver for update commands from background worker
                IntentFilter refreshIntentFilter = new IntentFilter("mellalor.com.satellitedirector");
                // Reads three int extras, and each one acts only for values 1 to 3. "fragment" n
                // refreshes tab n-1, so 3 refreshes the tab at index 2. "load" shows the splash
                // screen and reloads without rebuilding the tabs. "sensor" re-registers the
                // sensors. Extras that are missing read as -1 and are ignored.
                BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                                int option  = intent.getIntExtra( "fragment", -1);
                                if (option > 0) if (option < 4) refreshTab(option - 1);

                                option  = intent.getIntExtra( "load", -1);
                                if (option > 0) if (option < 4) {
                                    showSplashDialog();
                                    startLoading(false);
                                }

                                option  = intent.getIntExtra( "sensor", -1);
                                if (option > 0) if (option < 4)
                                {
                                    // Locks the activity while unregistering and then registering
                                    // again; removing the old registration first keeps the
                                    // listener from being registered twice for the same sensor.
                                    synchronized(FullscreenActivity.this) {

                                        if (sensorManager != null) {
                                            sensorManager.unregisterListener(FullscreenActivity.this);
                                        }
                                        initSensors();
                                    }
                                }
                        }
                };
                // Register the receiver
                LocalBroadcastManager.getInstance(this).registerReceiver(refreshBroadcastReceiver,refreshIntentFilter);
        }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuCompat.setGroupDividerEnabled(menu, true);

        optionsMenu = menu; // Save for later re-use
        // Visibility of the extra group follows app.showExtras; refreshTab applies it again after
        // each refresh.
        menu.setGroupVisible(R.id.group_extra, app.showExtras);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Menu indices 0, 1 and 2 match the tab order that SetupTabsTask adds: location,
        // satellites, director.
        if (id == R.id.action_location) {
                pager.setCurrentItem(0);
                return true;
        }
        if (id == R.id.action_satellites) {
                pager.setCurrentItem(1);
                return true;
        }
        if (id == R.id.action_director) {
                pager.setCurrentItem(2);
                return true;
        }
        if (id == R.id.action_setting_location) {
            // Each settings dialog is built on a new thread. Looper.prepare gives that thread a
            // message queue, and Looper.loop then keeps it processing messages. The constructor's
            // exceptions are caught so that the loop still starts.
            Thread thread = new Thread() { // New thread for GUI
                @Override
                public void run() {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    try {
                        new LocationSettingsDialog(activity, FullscreenActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Looper.loop(); //Loop in Current Thread
                }
            };
            thread.start();
            return true;
        }
        if (id == R.id.action_setting_satellites) {
            Thread thread = new Thread() { // New thread for GUI
                @Override
                public void run() {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    try {
                        new SatelliteSettingsDialog(activity, FullscreenActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Looper.loop(); //Loop in Current Thread
                }
            };
            thread.start();
            return true;
        }
        if (id == R.id.action_setting_director) {
            Thread thread = new Thread() { // New thread for GUI
                @Override
                public void run() {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    try {
                        new DirectorSettingsDialog(activity, FullscreenActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Looper.loop(); //Loop in Current Thread
                }
            };
            thread.start();
            return true;
        }
        if (id == R.id.action_pripol) {
            // Display doc
            new DocumentViewer(activity, true);
            return true;
        }
        if (id == R.id.action_disclosure) {
            // Display doc
            new DocumentViewer(activity, false);
            return true;
        }
        if (id == R.id.action_help) {
            // From here the help dialog is built: a TheSetupView, a quit button, and checkboxes
            // whose listeners receive this activity as their host.
            app.hideMinorPrompts = true; // Hide minor prompts at screen (if any)
            helpDialog = new Dialog(activity, R.style.NoTitleBar);
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View promptsView = li.inflate(R.layout.help_setuprp, null);
            TheSetupView tsv = (TheSetupView) promptsView.findViewById(R.id.setupRP);
            helpDialog.setContentView(promptsView);
            helpDialog.setCancelable(false);
            // Quit button
            Button button = (Button) promptsView.findViewById(R.id.buttonSetupQuitRP);
            button.setOnClickListener(new SetupQuitListener(this));
            // Swap roll/pitch
            CheckBox cbsro = (CheckBox) promptsView.findViewById(R.id.checkBoxSwapRollPitchRP);
            cbsro.setChecked(app.swapRollPitch);
            cbsro.setOnCheckedChangeListener(new SwapRollPitchListener(this));

            // Inverse Roll/Pitch, only for the orientation sensor
            CheckBox cbAxisRoll = (CheckBox) promptsView.findViewById(R.id.checkBoxInvertRoll);
            CheckBox cbAxisPitch = (CheckBox) promptsView.findViewById(R.id.checkBoxInvertPitch);
            // The invert checkboxes are wired and shown only in orientation-sensor mode; in every
            // other mode they are removed from the layout.
            if (app.sensorType == Sensor.TYPE_ORIENTATION) {
                cbAxisRoll.setChecked(app.invertRoll);
                cbAxisRoll.setOnCheckedChangeListener(new InvertRollListener(this));

                cbAxisPitch.setChecked(app.invertPitch);
                cbAxisPitch.setOnCheckedChangeListener(new InvertPitchListener(this));
                cbAxisRoll.setVisibility(View.VISIBLE);
                cbAxisPitch.setVisibility(View.VISIBLE);
            }
            else {
                cbAxisRoll.setVisibility(View.GONE);
                cbAxisPitch.setVisibility(View.GONE);
            }

            // The first poll comes after 1000 ms, then one every 50 ms, about 20 per second.
            // setupDone is cleared before the dialog shows so that a value left from an earlier
            // session cannot close it on the first tick.
            timer = new Timer();
            timer.scheduleAtFixedRate(new CompassPollTask(), 1000, 50);
            app.setupDone = false;
            helpDialog.show();
            return true;
        }
        if (id == R.id.action_youtube) {
            // Open a link to YouTube channel
            try {
                // First tries the named app package. If no activity for it exists,
                // ActivityNotFoundException leads to the plain ACTION_VIEW intent, which any
                // installed handler for the link can open.
                Intent browse = new Intent(Intent.ACTION_VIEW);
                browse.setPackage("com.google.android.youtube");
                browse.setData(Uri.parse("https://www.youtube.com/playlist?list=PLexamplePlaylist"));
                startActivity(browse);
            } catch (ActivityNotFoundException anf) {
                // YouTube app is not installed on device, let's open it with a system browser
                Intent browse = new Intent(Intent.ACTION_VIEW);
                browse.setData(Uri.parse("https://www.youtube.com/playlist?list=PLexamplePlaylist"));
                startActivity(browse);
            }
            return true;
        }
        if (id == R.id.select_preselect) {
            // This branch has no return, so control goes on to the exit check below and ends in
            // the superclass call.
            if (app.showExtras) {
                Thread thread = new Thread() { // New thread for GUI
                    @Override
                    public void run() {
                        Looper.prepare(); //For Preparing Message Pool for the child Thread
                        new PreselectDialog(activity);
                        Looper.loop(); //Loop in Current Thread
                    }
                };
                thread.start();
            }
        }
        if (id == R.id.action_exit) {
            // shutdown finishes the activity and kills the process.
            shutdown();
        }

        return super.onOptionsItemSelected(item);
    }

        /**
         * Finds which sensor types exist, records them as flags on app, and picks app.sensorType
         * if it is still negative. Rotation vector comes first, then magnetic field (only when an
         * accelerometer is also present), then orientation. It registers the chosen sensors at UI
         * rate and sets sensorState.hasListener on success. If no usable combination is
         * registered, it shows a toast and the no-compass dialog. For example, a device with only
         * an accelerometer and a magnetometer, with sensorType -1, ends in magnetic-field mode
         * with both sensors registered.
         */
        public final void initSensors() {
            sensorManager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            Toast.makeText(activity, activity.getResources().getString(R.string.txt_checking_sensors), Toast.LENGTH_SHORT).show();
            compassSensor = null;
            magneticSensor = null;
            accelerometerSensor = null;
            rotationSensor = null;
            if (sensorManager == null) {
                // Without a sensor service, the AssertionError stops here before any sensor field
                // is used.
                throw new AssertionError();
            } else {
                app.hideMinorPrompts = true;
                if (sensorManager.getSensorList(Sensor.TYPE_ALL).size() > 0) {
                    if (sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR).size() > 0) {
                        app.hasRotationVector = true;
                        if (app.sensorType < 0) app.sensorType = Sensor.TYPE_ROTATION_VECTOR; // Get first valid
                    }
                    if ((sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0)) {
                        app.hasMagneticField = true;
                    }
                    if ((sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0)) {
                        app.hasAccelerometer = true;
                        // Magnetic-field mode is chosen inside the accelerometer branch, so it
                        // needs both sensors; hasMagneticField was set just above.
                        if (app.sensorType < 0) if (app.hasMagneticField) app.sensorType = Sensor.TYPE_MAGNETIC_FIELD;
                    }
                    if ((sensorManager.getSensorList(Sensor.TYPE_ORIENTATION).size() > 0)) {
                        app.hasOrientation = true;
                        // Orientation is the last choice, because the earlier branches have
                        // already set sensorType whenever they could.
                        if (app.sensorType < 0) app.sensorType = Sensor.TYPE_ORIENTATION;
                    }

                    // Register the sensors that exist and are selected
                    if (app.hasRotationVector) if (app.sensorType == Sensor.TYPE_ROTATION_VECTOR) {
                        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                        sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
                    }
                    // The magnetic field sensor is registered whenever it exists, whatever the
                    // mode, while the other three are registered only for their own mode.
                    if (app.hasMagneticField) {
                        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
                    }
                    if (app.hasAccelerometer) if (app.sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
                        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
                    }
                    if (app.hasOrientation) if (app.sensorType == Sensor.TYPE_ORIENTATION) {
                        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
                        sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_UI);
                    }

                    // && binds tighter than ||, so the test reads as (magnetic and accelerometer)
                    // or orientation or rotation vector: any one of these counts as success.
                    if ((magneticSensor != null) && (accelerometerSensor != null)|| (compassSensor != null) || (rotationSensor != null)) {
                        // Record new status
                        if (!(app.sensorState == null)) {
                            // The shared sensor state object is locked while its flag is set, and
                            // only when that object exists.
                            synchronized (app.sensorState) {
                                app.sensorState.hasListener = true;
                            }
                        }
                        return;
                    }
                    Toast.makeText(activity, "Missing sensors: NoGo !!", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(activity, "No sensors: NoGo..", Toast.LENGTH_LONG).show();
                }
            }

            // No usable sensor combination
            showNoCompassDialog();
        }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // Every reading goes to the application. An exception is printed and resetSensors is
            // called, so it does not leave this callback.
            app.processSensorEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            app.resetSensors();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        String status = "";
        // Turns the platform accuracy into the app's reversed scale, where lower is better: 3
        // (high) gives 0, 2 gives 1, 1 gives 2, 0 (unreliable) gives 3 and -1 (no contact) gives
        // 4. Any other value leaves app.sensorAccuracy as it was and shows the raw number.
        switch (accuracy) {
            case -1:
                status = getString(R.string.txt_status_no_contact);
                app.sensorAccuracy = 4;
                break;
            case 0:
                status = getString(R.string.txt_status_unreliable);
                app.sensorAccuracy = 3;
                break;
            case 1:
                status = getString(R.string.txt_accuracy_low);
                app.sensorAccuracy = 2;
                break;
            case 2:
                status = getString(R.string.txt_accuracy_medium);
                app.sensorAccuracy = 1;
                break;
            case 3:
                status = getString(R.string.txt_accuracy_high);
                app.sensorAccuracy = 0;
                break;
            default:
                status = "" + accuracy;
        }

        // app.sensorAccuracy has already been updated above for every sensor. The toast appears
        // only for sensors of the active mode: the rotation vector in its mode, the accelerometer
        // and magnetometer in magnetic mode, and orientation in its mode. For example, a
        // magnetometer change in rotation-vector mode returns here silently. Unlisted types are
        // shown with their sensor name.
        switch (sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                if (app.sensorType == Sensor.TYPE_ROTATION_VECTOR) {
                    status = getString(R.string.txt_rotation_vector) + " : " + status;
                }
                else {
                    return;
                }
                break;
            case Sensor.TYPE_ACCELEROMETER:
                if (app.sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
                    status = getString(R.string.txt_accelero_meter) + " : " + status;
                }
                else {
                    return;
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                if (app.sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
                    status = getString(R.string.txt_magnetic_field) + " : " + status;
                }
                else {
                    return;
                }
                break;
            case Sensor.TYPE_ORIENTATION:
                if (app.sensorType == Sensor.TYPE_ORIENTATION) {
                    status = getString(R.string.compass) + " : " + status;
                }
                else {
                    return;
                }
                break;
            default:
                status = sensor.getName() + " : " + status;
        }

        Toast.makeText(activity, status, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs from the exit menu, onStop and onDestroy. It cancels the timer, lets each fragment
     * clean up, unregisters every sensor, dismisses the dialogs and resets the setup state. It
     * then releases the shared data, finishes the activity and kills the process, so nothing after
     * this call runs.
     */
    public void shutdown() {
                if (timer != null) timer.cancel();

                if ( pagerAdapter != null) { // Not initialized until location data load
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        TabFragment fragment = (TabFragment) pagerAdapter.getItem(i);
                        fragment.cleanUp(); // Gives hook to clean up at fragments
                    }
                }
                // Release sensors
                if (sensorManager != null) sensorManager.unregisterListener(this);

                try {
                        if (splashDialog != null) {
                                splashDialog.dismiss();
                                splashDialog = null;
                        }
                        if (helpDialog != null) {
                            helpDialog.dismiss();
                            helpDialog = null;
                        }
                        timer.cancel();
                        setupView = null;
                        app.setupDone = false;
                        app.setupView = null;
                } catch (Exception e) {
                        e.printStackTrace();
                }
                // Final clean up of the shared data
                synchronized ("DataExchange") {
                        if (MyApplication.sharedData != null) {
                                app.releaseData();
                                app.dataReady = false;
                                MyApplication.sharedData = null;
                        }
                        System.gc();
                }
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
    }

        @Override
        public void onDestroy() {
                super.onDestroy();
                shutdown();
         }

        // Allows the next pending permission to be requested
        @Override
        public void onRequestPermissionsResult(int requestCode,
                String[] permissions, int[] grantResults) {
                // The grant results are not read here; clearing the flag lets LoadingThread's next
                // pass check the permissions again and request the next missing one.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                permissionRequested.set(false);
        }

        @Override
        public void onStop() {
                super.onStop();
                shutdown();
        }

        /**
         * Each call creates a new loader and a LoadingThread. The argument becomes that thread's
         * checkPermissions: true for the first load, which also builds the tabs, and false for a
         * reload. The red background set on the first load is replaced with black by
         * SetupTabsTask.
         */
        public final void startLoading(boolean asTransformComplete) {

            loader = new SatelliteLoader(context, app);
            if (asTransformComplete)
              if (Build.VERSION.SDK_INT >= 23)
                rootView.setBackgroundColor(Color.RED);
            LoadingThread thread = new LoadingThread(this, asTransformComplete);
            thread.start();
        }

        public final void showNoCompassDialog() {
            Display display = activity.getWindowManager().getDefaultDisplay();
            splashDialog = new Dialog(activity, R.style.NoTitleBar);
            splashDialog.setContentView(R.layout.no_compass);
            splashDialog.setCancelable(true);

            // The dialog takes 80% of the display in each direction; a 1080x1920 display gives a
            // 864x1536 dialog.
            splashDialog.getWindow().setLayout((int) (display.getWidth() * 0.8), (int) (display.getHeight() * 0.8));
            // STOP
            Button button = (Button) splashDialog.findViewById(R.id.ButtonStop);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    splashDialog.dismiss();
                }
            });

            splashDialog.show();
        }

        /**
         * Shows the splash screen over the full Activity
         */
        public final void showSplashDialog() {
                // This replaces whatever dialog splashDialog held. messageView is taken from this
                // layout, which is where SetupTabsTask's loading text appears.
                splashDialog = new Dialog(this, R.style.NoTitleBar);
                splashDialog.setContentView(R.layout.splash);
                splashDialog.setCancelable(true);

                String version = "";
                try {
                        // If the package lookup fails, the version stays empty and only a trailing
                        // space is added to the title text.
                        version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                }
                TextView tv1 = (TextView) splashDialog.findViewById(R.id.textView1);
                tv1.setText(tv1.getText()+" "+version);
                TextView tv4 = (TextView) splashDialog.findViewById(R.id.firstCalibrate);
                tv4.setText(R.string.txt_calibrate);
                messageView = (TextView) splashDialog.findViewById(R.id.textViewMsg);

                splashDialog.show();
        }

    public  void  refreshTab(final int option) {
        // Posted to the UI thread because the receiver and worker threads call this. option is a
        // tab index from 0 to 2. An exception, such as the adapter not existing yet, is printed
        // and the refresh is dropped.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    TabFragment fragment = (TabFragment) pagerAdapter.getItem(option);
                    fragment.refresh();
                    // Hide or show optional help preselect items
                    if (optionsMenu != null) optionsMenu.setGroupVisible(R.id.group_extra, app.showExtras);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Returns 0 when all needed permissions are granted, else -1
    public int checkPermissionState(Context context) {
        // Checks six permissions and returns 0 only when all of them are granted. WAKE_LOCK and
        // INTERNET, which requestNextPermission also asks for, are not part of this test.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        return -1;
    }

    /**
     * SetupTabsTask attaches this listener to the pager. Only page selection does anything:
     * swiping from page 0 to 1 calls onSelected on fragment 1 and then onDeselected on fragment 0,
     * sets currentPage to 1, and shows the satellites title.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                TabFragment fragmentIn = (TabFragment) pagerAdapter.fragments.get(position);

                fragmentIn.onSelected();

                // Now take action with OLD tab
                TabFragment fragmentOut = (TabFragment) pagerAdapter.getItem(currentPage);

                fragmentOut.onDeselected();
                currentPage = position;
                switch (position) {
                    case 0:
                        setTitle(R.string.txt_location);
                        break;
                    case 1:
                        setTitle(R.string.txt_sats);
                        break;
                    case 2:
                        setTitle(R.string.txt_director);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        };

}
