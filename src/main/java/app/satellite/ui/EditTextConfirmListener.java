package app.satellite.ui;

import android.content.DialogInterface;

/**
 * OK handler of the file chooser. In modes 0 and 1 it copies the typed name onto the settings
 * dialog's file name button and recolours its buttons; other modes do nothing.
 */
public final class EditTextConfirmListener implements DialogInterface.OnClickListener {
    public final FileChooser owner;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (owner.listener != null) {
            switch (owner.mode) {
                case 0:
                case 1:
                    // Concatenating with "" turns the text into a non-null String, so the null
                    // check below always passes.
                    owner.value = owner.fileNameEdit.getText() + "";
                    SettingsCallback action = owner.listener;
                    if (owner.value != null) {
                        SettingsDialog host = action.settingsDialog;
                        host.fileNameButton.setText(owner.value);
                        host.updateButtonColors(owner.value);
                    }
                    break;
            }
        }
    }

    public EditTextConfirmListener(FileChooser fsd) {
        owner = fsd;
    }
}
