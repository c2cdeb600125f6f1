/*
 * Builds the location and sensor settings window inside a second, title-less Dialog. Every widget
 * is loaded from the shared application object and gets a listener that receives this object. The
 * sensor type and fused-location flag are captured at open time, so listeners can compare later
 * changes against them. Sensor radio buttons only get listeners when the matching hardware is
 * reported present.
 */
package app.satellite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.hardware.Sensor;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.gps.SatelliteListHost;
import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.data.MyApplication;

public final class LocationSettingsDialog extends Dialog {

    public final SatelliteListHost owner;
    /**
     * The sensor type as it was when the window opened.
     */
    public final int sensorMode;
    public final MyApplication app;
    /**
     * The fused-location setting as it was when the window opened.
     */
    public final boolean googlePlayLocation;
    /**
     * The codes are parallel to languageNames below: the spinner position is the index into both
     * arrays. This is an instance array, so replacing an entry affects only this dialog.
     */
    public final String[] languageCodes = {
            "en", "ar", "cs", "de", "et", "es", "fr", "it", "ku", "nl", "pt", "ru", "tr", "zh", "fa"
    };

    public boolean cancelled = false;

    public LocationSettingsDialog(Activity activity, FullscreenActivity fullscreenActivity) {
        super(activity);
        owner = fullscreenActivity;

        app = (MyApplication) activity.getApplicationContext();
        // A null application context aborts construction with an AssertionError.
        if (app == null)
            throw new AssertionError();
        sensorMode = app.sensorType;
        googlePlayLocation = app.fuseLocation;

        final Dialog settingsDialog;
        // The visible window is this separate Dialog, not the object under construction.
        settingsDialog = new Dialog(activity, R.style.NoTitleBar);
        settingsDialog.setContentView(R.layout.settings_1);
        settingsDialog.setCancelable(true);
        settingsDialog.setOnCancelListener(new FullscreenCancelListener(this, activity, 0));

        final TextView textviewTitleSettings = (TextView) settingsDialog.findViewById(R.id.textviewTitleSettings);
        textviewTitleSettings.setText(textviewTitleSettings.getText() + " " + activity.getResources().getString(R.string.txt_location));

        final String version = Build.VERSION.RELEASE;
        String[] languageNames = {
                "English", "\u0644\u0639\u0631\u0628\u064a\u0629", "\u010cesky", "Deutch", "Eesti", "Espa\u00f1ol",
                "Franc\u00e9s", "Italiano", "Kurd\u00ee", "Nederlands", "Portugu\u00eas",
                "P\u0443\u0441\u0441\u043a\u0438\u0439", "T\u00fcrk", "\u4e2d\u56fd\u7684", "\u0641\u0627\u0631\u0633\u064a"
        };
        // Releases below 4 ("3.2", not "10") get the last entry replaced by English, so the last
        // spinner position can never pick that language there. An empty version string skips the
        // check.
        if (version.length() > 0 && version.charAt(0) < '4' && version.indexOf('.') == 1) {
            languageCodes[14] = languageCodes[0];
            languageNames[14] = languageNames[0];
        }
        final Spinner spinnerLanguage = (Spinner) settingsDialog.findViewById(R.id.idiomaSpinner);
        ArrayAdapter<String> dataAdapterLanguage = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, languageNames);
        dataAdapterLanguage.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
        spinnerLanguage.setAdapter(dataAdapterLanguage);
        // The first code equal to the stored language sets the position. If none matches, the
        // spinner keeps its default first position.
        for (int i = 0; i < languageCodes.length; i++) {
            if (languageCodes[i].equals(app.language)) {
                spinnerLanguage.setSelection(i);
                break;
            }
        }
        // The listener is attached only after the initial selection has been made.
        spinnerLanguage.setOnItemSelectedListener(new RestartSpinnerListener(this, activity));
        final RadioButton radioButtonMagDevice = (RadioButton) settingsDialog.findViewById(R.id.radioMagDevice);
        // The device-declination radio and the other declination radio use different listener
        // classes, both with kind 0.
        radioButtonMagDevice.setOnClickListener(new SensorModeClickListener(this, 0));
        final RadioButton radioButtonMag2015 = (RadioButton) settingsDialog.findViewById(R.id.radioMag2015);
        radioButtonMag2015.setOnClickListener(new SensorClickListener(this, 0));
        // Exactly one of the two declination radios is checked, based on magneticDeclination.
        if (app.magneticDeclination) {
            radioButtonMag2015.setChecked(true);
        } else {
            radioButtonMagDevice.setChecked(true);
        }

        final RadioButton radioButtonSensorRotationVector = (RadioButton) settingsDialog.findViewById(R.id.radioSensorRotationVector);
        // The label is green when the sensor is present and red when it is missing. A missing
        // sensor leaves the radio disabled with no listener.
        radioButtonSensorRotationVector.setTextColor(app.hasRotationVector ? Color.GREEN : Color.RED);
        if (app.hasRotationVector) {
            radioButtonSensorRotationVector.setVisibility(View.VISIBLE);
            // The radio is checked only when it matches the stored sensorType, so it can open
            // unchecked even when available.
            if (app.sensorType == Sensor.TYPE_ROTATION_VECTOR)
                radioButtonSensorRotationVector.setChecked(true);
            radioButtonSensorRotationVector.setOnClickListener(new SensorModeClickListener(this, 1));
        } else
            radioButtonSensorRotationVector.setEnabled(false);


