/*
 * Forwards the sort spinner's choice to the app's setSortMode.
 */
package app.satellite.ui;

import android.view.View;
import android.widget.AdapterView;

// OnItemSelectedListener for the sort spinner: 0 east-west, 1 west-east, 2 A-Z, 3 Z-A
public final class SortSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final SatelliteSettingsDialog dialog;

    public SortSpinnerListener(final SatelliteSettingsDialog d) {
        this.dialog = d;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The row id, narrowed to int, is passed instead of the position, so the sort mapping
        // rests on the adapter's ids.
        this.dialog.app.setSortMode((int) id);
    }

    /**
     * When nothing is selected, the current sort mode is kept.
     */
    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {}

}
