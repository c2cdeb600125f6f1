/*
 * Handles the buttons of the satellite list dialogs, chosen by the action passed in. They open a
 * file chooser dialog built in code, load the list named on the file name button, ask before
 * deleting that list, or save only the preselected satellites. Each branch works on the shared
 * SettingsDialog, reading its app, activity, fileNameButton and dialogs. The chooser branch fills
 * a FileChooser's directory, entries, adapter and views before showing its dialog. It hands that
 * same chooser to the item, new-folder and OK listeners.
 */
package app.satellite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import app.callbacks.DialogActionListener;

import mellalor.com.satellitedirector.R;

// Buttons of the list dialog: 0 = browse for a file, 1 = load list, 2 = delete list, other = save the preselected only
public final class FileBrowserClickListener implements View.OnClickListener {

    public final SettingsDialog browser;
    /**
     * Any action other than 0, 1 or 2 runs the save-preselected branch.
     */
    public final int action;

    public FileBrowserClickListener(final SettingsDialog browser, final int action) {
        this.browser = browser;
        this.action = action;
    }

    @Override
    public final void onClick(final View v) {
        switch (action) {
            case 0: {
                final SettingsCallback chosenListener = new SettingsCallback(browser);
                final Activity activity = browser.activity;
                final FileChooser chooser = new FileChooser(activity, chosenListener);
                chooser.defaultFileName = browser.app.fileName;
                // Starts from the app's external files directory (the internal one while shared
                // storage is unavailable); if that path is missing, parents are tried instead.
                File external = activity.getExternalFilesDir(null);
                String dir = (external != null ? external : activity.getFilesDir()).toString();
                // Walk up until an existing directory is reached
                for (File file = new File(dir); !file.exists() || !file.isDirectory(); file = new File(Objects.requireNonNull(dir))) {
                    dir = file.getParent();
                }
                final String canonicalPath;
                try {
                    // Canonicalizing resolves '.' and '..' segments and symbolic links; if it
                    // fails, no dialog is shown.
                    canonicalPath = new File(dir).getCanonicalPath();
                } catch (IOException e) {
                    return;
                }
                chooser.currentDir = canonicalPath;
                // The listing is stored on the chooser and also handed to the adapter below.
                final ArrayList<String> entries = chooser.entries = chooser.listDirectory(canonicalPath);
                final FileItemClickListener itemListener = new FileItemClickListener(chooser);
                final Context context = chooser.context;
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final TextView titleView = new TextView(context);
                titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Mode picks the title text and which controls appear: 0 is Open with a name
                // field, 1 is Save As with a name field and New Folder, and 2 is Folder Select
                // with New Folder only. Any other mode gets an empty title and neither control.
                final int mode = chooser.mode;
                if (mode == 0) {
                    titleView.setText("Open:");
                }
                if (mode == 1) {
                    titleView.setText("Save As:");
                }
                if (mode == 2) {
                    titleView.setText("Folder Select:");
                }
                titleView.setGravity(Gravity.CENTER_VERTICAL);
                titleView.setBackgroundColor(Color.DKGRAY);
                titleView.setTextColor(context.getResources().getColor(android.R.color.white));
                final LinearLayout titleLayout = new LinearLayout(context);
                titleLayout.setOrientation(LinearLayout.VERTICAL);
                titleLayout.addView(titleView);
                if (mode == 2 || mode == 1) {
                    final Button newFolderButton = new Button(context);
                    newFolderButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    newFolderButton.setText("New Folder");
                    newFolderButton.setOnClickListener(new NewFolderClickListener(chooser));
                    titleLayout.addView(newFolderButton);
                }
                final LinearLayout contentLayout = new LinearLayout(context);
                contentLayout.setOrientation(LinearLayout.VERTICAL);
                chooser.pathView = new TextView(context);
                chooser.pathView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                chooser.pathView.setBackgroundColor(Color.DKGRAY);
                chooser.pathView.setTextColor(context.getResources().getColor(android.R.color.white));
                chooser.pathView.setGravity(Gravity.CENTER_VERTICAL);
                // The path bar starts at the canonical directory the list was read from.
                chooser.pathView.setText(canonicalPath);
                contentLayout.addView(chooser.pathView);
                if (mode == 0 || mode == 1) {
                    chooser.fileNameEdit = new EditText(context);
                    chooser.fileNameEdit.setText(chooser.defaultFileName);
                    chooser.fileNameEdit.setSingleLine();
                    contentLayout.addView(chooser.fileNameEdit);
                }
                builder.setView(contentLayout);
                builder.setCustomTitle(titleLayout);
                // A checked item of -1 means no row starts selected; the adapter is also stored on
                // the chooser.
                builder.setSingleChoiceItems(chooser.adapter = new SingleLineArrayAdapter(context, entries), -1, itemListener);
                // The dialog is not cancelable, so back and outside taps do not close it. OK runs
                // EditTextConfirmListener, and Cancel, with no listener, only dismisses.
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new EditTextConfirmListener(chooser)).setNegativeButton("Cancel", null);
                builder.create().show();
                break;
            }
            case 1: {
                final String name = browser.fileNameButton.getText().toString();
                // The file name is set on the app before reloadSatellites is called. Cancel,
                // unlike dismiss, also fires the lists dialog's cancel listener if one is set.
                browser.app.fileName = name;
                browser.reloadSatellites();
                browser.listsDialog.cancel();
                break;
            }
            case 2: {
                final String name = browser.fileNameButton.getText().toString();
                // The confirmation only appears when checkSatelliteFile accepts the name;
                // otherwise the click does nothing. Yes passes action 3 and the browser to
                // DialogActionListener.
                if (browser.app.checkSatelliteFile(name)) {
                    final Activity activity = browser.activity;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.txt_delete_list);
                    builder.setPositiveButton(R.string.txt_yes, new DialogActionListener(3, browser));
                    builder.setNegativeButton(R.string.txt_no, new NoOpClickListener(1));
                    builder.create().show();
                }
                break;
            }
            default:
                // Saves only the preselected satellites, then closes the save options.
                browser.saveAllSatellites = false;
                browser.saveList();
                browser.saveOptionsDialog.dismiss();
        }
    }

}
