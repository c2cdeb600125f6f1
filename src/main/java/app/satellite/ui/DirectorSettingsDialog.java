/*
 * Builds the director settings window. Each widget is loaded from the stored values on the shared
 * application object and gets a listener. The constructor creates a second, title-less Dialog with
 * the settings_3 layout and shows it. This object is passed to every listener, so its public
 * fields are how the listeners reach the application and the widgets they update later. Numeric
 * kind arguments pick which behaviour a shared listener class performs.
 */
package app.satellite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import util.ErrorLogger;
import app.gps.SatelliteListHost;
import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.data.MyApplication;

public final class DirectorSettingsDialog extends Dialog {

    public static final int DEFAULT_MODE = 0;
    public final SatelliteListHost fullscreen;
    public final CheckBox linuxReceiverCheck;
    public final CheckBox screenCheck;
    public final CheckBox shutterCheck;
    public final CheckBox balanceCheck;
    public final EditText compassOffsetEdit;
    public final Button satButton, compassButton, skyButton;
    public final Button solidColorButton;
    public final Button solidTextButton;
    public final MyApplication app;
    /**
     * Records the magnetometer setting as it was when the window opened. It stays false when the
     * device has no magnetic sensor.
     */
    public boolean magnetometerAtOpen = false;

    public DirectorSettingsDialog(Activity activity, final FullscreenActivity fullscreenActivity, ViewGroup container) {
        super(activity);
        fullscreen = fullscreenActivity;
        // Assumes the application context is a MyApplication. Any other type throws
        // ClassCastException here.
        app = (MyApplication) activity.getApplicationContext();
        PackageManager manager = activity.getPackageManager();
        boolean frontCamera = manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        boolean camera = manager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        // The window the user sees is this separate Dialog, not the object under construction.
        Dialog dialog = new Dialog(activity, R.style.NoTitleBar);
        dialog.setContentView(R.layout.settings_3);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new FullscreenCancelListener(this, activity, 1));
        TextView titleView = (TextView) dialog.findViewById(R.id.textviewTitleSettings);
        // The title is the layout's own title text, a space, and the director string.
        titleView.setText(titleView.getText() + " " + activity.getResources().getString(R.string.txt_director));
        CheckBox audioCheck = (CheckBox) dialog.findViewById(R.id.checkBoxAudio);
        RadioButton frontCameraCheck = (RadioButton) dialog.findViewById(R.id.checkBoxCameraFrontSide);
        // Both camera-side choices are enabled only when the device reports both the front-camera
        // feature and the camera feature.
        frontCameraCheck.setEnabled(frontCamera && camera);
        RadioButton backCameraCheck = (RadioButton) dialog.findViewById(R.id.checkBoxCameraBackSide);
        backCameraCheck.setEnabled(frontCamera && camera);
        CheckBox batteryCheck = (CheckBox) dialog.findViewById(R.id.checkBoxBattery);
        screenCheck = (CheckBox) dialog.findViewById(R.id.checkBoxScreen);
        shutterCheck = (CheckBox) dialog.findViewById(R.id.checkBoxShutter);
        Button storageButton = (Button) dialog.findViewById(R.id.buttonStorage);
        final CheckBox magnetometerCheck = (CheckBox) dialog.findViewById(R.id.checkBoxMagno);
        audioCheck.setChecked(app.audioOn);
        frontCameraCheck.setChecked(app.cameraForeground);
        backCameraCheck.setChecked(app.cameraBackground);
        batteryCheck.setChecked(app.continuousMode);
        screenCheck.setChecked(app.screenshotEnabled);
        shutterCheck.setChecked(app.shutter);
        // Screenshot and shutter are only usable when either camera side is selected. The
        // non-short-circuit | still yields true if either flag is set.
        screenCheck.setEnabled(app.cameraBackground | app.cameraForeground);
        shutterCheck.setEnabled(app.cameraBackground | app.cameraForeground);
        balanceCheck = (CheckBox) dialog.findViewById(R.id.checkboxBalance);
        balanceCheck.setChecked(app.balanceEnabled);
        // The same listener class serves several widgets, and the second argument selects which
        // setting it handles.
        balanceCheck.setOnClickListener(new SettingsClickListener(this, 0));
        audioCheck.setOnCheckedChangeListener(new FlagCheckListener(this, 2));
        frontCameraCheck.setOnCheckedChangeListener(new SettingsCheckListener(this, 3));
        backCameraCheck.setOnCheckedChangeListener(new FlagCheckListener(this, 3));
        batteryCheck.setOnCheckedChangeListener(new SettingsCheckListener(this, 4));