        final RadioButton radioButtonSensorCompass = (RadioButton) settingsDialog.findViewById(R.id.radioSensorCompass);
        radioButtonSensorCompass.setTextColor(app.hasOrientationSensor ? Color.GREEN : Color.RED);
        if (app.hasOrientationSensor) {
            radioButtonSensorCompass.setVisibility(View.VISIBLE);
            // Same pattern as the rotation-vector choice, this time for the orientation sensor
            // type.
            if (app.sensorType == Sensor.TYPE_ORIENTATION)
                radioButtonSensorCompass.setChecked(true);
            radioButtonSensorCompass.setOnClickListener(new SensorClickListener(this, 1));
        } else
            radioButtonSensorCompass.setEnabled(false);

        final RadioButton radioButtonSensorMagnetic = (RadioButton) settingsDialog.findViewById(R.id.radioSensorMagnetic);
        // The label joins the magnetic-field and accelerometer strings with " + ".
        radioButtonSensorMagnetic.setText(activity.getResources().getString(R.string.txt_magnetic_field) + " + " +
                activity.getResources().getString(R.string.txt_accelero_meter));
        // Shown only when both a magnetic sensor and an accelerometer are present.
        radioButtonSensorMagnetic.setTextColor(app.hasMagneticSensor && app.hasAccelerometer ? Color.GREEN : Color.RED);
        if (app.hasMagneticSensor && app.hasAccelerometer) {
            radioButtonSensorMagnetic.setVisibility(View.VISIBLE);
            // Checked only when the stored sensor type is the magnetic field type.
            if (app.sensorType == Sensor.TYPE_MAGNETIC_FIELD)
                radioButtonSensorMagnetic.setChecked(true);
            radioButtonSensorMagnetic.setOnClickListener(new SensorModeClickListener(this, 2));
        } else
            radioButtonSensorMagnetic.setEnabled(false);

        final CheckBox checkBoxStreetCity = (CheckBox) settingsDialog.findViewById(R.id.checkboxStreetCity);
        checkBoxStreetCity.setChecked(app.streetCityLookup);
        checkBoxStreetCity.setOnCheckedChangeListener(new LogCatCheckListener(this, 1));

        final CheckBox checkBoxFullscreen = (CheckBox) settingsDialog.findViewById(R.id.checkboxFullscreen);
        checkBoxFullscreen.setChecked(app.fullScreen);
        checkBoxFullscreen.setOnCheckedChangeListener(new ToggleCheckListener(this, activity, 0));

        final CheckBox checkBoxAdaptive = (CheckBox) settingsDialog.findViewById(R.id.checkBoxAdaptiveFilter);
        checkBoxAdaptive.setChecked(app.adaptiveFilter);
        checkBoxAdaptive.setOnCheckedChangeListener(new LogCatCheckListener(this, 2));

        final CheckBox checkBoxIncludeAltitude = (CheckBox) settingsDialog.findViewById(R.id.checkBoxIncludeAltitude);
        checkBoxIncludeAltitude.setChecked(app.includeSatLatitude);
        checkBoxIncludeAltitude.setOnCheckedChangeListener(new TestModeCheckListener(this, 2));

        final CheckBox checkBoxTestMode = (CheckBox) settingsDialog.findViewById(R.id.checkBoxTestMode);
        checkBoxTestMode.setChecked(app.testMode);
        checkBoxTestMode.setOnCheckedChangeListener(new TestModeCheckListener(this, 0));

        final CheckBox checkBoxLogToAndroidLogCat = (CheckBox) settingsDialog.findViewById(R.id.checkBoxAndroidLogCat);
        checkBoxLogToAndroidLogCat.setChecked(app.logCat);
        checkBoxLogToAndroidLogCat.setOnCheckedChangeListener(new LogCatCheckListener(this, 0));

        final CheckBox checkBoxLogToFile = (CheckBox) settingsDialog.findViewById(R.id.checkBoxLogToFile);
        checkBoxLogToFile.setChecked(app.logToFile);
        checkBoxLogToFile.setOnCheckedChangeListener(new TestModeCheckListener(this, 1));

        // In test mode the test checkbox is shown and both logging checkboxes are hidden.
        // Otherwise their visibility comes from the layout.
        if (app.testMode) {
            checkBoxTestMode.setVisibility(View.VISIBLE);
            checkBoxLogToAndroidLogCat.setVisibility(View.GONE);
            checkBoxLogToFile.setVisibility(View.GONE);
        }
        final CheckBox checkBoxGooglePlayServiceLocation = (CheckBox) settingsDialog.findViewById(R.id.checkboxGooglePlayServiceLocation);
        checkBoxGooglePlayServiceLocation.setChecked(app.fuseLocation);
        // Toggling this checkbox calls a handler that also receives the activity.
        checkBoxGooglePlayServiceLocation.setOnCheckedChangeListener(new GooglePlayCheckListener(this, activity));

        // Shown only after every widget has been loaded and wired.
        settingsDialog.show();
    }
}
