/*
 * Builds a second Dialog from the settings_2 layout, fills its controls from the MyApplication
 * settings and shows it, all inside the constructor. This Dialog object is not shown by the
 * constructor and serves as the state holder handed to every listener. The listeners receive this
 * object plus an index that tells which control fired, and they read the app, the fields and the
 * starting values kept here. The constructor needs the application context to be a MyApplication,
 * or the cast fails.
 */
package app.satellite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.gps.SatelliteListHost;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.data.MyApplication;

// Builds and shows the satellite settings dialog.
public final class SatelliteSettingsDialog extends Dialog {

    public final MyApplication app;

    public final EditText beginList;
    public final EditText endList;
    public final EditText maxLatitudeField;
    /**
     * These starting values are captured before any listener is attached, so they reflect the
     * settings as the dialog opened.
     */
    public final boolean reducedList;

    public final float beginLongitude;
    public final float endLongitude;
    public final float maxLatitude;

    public final Activity activity;
    public final SatelliteListHost host;

    public SatelliteSettingsDialog(final Activity activity, final FullscreenActivity fullscreenActivity) {
        super(activity);
        this.activity = activity;
        this.host = fullscreenActivity;
        this.app = (MyApplication) activity.getApplicationContext();
        // The visible dialog is a separate, titleless Dialog; cancelling it runs
        // SettingsCancelListener with index 0 on this object.
        final Dialog settingsDialog = new Dialog(this.activity, R.style.NoTitleBar);
        settingsDialog.setContentView(R.layout.settings_2);
        settingsDialog.setCancelable(true);
        settingsDialog.setOnCancelListener(new SettingsCancelListener(this, 0));
        final TextView titleView = (TextView) settingsDialog.findViewById(R.id.textviewTitleSettings);
        // The layout's title text is extended with a space and the satellites string.
        titleView.setText(titleView.getText() + " " + activity.getResources().getString(R.string.txt_sats));
        final CompoundButton cbReducedList = (CheckBox) settingsDialog.findViewById(R.id.checkBoxReducedList);
        this.beginList = (EditText) settingsDialog.findViewById(R.id.editBeginList);
        this.endList = (EditText) settingsDialog.findViewById(R.id.editEndList);
        this.maxLatitudeField = (EditText) settingsDialog.findViewById(R.id.editMaxLatitude);
        this.beginList.setSingleLine();
        this.endList.setSingleLine();
        this.maxLatitudeField.setSingleLine();
        // Signed decimal input allows the negative longitudes produced below and fractional
        // degrees.
        this.beginList.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        this.endList.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        this.maxLatitudeField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        this.app.setEditTextFocus(this.beginList, false);
        this.app.setEditTextFocus(this.endList, false);
        this.app.setEditTextFocus(this.maxLatitudeField, false);
        this.reducedList = this.app.reduced;
        // Longitudes above 180 are shown as negative: 190 becomes -170, while 180 stays 180.
        this.beginLongitude = this.app.listBegin > 180 ? this.app.listBegin - 360 : this.app.listBegin;
        this.endLongitude = this.app.listEnd > 180 ? this.app.listEnd - 360 : this.app.listEnd;
        this.maxLatitude = this.app.maxLatitude;
        this.beginList.setText(String.valueOf(this.app.listBegin > 180 ? this.app.listBegin - 360 : this.app.listBegin));
        this.endList.setText(String.valueOf(this.app.listEnd > 180 ? this.app.listEnd - 360 : this.app.listEnd));
        this.maxLatitudeField.setText(String.valueOf(this.app.maxLatitude));
        cbReducedList.setChecked(this.app.reduced);
        // The three fields are editable, and drawn black instead of white, only while the reduced
        // list is on.
        this.beginList.setEnabled(this.app.reduced);
        this.endList.setEnabled(this.app.reduced);
        this.maxLatitudeField.setEnabled(this.app.reduced);
        this.beginList.setTextColor(this.app.reduced ? Color.BLACK : Color.WHITE);
        this.endList.setTextColor(this.app.reduced ? Color.BLACK : Color.WHITE);
        this.maxLatitudeField.setTextColor(this.app.reduced ? Color.BLACK : Color.WHITE);
        // Index 0 marks the reduced-list checkbox; the latitude display checkbox below uses 1.
        cbReducedList.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
        // The editor and touch listeners share indices: 0 is begin, 1 is end and 2 is maximum
        // latitude.
        this.beginList.setOnEditorActionListener(new EditorActionListener(this, 0));
        this.beginList.setOnTouchListener(new FieldTouchListener(0, this));
        this.endList.setOnEditorActionListener(new EditorActionListener(this, 1));
        this.endList.setOnTouchListener(new FieldTouchListener(1, this));
        this.maxLatitudeField.setOnEditorActionListener(new EditorActionListener(this, 2));
        this.maxLatitudeField.setOnTouchListener(new FieldTouchListener(2, this));
        // Focus is cleared on the three fields again after the listeners are attached.
        this.app.setEditTextFocus(this.beginList, false);
        this.app.setEditTextFocus(this.endList, false);
        this.app.setEditTextFocus(this.maxLatitudeField, false);
        // Spinner order: 0 is east to west, 1 is west to east, 2 is "A B C" and 3 is "Z Y X";
        // sortMode is clamped before it selects an entry.
        final String[] sortStrings = {this.activity.getString(R.string.txt_east) + " - " + this.activity.getString(R.string.txt_west), this.activity.getString(R.string.txt_west) + " - " + this.activity.getString(R.string.txt_east), "A B C", "Z Y X"};
        final Spinner spinnerSortSats = (Spinner) settingsDialog.findViewById(R.id.sortSatsSpinner);
        final ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(this.activity, android.R.layout.simple_spinner_item, sortStrings);
        dataAdapter1.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
        spinnerSortSats.setAdapter(dataAdapter1);
        spinnerSortSats.setSelection(Math.max(0, Math.min(4, this.app.sortMode)));
        spinnerSortSats.setOnItemSelectedListener(new SortSpinnerListener(this));
        final RadioGroup radioGroupSatSet = (RadioGroup) settingsDialog.findViewById(R.id.RadioGroupSatSet);
        // Precedence: edit mode wins over antenna, antenna wins over preselect, and one-satellite
        // is the fallback. With edit mode and antenna both set, the edit radio is checked.
        radioGroupSatSet.check(this.app.editMode ? R.id.radioEditMode : this.app.antennaSelected ? R.id.radioAntenne : this.app.multiSatMode ? R.id.radioPreselectSats : R.id.radioOneSat);
        radioGroupSatSet.setOnCheckedChangeListener(new SatelliteModeListener(this));
        final CompoundButton cbDisplaySatLatitude = (CheckBox) settingsDialog.findViewById(R.id.checkBoxDisplaySatLat);
        cbDisplaySatLatitude.setChecked(this.app.displaySatLatitude);
        cbDisplaySatLatitude.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
        final Spinner satsNumberSpinner = (Spinner) settingsDialog.findViewById(R.id.numberSatsDisplayedSpinner);
        // Eight entries, 2 to 9, sit at positions 0 to 7.
        final String[] preselectLimitStrings = {"2", "3", "4", "5", "6", "7", "8", "9"};
        final ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(this.activity, android.R.layout.simple_spinner_item, preselectLimitStrings);
        dataAdapter2.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
        satsNumberSpinner.setAdapter(dataAdapter2);
        // Position is the preselected limit minus 2, the inverse of the spinner listener; e.g. 5
        // selects position 3.
        satsNumberSpinner.setSelection(Math.max(0, Math.min(8, this.app.preselectLimit - 2)));
        satsNumberSpinner.setOnItemSelectedListener(new NumberSpinnerListener(this));
        // Showing happens last, after every control is filled and wired.
        settingsDialog.show();
    }

}
