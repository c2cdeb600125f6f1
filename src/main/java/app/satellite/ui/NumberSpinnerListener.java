package app.satellite.ui;

import android.view.View;
import android.widget.AdapterView;

import mellalor.com.satellitedirector.data.MyApplication;

// OnItemSelectedListener for the "satellites shown" spinner: sets the preselected limit and clears checks if too many selected
public final class NumberSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final SatelliteSettingsDialog dialog;

    public NumberSpinnerListener(final SatelliteSettingsDialog d) {
        this.dialog = d;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        final MyApplication app = this.dialog.app;
        // Spinner ids start at 0 for the "2" entry, so id 3 gives a limit of 5.
        app.preselectLimit = (int) id + 2;
        // Only when more satellites are selected than the limit allows, all checks and the selection
        // are cleared rather than trimmed.
        if (app.selectedSatellites.size() > app.preselectLimit) {
            final Integer[] checkedIndices = app.getCheckedIndices();
            final int count = checkedIndices.length;
            // With no checked indices the selection list is left as it is.
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    app.satelliteChecked.set(checkedIndices[i], false);
                }
                app.selectedSatellites.clear();
            }
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {}

}
