package app.satellite.ui;

import android.content.DialogInterface;

/**
 * OK handler for the path-entry dialog. In modes 0 and 1 it copies the typed text into the host's
 * path field and updates the browsing path; other modes do nothing.
 */
public final class EditTextConfirmListener implements DialogInterface.OnClickListener {
    public final FileBrowserState owner;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (owner.listener != null) {
            switch (owner.mode) {
                case 0:
                case 1:
                    // Concatenating with "" turns the text into a non-null String, so the null
                    // check below always passes.
                    owner.value = owner.inputField.getText() + "";
                    FileSelectAction action = (FileSelectAction) owner.listener;
                    if (owner.value != null) {
                        FileBrowserHost host = action.host;
                        host.pathField.setText(owner.value);
                        host.updatePath(owner.value);
                    }
                    break;
            }
        }
    }

    public EditTextConfirmListener(FileBrowserState fsd) {
        owner = fsd;
    }
}
