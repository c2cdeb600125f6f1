/*
 * Edits one stored satellite or antenna entry through a separate no-title dialog that the
 * constructor builds, fills from MyApplication at satIndex and shows at once, so creating the
 * object is enough to display it. The fields hold the views so that the button and field listeners
 * can reach them through this object. Those listeners call validateInput to read the form into
 * satelliteName, longitude, latitude and isSatellite, and then call sendFragmentIntent to ask
 * fragment 2 to refresh. Coordinates are shown as magnitudes, with the sign kept in the East/West
 * and North/South radio groups.
 */
package app.satellite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import app.callbacks.MultiClickListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import util.ErrorLogger;
import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.data.MyApplication;

/**
 * Dialog to create, update or delete a satellite entry.
 */
public final class EditSatelliteDialog extends Dialog {
    /**
     * The visible dialog. Views come from this object, not from the Dialog superclass.
     */
    public final Dialog dialog;
    public final MyApplication app;
    public static final int INITIAL_MODE = 0;
    /**
     * Index into app.satelliteNames. An index outside that list shows the name "?".
     */
    public final int satIndex;
    public boolean isSatellite = true;
    public final EditText nameEdit, latitudeEdit, longitudeEdit;
    /**
     * Set only by validateInput, which puts the formatted longitude in front of the name.
     */
    public String satelliteName;
    public float longitude, latitude;
    public final RadioGroup antennaGroup, northSouthGroup, eastWestGroup;
    public final Activity activity;

    /**
     * Fills the form before showing it, so the user starts from the stored values.
     */
    public EditSatelliteDialog(FragmentActivity activity, int satIndex) {
        super(activity);

        app = (MyApplication) activity.getApplicationContext();
        this.satIndex = satIndex;
        this.activity = activity;

        dialog = new Dialog(activity, R.style.NoTitleBar);
        dialog.setContentView(R.layout.edit_satellite);
        dialog.setCancelable(true);

        nameEdit = dialog.findViewById(R.id.editSatName);
        antennaGroup = dialog.findViewById(R.id.radioAntennaSatellite);
        latitudeEdit = dialog.findViewById(R.id.editSatLatitude);
        longitudeEdit = dialog.findViewById(R.id.editSatLongitude);
        northSouthGroup = dialog.findViewById(R.id.radioNorthSouth);
        eastWestGroup = dialog.findViewById(R.id.radioEastWest);

        nameEdit.setSingleLine();
        latitudeEdit.setSingleLine();
        longitudeEdit.setSingleLine();
        nameEdit.setEnabled(true);
        latitudeEdit.setEnabled(true);
        longitudeEdit.setEnabled(true);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        latitudeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        longitudeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        app.setEditTextFocus(nameEdit, false);
        app.setEditTextFocus(latitudeEdit, false);
        app.setEditTextFocus(longitudeEdit, false);
        // The indexes 0, 1 and 2 tell the shared touch and editor listeners which of the three
        // fields sent the event.
        nameEdit.setOnTouchListener(new EditTouchListener(this, 0));
        nameEdit.setOnEditorActionListener(new EditActionListener(this, 0));
        latitudeEdit.setOnTouchListener(new EditTouchListener(this, 1));
        latitudeEdit.setOnEditorActionListener(new EditActionListener(this, 1));
        longitudeEdit.setOnTouchListener(new EditTouchListener(this, 2));
        longitudeEdit.setOnEditorActionListener(new EditActionListener(this, 2));

        String satName;
        if (app.satelliteNames.size() > 0 && satIndex < app.satelliteNames.size() && satIndex >= 0) {
            satName = app.satelliteNames.get(satIndex);
            // Stored names begin with a coordinate token, as validateInput builds them, so "19.20E
            // Astra" is shown as "Astra".
            satName = satName.substring(satName.indexOf(" ")).trim();
        } else satName = "?";
    
        nameEdit.setText(satName);
        antennaGroup.check(app.isSatelliteChecked(satIndex) ? R.id.radioSatellite : R.id.radioAntenna);
    
        float lng = app.getSatelliteLongitude(satIndex);
        int eastWest = R.id.radioEast;
        // A negative stored longitude means West: -5.0 is shown as "5.0" with West checked.
        if (lng < 0f) {
            lng = Math.abs(lng);
            eastWest = R.id.radioWest;
        }
        eastWestGroup.check(eastWest);
        longitudeEdit.setText(String.valueOf(Math.abs(lng)));
    
        float lat = app.getSatelliteLatitude(satIndex);
        latitudeEdit.setText(String.valueOf(Math.abs(lat)));
        // Latitude 0 maps to North.
        northSouthGroup.check(lat >= 0f ? R.id.radioNorth : R.id.radioSouth);

        ((Button) dialog.findViewById(R.id.buttonNewSat)).setOnClickListener(new SatelliteButtonListener(this, 0));
        ((Button) dialog.findViewById(R.id.buttonUpdateSat)).setOnClickListener(new MultiClickListener(this, 1));
        ((Button) dialog.findViewById(R.id.buttonDeleteSat)).setOnClickListener(new SatelliteButtonListener(this, 1));

        // Shown last, after every view and listener is set up.
        dialog.show();
    }

