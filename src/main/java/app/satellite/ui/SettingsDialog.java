/*
 * Builds the satellite lists dialog and runs list saving. The constructor shows a title-less
 * dialog whose buttons go to ListsClickListener (built-in list, save) and FileBrowserClickListener
 * (file name, load, delete), all sharing this object. saveList shows a progress dialog, fixes the
 * file name, and starts a worker thread that waits for a SatelliteListWriter to finish and posts a
 * result message to the UI thread. saveAllSatellites, saveOptionsDialog and fileNameButton are
 * shared with those listeners, which read and set them between calls.
 */
package app.satellite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callbacks.UiTaskRunnable;
import app.satellite.AppLog;
import app.satellite.SatelliteListWriter;
import app.gps.SatelliteListHost;
import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.data.MyApplication;

public final class SettingsDialog extends Dialog {

	public final static int DEFAULT_MODE = 0;
	
    public final Activity activity;
    public final SatelliteListHost callback;
    /**
     * Chooses between writing every loaded satellite and only the preselected ones; it starts true
     * and is read by saveList and its worker thread.
     */
    public boolean saveAllSatellites = true;
    public final MyApplication app;

    public final Dialog listsDialog;
    public Dialog saveOptionsDialog; // save all or prechecked
    public final Button loadListButton;
    public final Button deleteListButton;
    public final Button saveListButton;
    /**
     * Replaced on every saveList call; that call's worker thread dismisses it when done.
     */
    public Dialog progressDialog;
    public final Button fileNameButton;

    public SettingsDialog(Activity activity, FullscreenActivity callback) {
        super(activity);

        this.activity = activity;
        this.callback = callback;
        app = (MyApplication) activity.getApplicationContext();

        listsDialog = new Dialog(activity, R.style.NoTitleBar);

        listsDialog.setContentView(R.layout.settings_2_lists);
        listsDialog.setCancelable(true);
        // Index 1 tells the shared cancel listener that this is the lists dialog.
        listsDialog.setOnCancelListener(new SettingsCancelListener(this, 1));

        Button loadBuiltInButton = (Button) listsDialog.findViewById(R.id.buttonLoadBuildIn);
        loadListButton = (Button) listsDialog.findViewById(R.id.buttonLoadList);
        deleteListButton = (Button) listsDialog.findViewById(R.id.buttonDeleteList);
        saveListButton = (Button) listsDialog.findViewById(R.id.buttonSaveList);
        fileNameButton = (Button) listsDialog.findViewById(R.id.buttonFileName);
        // The button's text doubles as the chosen list path, which saveList reads back.
        fileNameButton.setText(app.fileName);
        fileNameButton.setOnClickListener(new FileBrowserClickListener(this, 0));
        fileNameButton.setSingleLine();

        loadBuiltInButton.setOnClickListener(new ListsClickListener(this, 0));
        loadListButton.setOnClickListener(new FileBrowserClickListener(this, 1));
        saveListButton.setOnClickListener(new ListsClickListener(this, 1));
        deleteListButton.setOnClickListener(new FileBrowserClickListener(this, 2));

        // The built-in button is always green; the other buttons get their colours from
        // updateButtonColors.
        loadBuiltInButton.setTextColor(Color.GREEN);
        updateButtonColors(app.fileName);
        listsDialog.show();
    }

    public final void saveList() {
        progressDialog = new Dialog(activity, R.style.NoTitleBar);
        progressDialog.setContentView(R.layout.splash);
        progressDialog.setCancelable(false);
        TextView textView = (TextView) progressDialog.findViewById(R.id.firstCalibrate);
        // The path is taken from the button text, not from app.fileName, so whatever was last
        // placed on the button is used.
        final String listPath = fileNameButton.getText().toString();
        textView.setText(activity.getString(R.string.txt_save_list) + "\n" + listPath);
        progressDialog.show();
        // An empty path falls back to the bundled list resource's entry name plus ".xml", giving
        // satellite_list.xml.
        final String fileName = (listPath == null || listPath.length() < 1) ? activity.getResources().getResourceEntryName(R.xml.satellite_list) + ".xml"
                : listPath;

        app.fileName = fileName;
        fileNameButton.setText(fileName);
        loadListButton.setTextColor(Color.GREEN);
        saveListButton.setTextColor(Color.GREEN);
        deleteListButton.setTextColor(Color.GREEN);

        // The wait for the writer runs off the UI thread, so the progress dialog can stay on
        // screen meanwhile.
        Thread workerThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                final MyApplication app = SettingsDialog.this.app;
                final Activity uiActivity = SettingsDialog.this.activity;
                // The writer receives the same saveAllSatellites value and file name that the
                // result message below uses.
                final SatelliteListWriter satelliteListWriter = new SatelliteListWriter(uiActivity,
                        app,
                        saveAllSatellites,
                        fileName);
                try {
                    super.run();
                    // Polls the writer's saved flag every 500 ms; the loop ends only once the
                    // writer sets it, and an exception here skips the message.
                    do {
                        sleep(500L);
                    } while (!satelliteListWriter.saved.get());
                    System.gc();
                    // The reported count follows the same saveAllSatellites flag the writer was
                    // given; a failed write is reported as failed.
                    int saved = saveAllSatellites ? app.satelliteNames.size() : app.selectedSatellites.size();
                    // For 120 satellites saved to lists.xml, the message is the save text, then "
                    // [120]", a newline and lists.xml.
                    final String message = uiActivity.getString(satelliteListWriter.failed.get() ? R.string.txt_save_list_failed : R.string.txt_save_list) + " [" + saved + "]\n" + fileName;
                    // The message is handed to the UI thread through UiTaskRunnable with index 2
                    // and this dialog.
                    uiActivity.runOnUiThread(new UiTaskRunnable(2, SettingsDialog.this, message));
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.debug("SettingsDialog_2_lists", e.toString());
                }

                // Reached whether the save went through or an exception was caught, so the
                // progress dialog does not stay open.
                progressDialog.dismiss();
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        };
        workerThread.start();

    }

    public final void reloadSatellites() {
        // Clears the app's satellites, then asks receivers of this action to load again with load
        // = 2 through a local broadcast, which stays inside the app process.
        app.clearSatellites();
        final Intent intent = new Intent("mellalor.com.satellitedirector");
        intent.putExtra("load", 2);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

    }

    public final void updateButtonColors(String fileName) {

        saveListButton.setTextColor(Color.GREEN);
        loadListButton.setTextColor(Color.GREEN);

        // The delete button turns green only when app.checkSatelliteFile accepts the name, and red
        // otherwise; save and load are always green.
        if (app.checkSatelliteFile(fileName)) deleteListButton.setTextColor(Color.GREEN);
        else deleteListButton.setTextColor(Color.RED);

    }

}
