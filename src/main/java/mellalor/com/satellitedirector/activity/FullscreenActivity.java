/*
 * Hosts the main screen: a ViewPager2 whose pages are indexed by the C_ constants, the device's
 * orientation sensors, and the startup flow handed to StartupThread. onCreate sets up logging,
 * locale and sensors, then shows either the privacy dialog or the splash, records the display
 * rotation on the first start, starts loading, and listens for local broadcasts that switch page,
 * reload the list or re-register sensors. Sensor samples go to app.handleSensorEvent, and accuracy
 * changes become status messages shown at most every three seconds. Menu items switch pages or
 * open dialogs, most of them on their own looper threads, while the help dialog is redrawn by a 50
 * ms executor. exitApp tears everything down and kills the process; it runs from onStop, onDestroy
 * and the exit menu item.
 */
package mellalor.com.satellitedirector.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import app.callbacks.CallbackRunnable;
import app.callbacks.CheckedChangeListener;
import app.callbacks.FullscreenClickListener;
import app.callbacks.MultiClickListener;
import callbacks.SensorStatusRunnable;
import app.callbacks.SwitchCheckListener;
import app.callbacks.ToastRunnable;
import app.callbacks.UiTaskRunnable;

import util.ErrorLogger;

import app.gps.FragmentAdapter;
import app.gps.FragmentCallbacks;
import app.gps.SatelliteListHost;

import app.satellite.AppLog;
import app.satellite.DialPosition;
import app.satellite.SatelliteListLoader;

import app.satellite.ui.DirectorSettingsDialog;
import app.satellite.ui.LocationSettingsDialog;
import app.satellite.ui.NoCompassDialog;
import app.satellite.ui.PreselectedSatsDialog;
import app.satellite.ui.PolicyDialog;
import app.satellite.ui.SatelliteSettingsDialog;
import app.satellite.ui.SettingsDialog;

import security.TrustHolder;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.data.MyApplication;
import mellalor.com.satellitedirector.layout.TheSetupView;

/**
 * The activity is itself the SensorEventListener, so registerSensors registers this one object for
 * every chosen sensor, and a single unregisterListener(this) removes all of them.
 */
@SuppressWarnings("deprecation")
public class FullscreenActivity extends AppCompatActivity implements SatelliteListHost, SensorEventListener {
    private static final String C_TAG = "FullScreenActivity";
    /**
     * Page indices used by the pager, updateTitle and the menu; the four values must match the
     * pager's page order.
     */
    private static final int C_LOCATION = 0;
    private static final int C_SATS = 1;
    private static final int C_DIRECTOR = 2;
    private static final int C_RECEIVER = 3;
    public static final int ZERO_INDEX = 0;
    /**
     * The shared application object, set in onCreate by casting the application context and
     * cleared to null by exitApp.
     */
    public MyApplication app;

    /**
     * Points to this activity once onCreate has run; the anonymous threads and callbacks use it,
     * and exitApp sets it back to null.
     */
    public FullscreenActivity self;

    public Context appContext;

    /**
     * Replaced on every registerSensors call; a sensor field stays null unless that sensor was
     * looked up for the current app.sensorType.
     */
    public SensorManager sensorManager = null;

    public Sensor compassSensor = null;
    public Sensor magneticSensor = null;
    public Sensor accelerometer = null;
    public Sensor rotationSensor = null;

    public View rootView;
    public TextView splashMessage;

    /**
     * Written by onCreate and by StartupThread; StartupThread only loads the list once it reads
     * PERMISSION_GRANTED here.
     */
    public int permissionState = PackageManager.PERMISSION_DENIED;
    /**
     * Set by checkPermissions on the startup thread when a request goes out and cleared by
     * onRequestPermissionsResult on the UI thread, so at most one request is outstanding at a
     * time.
     */
    public final AtomicBoolean permissionPending = new AtomicBoolean(false);
    public FragmentAdapter pagerAdapter;
    public ViewPager2 viewPager;
    /**
     * Index of the page whose fragment was last resumed; StartupThread reads it to decide whether
     * to refresh the satellites title.
     */
    public int currentPage = 0;
    /**
     * Stays null until onCreateOptionsMenu runs; the page-change callback uses it.
     */
    public Menu optionsMenu;
    public Dialog splashDialog;

    public Dialog locationDialog;
    public Dialog helpDialog;

