/*
 * Shows the satellite list as a single-choice dialog that can be cancelled, and pre-checks the
 * current preset when multi-satellite selection is active. Taps go to PreselectedSatItemListener,
 * which writes the choice back to the app.
 */
package app.satellite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.data.MyApplication;

public final class PreselectedSatsDialog
extends Dialog {
    public final MyApplication settingsApp;

    public PreselectedSatsDialog(Activity activity) {
        super(activity);

        settingsApp = (MyApplication) activity.getApplicationContext();

        // The visible dialog is this inner one, and it is shown at the end of the constructor.
        Dialog dialog = new Dialog(activity, R.style.NoTitleBar);
        dialog.setContentView(R.layout.preselectedsats_tab);
        dialog.setCancelable( true );
        ListView satsList = dialog.findViewById(R.id.listPreSelectSats);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(activity, R.layout.simple_choise,
                        android.R.id.text1, settingsApp.getSatelliteList(false));
        satsList.setAdapter(adapter);
        // Clears any choice state before single-choice mode is set, so at most the preset row
        // below is checked.
        satsList.clearChoices();
        satsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        satsList.setOnItemClickListener(new PreselectedSatItemListener(this));
        boolean multiSat;
        int row;
        // Locks on the same interned literal as PreselectedSatItemListener when reading the flag.
        synchronized ("No satellite selected.") {
            multiSat = settingsApp.multiSatSelected;
        }
        if (multiSat) {
            // The row to check comes from getSelectedPresetIndex, and only when a preset was
            // chosen before.
            row = settingsApp.getSelectedPresetIndex();
            satsList.setItemChecked(row, true);
        }
        dialog.show();
    }
}