    /**
     * Reads the entered name, longitude and latitude; returns true when all three are valid.
     */
    public final boolean validateInput() {
        // Each flag stays false unless its field is non-empty, parses and is in range. The result
        // needs all three.
        boolean nameOk = false, longitudeOk = false, latitudeOk = false;
    
        if (nameEdit.getText().length() > 0) {
            nameOk = true;
            satelliteName = nameEdit.getText().toString().trim();
        }
    
        if (longitudeEdit.getText().length() > 0) {
            try {
                // The value is rounded before the range check. A typed minus sign fails the 0 to
                // 180 check, so only the radio group sets the direction.
                longitude = app.roundAngleFloat(Float.parseFloat(longitudeEdit.getText().toString()), false);
                if (longitude >= 0f && longitude <= 180f) {
                    longitudeOk = true;
                    if (eastWestGroup.getCheckedRadioButtonId() == R.id.radioWest) {
                        // For example, "5" with West gives "5.00W Astra" and longitude -5.0.
                        // Locale.ENGLISH keeps a dot as the decimal separator.
                        satelliteName = String.format(Locale.ENGLISH, "%.2fW %s", longitude, satelliteName);
                        longitude = -longitude;
                    } else satelliteName = String.format(Locale.ENGLISH, "%.2fE %s", longitude, satelliteName);
                }
            } catch (Exception e) {
                // A parse failure is only logged. longitudeOk stays false and longitude keeps its
                // earlier value.
                ErrorLogger.log(e, "editSatLongitude ", e, "EditSatelliteDialog");
            }
        }
    
        if (latitudeEdit.getText().length() > 0) {
            try {
                latitude = app.roundAngleFloat(Float.parseFloat(latitudeEdit.getText().toString()), false);
                // Latitude accepts 0 up to 90.
                if (latitude >= 0f && latitude <= 90f) {
                    latitudeOk = true;
                    // South negates the value only after the 0 to 90 check, so "12.5" with South
                    // gives -12.5.
                    if (northSouthGroup.getCheckedRadioButtonId() == R.id.radioSouth) latitude = -latitude;
                }
        
            } catch (Exception e) {
                ErrorLogger.log(e, "editSatLatitude ", e, "EditSatelliteDialog");
            }
        }
    
        // Read even when validation fails.
        isSatellite = antennaGroup.getCheckedRadioButtonId() == R.id.radioSatellite;
    
        return nameOk && longitudeOk && latitudeOk;
    }

    /**
     * Broadcasts a request to refresh fragment 2.
     */
    public final void sendFragmentIntent() {
        // Local broadcast on the app's action string. The extra fragment=2 picks which page the
        // receivers update.
        Intent intent = new Intent("mellalor.com.satellitedirector");
        intent.putExtra("fragment", 2);
        (LocalBroadcastManager.getInstance(activity)).sendBroadcast(intent);
    }

}
