/*
 * Stores the selected camera rotation spinner item in the app.
 */
package app.satellite.ui;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
    public final DirectorSettingsDialog owner;

    public SpinnerItemListener(DirectorSettingsDialog parent) {
        this.owner = parent;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The item id is stored unchanged, so id 2 gives cameraRotation 2.
        owner.app.cameraRotation = (int) id;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // not applicable
    }
}