        screenCheck.setOnCheckedChangeListener(new ToggleCheckListener(this, activity, 1));

        shutterCheck.setOnCheckedChangeListener(new SettingsCheckListener(this, 5));
        storageButton.setText(app.storagePath);
        storageButton.setOnClickListener(new SettingsClickListener(this, 1));
        // Without a magnetic sensor, no listener is attached, so the hidden checkbox cannot change
        // the setting.
        if (app.hasMagneticSensor) {
            magnetometerCheck.setEnabled(true);
            magnetometerAtOpen = app.magnetometer;
            magnetometerCheck.setChecked(magnetometerAtOpen);
            magnetometerCheck.setOnCheckedChangeListener(new SettingsCheckListener(this, 6));
        } else {
            magnetometerCheck.setEnabled(false);
            // With no magnetic sensor, the magnetometer setting is forced off and the checkbox is
            // hidden.
            app.magnetometer = false;
            magnetometerCheck.setVisibility(View.GONE);
        }
        // Capture our button from layout
        satButton = (Button) dialog.findViewById(R.id.buttonSat);
        compassButton = (Button) dialog.findViewById(R.id.buttonCompass);
        skyButton = (Button) dialog.findViewById(R.id.buttonSky);
        // Text contrast rule: if the red, green and blue components sum to less than 0x180 (384),
        // the text is white, otherwise black. For example, pure red 0xFF0000 sums to 255 and gets
        // white text, while yellow 0xFFFF00 sums to 510 and gets black text.
        int satelliteColor = app.satelliteColor;
        satButton.setBackgroundColor(satelliteColor);
        int total = Color.red(satelliteColor);
        total += Color.green(satelliteColor);
        total += Color.blue(satelliteColor);
        if (total < 0x180)
            satButton.setTextColor(Color.WHITE);
        else
            satButton.setTextColor(Color.BLACK);

        int compassColor = app.compassColor;
        compassButton.setBackgroundColor(compassColor);
        // Same contrast rule, applied to the compass colour.
        total = Color.red(compassColor);
        total += Color.green(compassColor);
        total += Color.blue(compassColor);
        if (total < 0x180)
            compassButton.setTextColor(Color.WHITE);
        else
            compassButton.setTextColor(Color.BLACK);

