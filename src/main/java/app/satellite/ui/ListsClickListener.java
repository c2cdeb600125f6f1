/*
 * Handles the buttons of the satellite lists dialog and of the save-choice dialog it can open,
 * chosen by index. Index 0 loads the built-in list by clearing the file name and reloading. Index
 * 1 saves, first asking whether to save all or only preselected satellites when any are
 * preselected. Index 2 saves all, and any other value closes the save-choice dialog. State is
 * shared through the SettingsDialog: its app settings, its saveAllSatellites flag and its
 * saveOptionsDialog, which index 1 creates before indices 2 and 3 use it.
 */
package app.satellite.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.data.MyApplication;

public final class ListsClickListener implements View.OnClickListener {

    public final SettingsDialog settingsDialog;
    public final int index;

    public ListsClickListener(SettingsDialog settingsDialog, int index) {
        this.index = index;
        this.settingsDialog = settingsDialog;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {

            case 0:
                // An empty file name marks that no list file is chosen before the satellites are
                // reloaded.
                settingsDialog.fileNameButton.setText("");
                settingsDialog.app.fileName = "";
                settingsDialog.reloadSatellites();
                settingsDialog.listsDialog.cancel();
                break;

            case 1:
                MyApplication app = settingsDialog.app;
                // With nothing preselected there is no choice to offer, so the list is saved at
                // once with the current saveAllSatellites flag.
                if (app.selectedSatellites.size() > 0) {
                    settingsDialog.saveOptionsDialog = new Dialog(settingsDialog.activity, R.style.NoTitleBar);

                    settingsDialog.saveOptionsDialog.setContentView(R.layout.save_all_or_preselected);
                    settingsDialog.saveOptionsDialog.setCancelable(true);

                    Button buttonSatellites = (Button) settingsDialog.saveOptionsDialog.findViewById(R.id.buttonSatellites);
                    // A count is appended to each label; with 120 satellites loaded, the label is
                    // followed by " [120] ".
                    buttonSatellites.setText(buttonSatellites.getText() + " [" + app.satelliteNames.size() + "] ");
                    buttonSatellites.setOnClickListener(new ListsClickListener(settingsDialog, 2));

                    Button buttonPreselected = (Button) settingsDialog.saveOptionsDialog.findViewById(R.id.buttonPreselected);
                    buttonPreselected.setText(buttonPreselected.getText() + " [" + app.selectedSatellites.size() + "] ");
                    // The preselected choice goes through the file browser listener rather than
                    // this class.
                    buttonPreselected.setOnClickListener(new FileBrowserClickListener(settingsDialog, 3));

                    Button buttonExit = (Button) settingsDialog.saveOptionsDialog.findViewById(R.id.buttonExit);
                    buttonExit.setOnClickListener(new ListsClickListener(settingsDialog, 3));

                    settingsDialog.saveOptionsDialog.show();
                } else {
                    settingsDialog.saveList();
                }

                // The lists dialog is cancelled in both branches, so its cancel listener runs; the
                // save-choice dialog is a separate dialog and stays open.
                settingsDialog.listsDialog.cancel();
                break;

            case 2:
                // The flag stays set on the settings dialog, so later saves also write all
                // satellites unless other code clears it.
                settingsDialog.saveAllSatellites = true;
                settingsDialog.saveList();
                settingsDialog.saveOptionsDialog.dismiss();
                break;

            default:
                settingsDialog.saveOptionsDialog.dismiss();
                break;

        }
    }

}
