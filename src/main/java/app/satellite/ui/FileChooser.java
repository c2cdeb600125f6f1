package app.satellite.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * State of the list-file chooser: mode 0 opens ("Open:"), 1 saves, 2 picks a folder. The chosen
 * name goes to the listener when OK is clicked.
 */
public final class FileChooser {
    public final Context context;
    public final SettingsCallback listener;
    public int mode = 0;
    public String defaultFileName = "";
    public String currentDir = "";
    public String value = "";
    public ArrayList<String> entries = new ArrayList<>();
    public TextView pathView;
    public EditText fileNameEdit;
    public SingleLineArrayAdapter adapter;

    public FileChooser(final Activity activity, final SettingsCallback listener) {
        this.context = activity;
        this.listener = listener;
    }

    /** The sorted names of the files in dir (list files are kept at its top level). */
    public final ArrayList<String> listDirectory(final String dir) {
        final ArrayList<String> names = new ArrayList<>();
        // listFiles returns null when dir is missing or unreadable; the result is then an empty
        // list.
        final File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files are listed; subfolders never appear.
                if (file.isFile()) names.add(file.getName());
            }
        }
        // Natural String order puts upper case first, for example "Z.txt" before "a.txt".
        Collections.sort(names);
        return names;
    }
}
