/*
 * Writes a sensor choice from LocationSettingsDialog into the app. FullscreenCancelListener later
 * compares sensorType with the dialog's sensorMode to decide on a sensor broadcast.
 */
package app.satellite.ui;

import android.hardware.Sensor;
import android.view.View;

public final class SensorModeClickListener implements View.OnClickListener {
    /**
     * value = 0 -> clears magneticDeclination
     * value = 1 -> sets sensorType to Sensor.TYPE_ROTATION_VECTOR
     * other values -> set sensorType to Sensor.TYPE_MAGNETIC_FIELD
     */
    public final int kind;
    public final LocationSettingsDialog owner;
    public SensorModeClickListener(LocationSettingsDialog parent, final int kind) {
        this.kind = kind;
        this.owner = parent;
    }

    @Override
    public final void onClick(View v) {
        // Each kind writes exactly one field, and no other state is touched.
        switch (kind) {
          case 0:
            owner.app.magneticDeclination = false;
            break;
          case 1:
            owner.app.sensorType = Sensor.TYPE_ROTATION_VECTOR;
            break;
          default:
            owner.app.sensorType = Sensor.TYPE_MAGNETIC_FIELD;
        }
    }
}
