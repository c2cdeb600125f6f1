/*
 * Turns the checked radio of the satellite settings page into three app flags: editMode,
 * antennaSelected and multiSatMode.
 */
package app.satellite.ui;

import android.widget.RadioGroup;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.data.MyApplication;

// Page mode radios of the satellite settings: edit, antenna, preselect, or one satellite (all off)
public final class SatelliteModeListener implements RadioGroup.OnCheckedChangeListener {

    public final SatelliteSettingsDialog dialog;

    public SatelliteModeListener(final SatelliteSettingsDialog d) {
        this.dialog = d;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
        final MyApplication app = this.dialog.app;
        // All three flags are rewritten on every change, so at most one stays true. An id matching
        // none of the radios, such as -1 after the group is cleared, turns all three off.
        app.editMode = checkedId == R.id.radioEditMode;
        app.antennaSelected = checkedId == R.id.radioAntenne;
        app.multiSatMode = checkedId == R.id.radioPreselectSats;
    }

}
