/*
 * Stores the line width spinner choice as the minimum line width.
 */
package app.satellite.ui;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerOffsetListener implements AdapterView.OnItemSelectedListener {
    public final DirectorSettingsDialog owner;

    public SpinnerOffsetListener(DirectorSettingsDialog parent) {
        this.owner = parent;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Ids start at 0 while widths start at 1, so id 0 gives width 1.
        owner.app.minLineWidth = (int) id + 1;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // not applicable
    }
}
