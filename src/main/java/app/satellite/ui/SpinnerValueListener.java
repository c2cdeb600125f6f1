/*
 * Stores the ball radius spinner choice in the app.
 */
package app.satellite.ui;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerValueListener implements AdapterView.OnItemSelectedListener {
    public final DirectorSettingsDialog owner;

    public SpinnerValueListener(DirectorSettingsDialog parent) {
        this.owner = parent;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The item id is stored unchanged, so id 5 gives ballRadius 5.
        owner.app.ballRadius = (int) id;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // not applicable
    }
}
