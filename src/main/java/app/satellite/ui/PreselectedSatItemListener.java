/*
 * Records which preset satellite the user tapped in PreselectedSatsDialog and marks
 * multi-satellite selection as active.
 */
package app.satellite.ui;

import android.view.View;
import android.widget.AdapterView;

import mellalor.com.satellitedirector.data.MyApplication;

public final class PreselectedSatItemListener
implements android.widget.AdapterView.OnItemClickListener {
    public final PreselectedSatsDialog dialog;

    public PreselectedSatItemListener(PreselectedSatsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int row, long l) {
        MyApplication app = dialog.settingsApp;
            // Identical string literals are interned to one object, so this shares a lock with
            // PreselectedSatsDialog's read of multiSatSelected.
            synchronized ("No satellite selected.") {
                // The list row is mapped to a preset index through selectedArray, not stored
                // directly.
                app.selectedPresetIndex = app.selectedArray[row];
                app.multiSatSelected = true;
            }
    }
}