        int skyColor = app.skyColor;
        skyButton.setBackgroundColor(skyColor);
        // Same contrast rule, applied to the sky colour.
        total = Color.red(skyColor);
        total += Color.green(skyColor);
        total += Color.blue(skyColor);
        if (total < 0x180)
            skyButton.setTextColor(Color.WHITE);
        else
            skyButton.setTextColor(Color.BLACK);
        // The sky button (0), the compass button (1) and later the solid background button (2)
        // share ColorChooserClickListener. The satellite button (0) and the solid text button (1)
        // share SolidColorClickListener.
        skyButton.setOnClickListener(new ColorChooserClickListener(this, container, activity, 0));
        satButton.setOnClickListener(new SolidColorClickListener(this, container, activity, 0));
        compassButton.setOnClickListener(new ColorChooserClickListener(this, container, activity, 1));
        CheckBox checkBoxSkipCompassWarnings = (CheckBox) dialog.findViewById(R.id.checkBoxSkipCompassWarnings);
        checkBoxSkipCompassWarnings.setChecked(app.skipCompassWarnings);
        checkBoxSkipCompassWarnings.setOnCheckedChangeListener(new SettingsCheckListener(this, 0));
        compassOffsetEdit = (EditText) dialog.findViewById(R.id.editCompassOffset);
        // The offset is shown in its String.valueOf form, so a float or double appears with a
        // decimal point.
        compassOffsetEdit.setText(String.valueOf(app.zenithOffset));
        compassOffsetEdit.setSingleLine();
        app.setEditTextFocus(compassOffsetEdit, false);
        // Kind 0 of the numeric listener is the one bound to the compass offset field.
        compassOffsetEdit.setOnEditorActionListener(new NumericEditorActionListener(this, 0));
        compassOffsetEdit.setOnTouchListener(new ColorPickerTouchListener(2, this));
        // The rotation spinner offers four quarter-turn values. The stored cameraRotation is used
        // directly as the position, so 2 selects "180.0".
        final String[] rotationValues = {"0.0", "90.0", "180.0", "270.0"};
        Spinner rotationSpinner = (Spinner) dialog.findViewById(R.id.rotationSpinner);
        ArrayAdapter<String> dataAdapterRotation = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, rotationValues);
        dataAdapterRotation.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
        rotationSpinner.setAdapter(dataAdapterRotation);
        rotationSpinner.setSelection(Math.max(0, Math.min(4, app.cameraRotation)));
        rotationSpinner.setOnItemSelectedListener(new SpinnerItemListener(this));
        // There are 19 entries, "1" to "19", and the position is minLineWidth minus one. A width
        // of 3 gives position 2, which is "3". A width of 0 or less gives position 0, which is
        // "1".
        final String[] minLineWidthValues = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19"};
        Spinner minLineWidthSpinner = (Spinner) dialog.findViewById(R.id.minLineWidthSpinner);
        ArrayAdapter<String> dataAdapterLineWidth = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, minLineWidthValues);
        dataAdapterLineWidth.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
        minLineWidthSpinner.setAdapter(dataAdapterLineWidth);
        minLineWidthSpinner.setSelection(Math.max(0, Math.min(19, app.minLineWidth - 1)));
        minLineWidthSpinner.setOnItemSelectedListener(new SpinnerOffsetListener(this));
        // There are 21 entries, "0" to "20", and ballRadius is the position itself. The value is
        // clamped to 0..20, so 25 selects "20" and -1 selects "0".
        final String[] ballRadiusValues = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
        // Any exception while setting up this spinner is logged, and the constructor carries on
        // with the remaining widgets.
        try {
            Spinner ballRadiusSpinner = (Spinner) dialog.findViewById(R.id.ballRadiusSpinner);
            ArrayAdapter<String> dataAdapterBall = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, ballRadiusValues);
            dataAdapterBall.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
            ballRadiusSpinner.setAdapter(dataAdapterBall);
            ballRadiusSpinner.setSelection(Math.max(0, Math.min(20, app.ballRadius)));
            ballRadiusSpinner.setOnItemSelectedListener(new SpinnerValueListener(this));
        } catch (Exception e) {
            ErrorLogger.log(e, "ballRadiusSpinner ", e, "SettingsDialog_3");
        }
        CheckBox checkBoxSatellitesMulti = (CheckBox) dialog.findViewById(R.id.checkBoxPreSelectSats);
        checkBoxSatellitesMulti.setChecked(app.multiSatMode);
        checkBoxSatellitesMulti.setOnCheckedChangeListener(new FlagCheckListener(this, 0));
        CheckBox checkBoxShowAllPreSats = (CheckBox) dialog.findViewById(R.id.checkBoxShowAllPreSats);
        checkBoxShowAllPreSats.setChecked(app.showAllPreselected);
        checkBoxShowAllPreSats.setOnCheckedChangeListener(new SettingsCheckListener(this, 1));
        solidTextButton = (Button) dialog.findViewById(R.id.buttonSolidColorTxt);
        CheckBox checkBoxSolidTxt = (CheckBox) dialog.findViewById(R.id.checkBoxSolidTxt);
        checkBoxSolidTxt.setChecked(app.solidTextBackground);
        checkBoxSolidTxt.setOnCheckedChangeListener(new FlagCheckListener(this, 1));
        solidTextButton.setBackgroundColor(app.solidTextColor);
        solidTextButton.setOnClickListener(new SolidColorClickListener(this, container, activity, 1));
        // This field is kept so ColorPickerListener can repaint the button after a colour is
        // chosen.
        solidColorButton = (Button) dialog.findViewById(R.id.buttonSolidColor);
        CheckBox checkBoxSolid = (CheckBox) dialog.findViewById(R.id.checkBoxSolid);
        checkBoxSolid.setChecked(app.solidBackground);
        checkBoxSolid.setOnCheckedChangeListener(new SettingsCheckListener(this, 2));
        solidColorButton.setBackgroundColor(app.solidColor);
        solidColorButton.setOnClickListener(new ColorChooserClickListener(this, container, activity, 2));
        linuxReceiverCheck = (CheckBox) dialog.findViewById(R.id.checkBoxLinuxReceiver);
        linuxReceiverCheck.setChecked(app.linuxReceiver);
        // This checkbox uses a click listener rather than a checked-change listener. Its handler
        // also receives the activity.
        linuxReceiverCheck.setOnClickListener(new RestartClickListener(this, activity));
        // Shown only after every widget has been loaded and wired.
        dialog.show();
    }
}
