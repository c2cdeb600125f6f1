package app.satellite.ui;

import android.hardware.Sensor;
import android.view.View;

public final class SensorClickListener implements View.OnClickListener {
    /**
     * value = 0 -> sets magneticDeclination
     * other values -> set sensorType to Sensor.TYPE_ORIENTATION
     */
    public final int kind;
    public final LocationSettingsDialog owner;
    public SensorClickListener(LocationSettingsDialog parent, final int kind) {
        this.kind = kind;
        this.owner = parent;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
          case 0:
            owner.app.magneticDeclination = true;
            break;
          default:
            // Any kind other than 0 selects the orientation sensor.
            owner.app.sensorType = Sensor.TYPE_ORIENTATION;
        }
    }
}
