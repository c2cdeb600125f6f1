/*
 * Handles the editor action on a numeric field and validates and stores the value, either the
 * compass offset of DirectorSettingsDialog or the magnetic declination of GpsFragment. The owner
 * is typed by a shared supertype and cast according to type.
 */
package app.satellite.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.satellite.AppLog;
import app.satellite.DeclinationHolder;
import app.satellite.DeclinationOkListener;
import app.gps.GpsFragment;
import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.data.MyApplication;

public final class NumericEditorActionListener implements TextView.OnEditorActionListener {
    /**
     * value = 0 -> DirectorSettingsDialog (check on decimal number of Compass offset)
     * other values -> GpsFragment (check and validate Magnetic declination)
     */
    public final int type;
    /**
     * Both the dialog and the fragment implement this interface, which lets one field hold either.
     * type must match the real class.
     */
    public final View.OnCreateContextMenuListener owner;

    public NumericEditorActionListener(View.OnCreateContextMenuListener parent, int type) {
        this.type = type;
        owner = parent;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (type) {
          case 0:
            MyApplication app = ((DirectorSettingsDialog) owner).app;
            EditText compassOffsetEdit = ((DirectorSettingsDialog) owner).compassOffsetEdit;
            double cw = 0d;
            if (compassOffsetEdit.getText().length() > 0) {
                try {
                    // Text that does not parse leaves cw at 0, so "abc" becomes "0.0" below.
                    cw = app.roundAngle(Double.parseDouble(compassOffsetEdit.getText().toString()), true);
                } catch (Exception ignored) {
                }
                app.setEditTextFocus(compassOffsetEdit, false);
                app.zenithOffset = cw;
                // The field is rewritten with the rounded value that is actually stored.
                compassOffsetEdit.setText(String.valueOf(cw));
            } else {
                // An empty field means no offset.
                app.zenithOffset = cw;
                compassOffsetEdit.setText("0.0");
            }
            // Returning false leaves the action unconsumed, so the default IME handling still
            // runs.
            return false;
          default:
            GpsFragment gpsFragment = (GpsFragment) owner;
            if (gpsFragment.declinationView.getText().length() > 0) {
                try {
                    gpsFragment.declination = Double.parseDouble(gpsFragment.declinationView.getText().toString());
                    // a simple sanity check for max/min
                    if (gpsFragment.declination > 45.0d || gpsFragment.declination < -45.0d) {
                        gpsFragment.declination = 0.0d;
                        AlertDialog.Builder builder = new AlertDialog.Builder(gpsFragment.activity);
                        builder.setTitle(R.string.txt_declination);
                        builder.setMessage("[-45.0 .. +45.0]");
                        builder.setPositiveButton(android.R.string.ok, new DeclinationOkListener());
                        builder.create().show();
                    }
                    // Set even after an out-of-range reset, but not after a parse failure.
                    gpsFragment.declinationLocked = true;
                } catch (Exception e) {
                    AppLog.error("TabFragment_1", e.toString());
                    gpsFragment.declination = 0.0d;
                }
                MyApplication gpsApp = gpsFragment.app;
                double declination = gpsFragment.declination;
                DeclinationHolder holder = gpsApp.locationData;
                // The shared holder is written under its own lock, and only when it exists. An
                // empty field changes nothing.
                if (holder != null) {
                    synchronized (holder) {
                        gpsApp.locationData.declination = declination;
                    }
                }
            }
            return false;
        }
    }
}
