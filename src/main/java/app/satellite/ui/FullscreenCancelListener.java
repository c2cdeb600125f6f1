/*
 * Handles cancellation of the Location or Director settings dialog. It saves settings, returns
 * FullscreenActivity to a page and sends local broadcasts only for changes that receivers must
 * react to. kind decides which dialog type the stored dialog is cast to, so the two must match.
 */
package app.satellite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.satellite.AppLog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.data.MyApplication;

/**
 * kind 0 -> LocationSettingsDialog was cancelled
 * other kinds -> DirectorSettingsDialog was cancelled
 */
public final class FullscreenCancelListener implements DialogInterface.OnCancelListener {
    public final Dialog dialog;
    public final Activity activity;
    public final int kind;
    public FullscreenCancelListener(Dialog dialog, Activity activity, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        boolean sendIntent;
        Intent intent;
        switch (kind) {
          case 0:
            // kind 0 requires a LocationSettingsDialog, or the cast throws.
            LocationSettingsDialog locationDialog = (LocationSettingsDialog) dialog;
            MyApplication app = locationDialog.app;
            // Settings are saved before any broadcast, so receivers read the new values.
            app.saveSettings(false);
            ((FullscreenActivity) locationDialog.owner).selectPage(0);
    
            // Logging is reconfigured because the dialog may have changed logCat, logToFile or
            // testMode.
            AppLog.configure(activity, app.logCat, app.logToFile, app.testMode);
    
            // Refreshes fragment 1 when test mode was toggled, which sets cancelled, or when
            // fuseLocation differs from the dialog's googlePlayLocation.
            sendIntent = locationDialog.cancelled || app.fuseLocation != locationDialog.googlePlayLocation;

            if (sendIntent) {
                intent = new Intent("mellalor.com.satellitedirector");
                intent.putExtra("fragment", 1);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
    
            // A sensor=1 broadcast goes out only when sensorType differs from the dialog's
            // sensorMode.
            sendIntent = app.sensorType != locationDialog.sensorMode;

            if (sendIntent) {
                intent = new Intent("mellalor.com.satellitedirector");
                intent.putExtra("sensor", 1);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
            break;
          default:
            DirectorSettingsDialog directorDialog = (DirectorSettingsDialog) dialog;
            app = directorDialog.app;
            app.saveSettings(false);
            ((FullscreenActivity) directorDialog.fullscreen).selectPage(2);
    
            sendIntent = app.magnetometer;
    
            // Only a change of the magnetometer flag compared with magnetometerAtOpen sends
            // sensor=2.
            if (directorDialog.magnetometerAtOpen != sendIntent) {
                intent = new Intent("mellalor.com.satellitedirector");
                intent.putExtra("sensor", 2);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
            break;

        }
    }
}