    public boolean onWifi = false;
    public boolean networkConnected = false;
    /**
     * StartupThread polls this together with the loader's loaded flag before it ends its wait.
     */
    public boolean setupDone = false;


    /**
     * onPageScrolled fires many times during a swipe; the guard lets only the first call for a new
     * position do any work.
     */
    public final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public final void onPageScrolled(final int position, final float positionOffset,
                                         final int positionOffsetPixels) {
            // Resumes the incoming fragment before pausing the outgoing one, then records the new
            // page so later scroll callbacks for that position return here.
            if (position == currentPage) return;

            ((FragmentCallbacks) pagerAdapter.fragments.get(position)).onResumeFragment();
            ((FragmentCallbacks) pagerAdapter.fragments.get(currentPage)).onPauseFragment();
            currentPage = position;
            // The satellite list menu item is enabled on every page except the director page.
            optionsMenu.findItem(R.id.action_satellite_list).setEnabled(position != C_DIRECTOR);
            updateTitle(FullscreenActivity.this);
        }
    };

    /**
     * Builds the toolbar title for the current page and adds a test-mode suffix. Example: on the
     * satellites page with 12 names in test mode the title is the sats text, then " [12]", then a
     * space and the test-mode text. Any other page index gets only the suffix, which is empty
     * outside test mode. The text is set through a UI-thread runnable, so this method can be
     * called from any thread.
     */
    public static void updateTitle(final FullscreenActivity activity) {
        final String title;
        final String testMode = activity.app.testMode ? (" " + activity.getString(R.string.txt_test_mode)) : "";
        switch (activity.currentPage) {
            case C_LOCATION:
                title = activity.getString(R.string.txt_location) + testMode;
                break;
            case C_SATS:
                title = activity.getString(R.string.txt_sats) +
                        " [" + activity.app.satelliteNames.size() + "]" + testMode;
                break;
            case C_DIRECTOR:
                title = activity.getString(R.string.txt_director) + testMode;
                break;
            case C_RECEIVER:
                title = activity.getString(R.string.txt_linux_receiver) + testMode;
                break;
            default:
                title = testMode;
        }
        activity.runOnUiThread(new UiTaskRunnable(0, activity, title));
    }

    /**
     * Each call checks the permissions in a fixed order and requests only the first one that is
     * missing, with request codes 1 to 8 for the eight permissions. If all are granted it returns
     * at once without sleeping. Otherwise it sets permissionPending and sleeps one second. While a
     * request is still pending it asks for nothing new and only sleeps, so StartupThread's loop
     * pauses here until onRequestPermissionsResult clears the flag.
     */
    public static void checkPermissions(final FullscreenActivity context, final FullscreenActivity appCompatActivity) {
        if (!context.permissionPending.get()) {
            String permission = "android.permission.WAKE_LOCK";
            if (ContextCompat.checkSelfPermission(appCompatActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(appCompatActivity, new String[]{permission}, 1);
            } else {
                permission = "android.permission.CAMERA";
                if (ContextCompat.checkSelfPermission(appCompatActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(appCompatActivity, new String[]{permission}, 2);
                } else {
                    permission = "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS";
                    if (ContextCompat.checkSelfPermission(appCompatActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(appCompatActivity, new String[]{permission}, 3);
                    } else {
                        permission = "android.permission.ACCESS_FINE_LOCATION";
                        if (ContextCompat.checkSelfPermission(appCompatActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(appCompatActivity, new String[]{permission}, 4);
                        } else {
                            permission = "android.permission.ACCESS_COARSE_LOCATION";
                            if (ContextCompat.checkSelfPermission(appCompatActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(appCompatActivity, new String[]{permission}, 5);
                            } else {
                                permission = "android.permission.READ_EXTERNAL_STORAGE";
                                if (ContextCompat.checkSelfPermission(appCompatActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(appCompatActivity, new String[]{permission}, 6);
                                } else {
                                    permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                                    if (ContextCompat.checkSelfPermission(appCompatActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(appCompatActivity, new String[]{permission}, 7);
                                    } else {
                                        permission = "android.permission.INTERNET";
                                        if (ContextCompat.checkSelfPermission(appCompatActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(appCompatActivity, new String[]{permission}, 8);
                                        } else {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only after a request was sent, because the fully granted case has already
            // returned.
            context.permissionPending.set(true);
        }
        if (context.permissionPending.get()) {
            try {
                // Blocks the calling thread, so this method must not run on the UI thread.
                Thread.sleep(1000L);
            } catch (Exception e) {
                ErrorLogger.log(e, "askPermission ", e, C_TAG);
            }
        }
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        // The reliability level ranks accuracy from 0 (high) to 4 (no contact); an unknown code is
        // shown as its number and ranked 4.
        final String accuracyStr;
        final int reliability;
        long now;
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                accuracyStr =getString(R.string.txt_accuracy_high) ;
                reliability=0;
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                accuracyStr = getString(R.string.txt_accuracy_medium);
                reliability=1;
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                accuracyStr = getString(R.string.txt_accuracy_low);
                reliability=2;
                break;
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                accuracyStr = getString(R.string.txt_status_unreliable);
                reliability=3;
                break;
            case SensorManager.SENSOR_STATUS_NO_CONTACT:
                accuracyStr = getString(R.string.txt_status_no_contact);
                reliability=4;
                break;
            default:
                accuracyStr = "" + accuracy;
                reliability=4;
        }
        final String sensorLabel;
        switch (sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                // Reports from sensors that do not drive the current sensorType are dropped, so
                // the user sees status only for the sensors in use.
                if (app.sensorType != Sensor.TYPE_ROTATION_VECTOR) return;
                sensorLabel = (getString(R.string.txt_rotation_vector));
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                // Magnetic accuracy is stored before the type check, so defaultAccuracy stays
                // current even when another sensor type drives the compass; registerSensors
                // registers the magnetic sensor whenever one exists.
                app.defaultAccuracy=reliability;
                if (app.sensorType != Sensor.TYPE_MAGNETIC_FIELD) return;
                sensorLabel = (getString(R.string.txt_magnetic_field));
                break;
            case Sensor.TYPE_ACCELEROMETER:
                // The accelerometer is only used together with the magnetic field sensor
                if (app.sensorType != Sensor.TYPE_MAGNETIC_FIELD) return;
                sensorLabel =(getString(R.string.txt_accelero_meter));
                break;
            case Sensor.TYPE_ORIENTATION:
                if (app.sensorType != Sensor.TYPE_ORIENTATION) return;
                sensorLabel = (getString(R.string.compass));
                break;
            default:
                sensorLabel = sensor.getName();
        }
        // Every change is logged, but the on-screen status appears only when more than 3000 ms
        // have passed since the last one. Example: shown at t, skipped at t+2000, shown at t+3500.
        // The first change always shows, because lastSensorLogTime starts at 0.
        final Calendar time = Calendar.getInstance();
        now = time.getTimeInMillis();
        AppLog.debug(FullscreenActivity.C_TAG, sensorLabel + " : " + accuracyStr);
        if (now - lastSensorLogTime > 3000L) {
            runOnUiThread(new SensorStatusRunnable(this,sensorLabel,accuracyStr));
            lastSensorLogTime = now;
        }
    }

    /**
     * Wall-clock time in milliseconds of the last status message, read and written only by
     * onAccuracyChanged.
     */
    public long lastSensorLogTime=0;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        AppLog.debug(C_TAG,"onActivityResult request:" + requestCode + " result:" + resultCode);
        switch (requestCode) {
            // Request 500 is accepted without any action; only request 10 changes state.
            case 500:
                break;
            // For request 10 a non-zero result leaves resetRequested unchanged.
            case 10:
                if (resultCode != 0) return;
                // A result code of 0 is Activity.RESULT_CANCELED.
                app.resetRequested = false;
                break;
            default:
                Log.e(C_TAG, "onActivityResult UNKNOWN request:" + requestCode + " result:" + resultCode);
        }
    }

    @Override
    public final void onBackPressed() {
        AppLog.debug(C_TAG,"onBackPressed");
        // Back does not leave the activity at once; the default back behaviour runs only from the
        // dialog's yes button.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.txt_really_exit);
        builder.setMessage(R.string.txt_are_you_sure_exit);
        builder.setNegativeButton(android.R.string.no, null);
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> super.onBackPressed());
        builder.create().show();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(C_TAG,"onCreate");
         self = this;
        appContext = getApplicationContext();
        app = (MyApplication) getApplicationContext();
        // logCat is forced on before AppLog.configure reads it, and file logging is switched on
        // for every start.
        app.logCat=true;
        AppLog.info("DataExchange","AndroidLogCat  "+app.logCat);
        app.setLogToFile(true);
        final boolean testMode = app.testMode;
        // Test mode also turns on balanceEnabled for this start.
        if(testMode) {
            app.balanceEnabled=true;
        }
        AppLog.configure(self,app.logCat,app.logToFile,testMode);
        app.logSettings();
        // Locale and the full-screen flag are applied before setContentView so the layout is
        // inflated with them.
        app.setLocale(self);
        if (app.fullScreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.viewPager);
        // Keeps up to two pages on each side of the current one alive, so their fragments are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(2);
        rootView = findViewById(R.id.mainView);

        networkConnected = app.isNetworkConnected();
        onWifi = app.isOnWifi();


        // Sensors are registered before the dialogs; with no usable sensor this already shows the
        // no-compass dialog and toast.
        registerSensors();
        locationDialog = new Dialog(self, R.style.NoTitleBar);
        // Without prior consent the modal privacy dialog is shown instead of the splash;
        // StartupThread polls privacyPolicyAccepted and waits until one of the dialog's buttons
        // changes it.
        if (!app.privacyPolicyAccepted) {
            locationDialog.setContentView(R.layout.yourlocation);
            locationDialog.setCancelable( false);
            locationDialog.findViewById(R.id.buttonAgreePp)
                    .setOnClickListener(new MultiClickListener(this, 0));
            locationDialog.findViewById(R.id.buttonNotAgreedPp)
                    .setOnClickListener(new FullscreenClickListener(this, 0));
            locationDialog.show();
        }else {
            showSplash();
        }

        final Toolbar mainToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mainToolBar);

        // Below API 23 permissions are granted at install time, so the state is simply taken as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionState = getPermissionState(this);
        } else {
            permissionState = PackageManager.PERMISSION_GRANTED;
        }

        // The offsets are derived only while app.firstTime is set, and it is cleared right after.
        // Example: a display at ROTATION_90 gives zenithOffset 90 and swapRollPitch true, and
        // ROTATION_180 gives 180 without touching swapRollPitch.
        if (app.firstTime) {
            final WindowManager windowService = self.getWindowManager();
            final Display display = windowService.getDefaultDisplay();
            switch (display.getRotation()) {
                case Surface.ROTATION_180:
                    app.zenithOffset = 180;
                    break;
                case Surface.ROTATION_270:
                    app.zenithOffset = -90;
                    app.swapRollPitch = true;
                    break;
                case Surface.ROTATION_90:
                    app.zenithOffset = 90;
                    app.swapRollPitch = true;
                    break;
                default:
                    app.zenithOffset = 0;
                    app.swapRollPitch = false;
                    break;
            }
        }
        app.firstTime = false;
        // Loading starts even when consent is still pending; the startup thread itself waits for
        // it.
        startLoading(true);

        // The three extras are checked independently, and each acts only for values 1 to 3.
        // "fragment" selects page value-1 (2 selects the satellites page), "load" shows the splash
        // and reloads without the permission pass, and "sensor" re-registers the sensors under the
        // activity's lock so two re-registrations cannot overlap.
        final IntentFilter filter = new IntentFilter("mellalor.com.satellitedirector");
        fragmentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent msg) {
                int position = msg.getIntExtra("fragment", -1);
                if (position > 0 && position < 4) {
                    updateTitle(FullscreenActivity.this);
                    selectPage((position-1));
                }
                position = msg.getIntExtra("load", -1);
                if (position > 0 && position < 4) {
                    showSplash();
                    startLoading(false);
                }
                position = msg.getIntExtra("sensor", -1);
                if (position > 0 && position < 4) {
                    synchronized (FullscreenActivity.this) {
                        if (sensorManager != null)
                            sensorManager.unregisterListener(FullscreenActivity.this);
                        registerSensors();
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(fragmentReceiver, filter);
        // With linuxReceiver on, every HttpsURLConnection in the process uses the trust manager
        // from TrustHolder; if setup fails the error is only logged and the default factory stays
        // in place.
        if (app.linuxReceiver) {
            sslHolder = new TrustHolder(getApplicationContext());
            try {
                final SSLContext sslContext = SSLContext.getInstance("TLS");

                sslContext.init(null, new TrustManager[]{sslHolder.trustManager}, new SecureRandom());

                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                AppLog.error(C_TAG, "onCreate " + e);
            } catch (KeyManagementException e) {
                e.printStackTrace();
                AppLog.error(C_TAG, "onCreate " + e);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error(C_TAG, "onCreate " + e);
            }
        }
    }

    public BroadcastReceiver fragmentReceiver;
    public TrustHolder sslHolder;

    @Override
    public void onPause() {
        AppLog.debug(C_TAG,"onPause");
        super.onPause();
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is kept in optionsMenu so page changes can enable or disable the satellite list
        // item.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);
        optionsMenu = menu;
        final MenuItem linuxMenu = menu.findItem(R.id.action_linux_receiver);

        // The receiver page is reachable from the menu only with Wi-Fi, a network connection and
        // the receiver page switched on.
        if (!onWifi || !networkConnected || !app.linuxReceiver) {
            linuxMenu.setVisible(false);
        }
        // The extra group, which includes the preselect item, is visible only in multiSatMode.
        menu.setGroupVisible(R.id.group_extra, (app.multiSatMode));

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        AppLog.debug(C_TAG,"onOptionsItemSelected " + id + " " + item.getTitle());
        if (id == R.id.action_location) {
            viewPager.setCurrentItem(C_LOCATION);
            return true;
        } else if (id == R.id.action_satellites) {
            viewPager.setCurrentItem(C_SATS);
            return true;
        } else if (id == R.id.action_director) {
            viewPager.setCurrentItem(C_DIRECTOR);
            return true;
        } else if (id == R.id.action_linux_receiver) {
            viewPager.setCurrentItem(C_RECEIVER);
            return true;
        } else if (id == R.id.action_settings_location) {
            // Each settings dialog is built on a new thread that prepares a Looper and then runs
            // its message loop, so the dialog code has a looper on that thread; the loop keeps the
            // thread alive after the dialog is created.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        new LocationSettingsDialog(self, FullscreenActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.error("onOptionsItemSelected FullScreenActivity", e.toString());
                    }
                    Looper.loop();
                }
            }.start();
            return true;
        } else if (id == R.id.action_settings_satellites) {
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        new SatelliteSettingsDialog(self, FullscreenActivity.this);
                    } catch (Exception e) {
                        ErrorLogger.log(e, "onOptionsItemSelected ", e, C_TAG);
                    }
                    Looper.loop();
                }
            }.start();
            return true;
        } else if (id == R.id.action_satellite_list) {
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        new SettingsDialog(self, FullscreenActivity.this);
                    } catch (Exception e) {
                        ErrorLogger.log(e, "onOptionsItemSelected ", e, C_TAG);
                    }
                    Looper.loop();
                }
            }.start();
            return true;
        } else if (id == R.id.action_settings_director) {
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        new DirectorSettingsDialog(self, FullscreenActivity.this,
                                (ViewGroup) self.findViewById(R.id.mainView).getParent());
                    } catch (Exception e) {
                        ErrorLogger.log(e, "onOptionsItemSelected ", e, C_TAG);
                    }
                    Looper.loop();
                }
            }.start();
            return true;
        } else if (id == R.id.action_pripol) {
            new PolicyDialog(self, true);
            return true;
        } else if (id == R.id.action_disclosure) {
            new PolicyDialog( self,false);
            return true;
        } else if (id == R.id.action_help) {
            // The help dialog shows a live setup view. firstSample is reset so the next sensor
            // sample is treated as a first one. cameraFlag is cleared before the refresh timer can
            // read it, and the timer closes the dialog once the flag is set again.
            app.firstSample=true;
            helpDialog = new Dialog(self, R.style.NoTitleBar);
            final LayoutInflater inflater = (LayoutInflater) self.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.help_setuprp,
                    (ViewGroup) self.findViewById(R.id.mainView).getParent(), false);
            helpDialog.setContentView(dialogView);
            helpDialog.setCancelable(false);

            ((Button) dialogView.findViewById(R.id.buttonSetupQuitRP)).setOnClickListener(new FullscreenClickListener(this, 1));

            final CheckBox swapCheckRP = dialogView.findViewById(R.id.checkBoxSwapRollPitchRP);
            swapCheckRP.setChecked(app.swapRollPitch);
            swapCheckRP.setOnCheckedChangeListener(new CheckedChangeListener(0,this));
            final CheckBox invertRollCheck = dialogView.findViewById(R.id.checkBoxInvertRoll);
            final CheckBox invertPitchCheck = dialogView.findViewById(R.id.checkBoxInvertPitch);
            // The invert options are offered only for the orientation sensor type; for other types
            // they are hidden and keep their stored values.
            if (app.sensorType == Sensor.TYPE_ORIENTATION) {
                invertRollCheck.setChecked(app.invertRoll);
                invertRollCheck.setOnCheckedChangeListener(new SwitchCheckListener(0,this));
                invertPitchCheck.setChecked(app.invertPitch);
                invertPitchCheck.setOnCheckedChangeListener(new CheckedChangeListener(1,this));
                invertRollCheck.setVisibility(View.VISIBLE);
                invertPitchCheck.setVisibility(View.VISIBLE);
            } else {
                invertRollCheck.setVisibility(View.GONE);
                invertPitchCheck.setVisibility(View.GONE);
            }
            // Any earlier timer is shut down first so only one refresh executor runs; the new one
            // ticks every 50 ms starting immediately.
            stopTimer();
            refreshTask = new RefreshTask();
            timer = Executors.newSingleThreadScheduledExecutor();
            timer.scheduleAtFixedRate(refreshTask, 0, 50, TimeUnit.MILLISECONDS);
            app.cameraFlag = false;
             helpDialog.show();
            return true;
        } else if (id == R.id.action_reportproblem) {
            // Without a network connection, or when no app can open the page, the problem-report
            // layout is shown in a dialog instead.
            if(app.isNetworkConnected()) {
                try {
                final Intent report = new Intent("android.intent.action.VIEW");
                report.setData(Uri.parse("http://www.satellite-director.example/satdir/problemReport.html"));
                startActivity(report);
                } catch (ActivityNotFoundException e) {
                    new NoCompassDialog(self, R.layout.problem_report);
                }
            }else {
                new NoCompassDialog(self, R.layout.problem_report);
            }
            return true;
        }
        else if (id == R.id.action_youtube) {
            // First tries an intent restricted to one package; if no activity in that package
            // handles it, the same URI is sent without the restriction so any viewer can open it.
            try {
                final Intent report = new Intent("android.intent.action.VIEW");
                report.setPackage("com.google.android.youtube");
                report.setData(Uri.parse("https://www.youtube.com/playlist?list=PLexamplePlaylistId"));
                startActivity(report);
            } catch (ActivityNotFoundException e1) {
                final Intent report = new Intent("android.intent.action.VIEW");
                report.setData(Uri.parse("https://www.youtube.com/playlist?list=PLexamplePlaylistId"));
                startActivity(report);
            }
            return true;
        } else if (id == R.id.select_preselect) {
            // Outside multiSatMode this item does nothing, and control falls through to the
            // superclass call.
            if (app.multiSatMode) {
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        new PreselectedSatsDialog(self);
                        Looper.loop();
                    }
                }.start();
            }
        } else if (id == R.id.action_exit) {
            exitApp();
        }
        // Reached only for ids not handled above; the superclass decides the return value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        try {
            // Every sample goes to the application object; exceptions are logged so a bad sample
            // does not escape into the sensor callback.
            app.handleSensorEvent(event);
        } catch (Exception e) {
            ErrorLogger.log(e, "onSensorChanged ", e, C_TAG);
        }
    }

    /**
     * Picks a sensor type when app.sensorType is negative and registers the sensors it needs. The
     * rotation vector is preferred, then magnetic field with accelerometer, then orientation.
     * Example: a device with magnetic and accelerometer sensors but no rotation vector gets
     * TYPE_MAGNETIC_FIELD and registers both. A sensorType that is already set is kept, but its
     * sensor is registered only if the device has it.
     */
    public void registerSensors() {
        final Context context = self.getApplicationContext();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Any earlier registration is not removed here; the "sensor" broadcast handler unregisters
        // first.
        runOnUiThread(new ToastRunnable(this,0));
        compassSensor = null;
        magneticSensor = null;
        accelerometer = null;
        rotationSensor = null;

        // A missing sensor service stops registration with an AssertionError instead of a
        // NullPointerException later.
        if (sensorManager == null) throw new AssertionError();

        app.firstSample = true;
        final List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if (deviceSensors.size() > 0) {
            List<Sensor> compassList = sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR);
            if (compassList.size() > 0) {
                app.hasRotationVector = true;
                AppLog.info(C_TAG,"Avail: " + compassList.get(0).getName());
                if (app.sensorType < 0) app.sensorType = Sensor.TYPE_ROTATION_VECTOR;
            }
            compassList = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            if (compassList.size() > 0) {
                app.hasMagneticSensor = true;
                AppLog.info(C_TAG,"Avail: " + compassList.get(0).getName());
            }
            compassList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (compassList.size() > 0) {
                app.hasAccelerometer = true;
                AppLog.info(C_TAG,"Avail: " + compassList.get(0).getName());
                // The magnetic type is chosen only when both the magnetic sensor and the
                // accelerometer exist, since it needs both.
                if (app.sensorType < 0 && app.hasMagneticSensor)
                    app.sensorType = Sensor.TYPE_MAGNETIC_FIELD;
            }
            compassList = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
            if (compassList.size() > 0) {
                app.hasOrientationSensor = true;
                AppLog.info(C_TAG,"Avail: " + compassList.get(0).getName());
                if (app.sensorType < 0)
                    app.sensorType = Sensor.TYPE_ORIENTATION;
            }
            if (app.hasRotationVector && (app.sensorType == Sensor.TYPE_ROTATION_VECTOR)) {
                rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
                AppLog.debug(C_TAG,"Using " + self.getResources().getString(R.string.txt_rotation_vector));
            }
            // The magnetic sensor is registered whenever present, whatever the type, so its
            // accuracy changes keep reaching onAccuracyChanged.
            if (app.hasMagneticSensor) {
                magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
                AppLog.debug(C_TAG,"Using " + self.getResources().getString(R.string.txt_magnetic_field));
            }
            if (app.hasAccelerometer && (app.sensorType == Sensor.TYPE_MAGNETIC_FIELD)) {
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                AppLog.debug(C_TAG,"Using " + self.getResources().getString(R.string.txt_accelero_meter));
            }
            if (app.hasOrientationSensor && (app.sensorType == Sensor.TYPE_ORIENTATION)) {
                compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
                sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_UI);
                AppLog.debug(C_TAG,"Using " + self.getResources().getString(R.string.compass));
            }

            // && binds tighter than ||: the compass counts as usable with magnetic plus
            // accelerometer, or orientation, or rotation vector. Only then is dialPosition marked
            // ready, under its own lock; otherwise the no-compass toast and dialog are shown.
            if (magneticSensor != null && accelerometer != null || compassSensor != null || rotationSensor != null) {
                if (app.dialPosition != null) {
                    final DialPosition dialPosition = app.dialPosition;
                    synchronized (dialPosition) {
                        app.dialPosition.ready = true;
                    }
                }
            } else {
                runOnUiThread(new ToastRunnable(this, 1));
                new NoCompassDialog(self, R.layout.no_compass);
            }
        } else {
            runOnUiThread(new ToastRunnable(this,1));
            new NoCompassDialog(self, R.layout.no_compass);
        }
    }


    /**
     * Stops the timer and sensors, destroys every fragment, unregisters the broadcast receiver and
     * dismisses the dialogs before shutting down the application object. It then clears the
     * references, finishes the activity and kills its own process, so nothing after the kill runs.
     * onStop, onDestroy and the exit item all call it.
     */
    public void exitApp() {
        stopTimer();
        if (sensorManager != null) sensorManager.unregisterListener(this);
        if (pagerAdapter != null) {
            for (int p = 0; p < pagerAdapter.getItemCount(); p++) {
                ((FragmentCallbacks) pagerAdapter.fragments.get(p)).onDestroyFragment();
            }
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fragmentReceiver);
        try {
            if (null != splashDialog) {
                splashDialog.dismiss();
                splashDialog = null;
            }
            if (null != locationDialog) {
                locationDialog.dismiss();
                locationDialog = null;
            }
            if (null != helpDialog) {
                helpDialog.dismiss();
                helpDialog = null;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "dismissDialog ", e, C_TAG);
        }
        try {
            this.stopTimer();
            setupView = null;
            app.cameraFlag = false;
            app.setupView = null;
        } catch (final Exception e) {
            ErrorLogger.log(e, "dismissDialog ", e, C_TAG);
        }
        app.shutdown();

        pagerAdapter = null;
        app = null;
        self = null;
        appContext=null;
        finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * Returns PERMISSION_GRANTED only when camera, extra location commands, fine and coarse
     * location are all granted; the other permissions that checkPermissions asks for do not affect
     * the result. StartupThread loops until this is granted.
     */
    public static int getPermissionState(final Context context) {
        int rc = PackageManager.PERMISSION_DENIED;
        if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS") == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            rc = PackageManager.PERMISSION_GRANTED;
        }
        return rc;
    }

    /**
     * shutdown stops the periodic refresh from being scheduled again and lets a run already in
     * progress finish; the null check makes repeat calls harmless.
     */
    public void stopTimer() {
        AppLog.debug(C_TAG,"stopTimer");
        if (timer != null) {
            timer.shutdown();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        AppLog.debug(C_TAG,"onDestroy");
        super.onDestroy();
        exitApp();
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                                 final int[] grantResults) {
        // Any result, granted or denied, clears the pending flag so the startup thread's next pass
        // can ask for the next missing permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionPending.set(false);
    }

    @Override
    public void onResume() {
        AppLog.debug(C_TAG,"onResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        AppLog.debug(C_TAG,"onStop");
        super.onStop();
        // Stopping the activity, for example by leaving it in the background, ends the whole
        // process through exitApp.
        exitApp();
    }

    public void selectPage(final int page) {
        // The page switch is posted to the UI thread, so the broadcast receiver and background
        // threads can call this.
        self.runOnUiThread(new CallbackRunnable(this, page));
    }

    /**
     * A new loader is made on every startLoading; StartupThread polls its loaded flag, then kills
     * it and sets this back to null.
     */
    public SatelliteListLoader satelliteLoader;

    /**
     * Creates a new loader and starts the startup thread; on the first start with API 23 or later
     * the root background turns red.
     */
    public void startLoading(final boolean firstTime) {
        satelliteLoader = new SatelliteListLoader(appContext,app);
        if (firstTime && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rootView.setBackgroundColor(Color.RED);
        }
        // The flag becomes the thread's initial value: true runs the permission pass, false skips
        // it and afterwards broadcasts a switch to the satellites page.
        new StartupThread(this, firstTime).start();
    }


    public final class RefreshTask implements Runnable {
        @Override
        public void run() {
            // Runs on the executor thread, so all view work is posted to the UI thread; a tick
            // that finds helpDialog cleared does nothing.
            FullscreenActivity.this.self.runOnUiThread(() -> {
                // The first tick takes the setup view the help layout registered; later ticks
                // move its marker, and the help closes once the marker meets the target.
                if (helpDialog == null) return;
                if (setupView == null) {
                    setupView = app.setupView;
                } else {
                    app.updateOrientation();
                    setupView.invalidate();
                    if (app.cameraFlag) new FullscreenClickListener(FullscreenActivity.this, 1).onClick(null);
                }
            });
        }
    }

    /**
     * The task and executor behind the help view's 50 ms refresh; stopTimer shuts the executor
     * down and clears it.
     */
    public RefreshTask refreshTask;
    public ScheduledExecutorService timer;

    public void showSplash() {
        // The splash can be cancelled, but StartupThread also dismisses it at the end and clears
        // splashDialog and splashMessage.
        splashDialog = new Dialog(self, R.style.NoTitleBar);
        splashDialog.setContentView(R.layout.splash);
        splashDialog.setCancelable(true);
        String appVersion = "";
        try {
            // If the package lookup fails, the version suffix stays empty and only the error is
            // logged.
            final PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pinfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            final String msg = "showTheSplashScreen " + e;
            AppLog.error(C_TAG, msg);
        }
        final TextView versionView = splashDialog.findViewById(R.id.textView1);
        versionView.setText(versionView.getText() + " " + appVersion);
        final TextView cal = splashDialog.findViewById(R.id.firstCalibrate);
        cal.setText(R.string.txt_calibrate);
        // Kept so other code can show progress text on the splash while loading runs.
        splashMessage = splashDialog.findViewById(R.id.textViewMsg);
        splashDialog.show();
    }


    /**
     * Cached from app.setupView on the first refresh tick; exitApp clears both references.
     */
    public TheSetupView setupView = null;

}
