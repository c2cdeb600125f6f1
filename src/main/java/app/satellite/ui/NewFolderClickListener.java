package app.satellite.ui;

import android.view.View;

import java.io.File;

/** Makes a "New Folder" in the chooser's folder and lists the folder again. */
public final class NewFolderClickListener implements View.OnClickListener {
    public final FileChooser chooser;

    public NewFolderClickListener(FileChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public final void onClick(View v) {
        // mkdir fails when "New Folder" already exists or the folder cannot be written; the list
        // then stays as it is.
        if (new File(chooser.currentDir, "New Folder").mkdir()) {
            // The list is cleared and refilled in place, so the adapter keeps the same list
            // object.
            chooser.entries.clear();
            chooser.entries.addAll(chooser.listDirectory(chooser.currentDir));
            chooser.adapter.notifyDataSetChanged();
        }
    }
}
