/*
 * Handles two toggles. The full screen switch constructs the restart dialog, and the screenshot
 * switch stores the flag and, when on, runs UI task 3 on the main thread.
 */
package app.satellite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CompoundButton;

import app.callbacks.UiTaskRunnable;
import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.data.MyApplication;

/**
 * kind 0 -> full screen option of LocationSettingsDialog (needs a restart)
 * other kinds -> screenshot option of DirectorSettingsDialog
 */
public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Activity activity;
    public final Dialog dialog;
    public final int kind;
    public ToggleCheckListener(Dialog dialog, Activity activity, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (kind) {
          case 0:
            ((LocationSettingsDialog) dialog).app.fullScreen = b;
            // Any change, on or off, constructs the restart dialog.
            new NoCompassDialog(activity, R.layout.restart);
            break;
          default:
            DirectorSettingsDialog diag = (DirectorSettingsDialog) dialog;
            MyApplication app = diag.app;
            app.screenshotEnabled = b;

            if (b) {
                // Task 3 runs on the UI thread with the Director dialog and the activity. The flag
                // is set again after the task is posted.
                activity.runOnUiThread(new UiTaskRunnable(3, diag, activity));
                app.screenshotEnabled = b;
            }
        }
    }
}
