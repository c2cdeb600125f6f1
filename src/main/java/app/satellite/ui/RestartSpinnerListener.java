/*
 * Changes the app language from a spinner choice and constructs the restart dialog only when the
 * language actually changes.
 */
package app.satellite.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import mellalor.com.satellitedirector.R;

public final class RestartSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final Activity activity;
    public final LocationSettingsDialog owner;

    public RestartSpinnerListener(LocationSettingsDialog parent, Activity activity) {
        this.owner = parent;
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The item id is used as an index into languageCodes. Choosing the current language, as a
        // spinner's initial selection does, does not ask for a restart.
        if (!owner.languageCodes[(int) id].equals(owner.app.language)) {
            owner.app.language = owner.languageCodes[(int) id];
            new NoCompassDialog(activity, R.layout.restart);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // not applicable
    }
}
