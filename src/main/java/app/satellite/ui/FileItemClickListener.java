package app.satellite.ui;

import android.content.DialogInterface;

/** A tapped file of the chooser's list becomes the typed file name. */
public final class FileItemClickListener implements DialogInterface.OnClickListener {
    public final FileChooser chooser;

    public FileItemClickListener(FileChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes entries, so entries must match the shown list. Nothing happens before the
        // name field exists.
        if (chooser.fileNameEdit != null) chooser.fileNameEdit.setText(chooser.entries.get(which));
    }
}
