/*
 * Reacts to a checkbox toggle in the satellite settings dialog. Kind 0 enables or disables the
 * begin, end and maximum-latitude fields, recolours their text and stores the reduced-list flag.
 * Any other kind stores the latitude-display flag instead. Both paths set needsRefresh on the
 * shared application object.
 */
package app.satellite.ui;

import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.EditText;

import mellalor.com.satellitedirector.data.MyApplication;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final SatelliteSettingsDialog settings;
    public final int kind;
    @Override
    public final void onCheckedChanged(CompoundButton checkBox, boolean checked) {
        switch (kind) {
            case 0: {
                EditText beginList = settings.beginList;
                beginList.setEnabled(checked);
                EditText endList = settings.endList;
                endList.setEnabled(checked);
                EditText maxLatitudeField = settings.maxLatitudeField;
                maxLatitudeField.setEnabled(checked);
                // Enabled fields get black text. Disabled fields get white text.
                beginList.setTextColor(checked ? Color.BLACK : Color.WHITE);
                endList.setTextColor(checked ? Color.BLACK : Color.WHITE);
                maxLatitudeField.setTextColor(checked ? Color.BLACK : Color.WHITE);
                MyApplication app = settings.app;
                app.reduced = checked;
                // Flags the change so code that reads needsRefresh knows the limits need to be
                // applied again.
                app.needsRefresh = true;
                break;
            }
            // Any kind other than 0 lands here, including negative values.
            default: {
                MyApplication app = settings.app;
                app.needsRefresh = true;
                app.displaySatLatitude = checked;
            }
        }
    }
    public CheckedChangeListener(SatelliteSettingsDialog dialog, int kind) {
        settings = dialog;
        this.kind = kind;
    }
}
