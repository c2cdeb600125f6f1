/*
 * Runs when a settings window is cancelled, and settings are saved first in either case. For the
 * other kind, and for the satellite kind when nothing changed, it returns the fullscreen activity
 * to page 1. When the satellite list limits did change, it clears the satellites and broadcasts a
 * reload request.
 */
package app.satellite.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.data.MyApplication;

/**
 * Cancel handler for two kinds of dialog. Kind 0 expects a SatelliteSettingsDialog; any other kind
 * expects a SettingsDialog. A wrong pairing fails at the cast.
 */
public final class SettingsCancelListener implements DialogInterface.OnCancelListener {
    public final Dialog dialog;
    public final int kind;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (kind) {
            case 0: {
                SatelliteSettingsDialog settings = (SatelliteSettingsDialog) dialog;
                MyApplication app = settings.app;
                // Saving happens before the comparison, so settings persist whether or not the
                // list is reloaded.
                app.saveSettings(false);
                // Nothing changed: just go back without reloading the list
                if (settings.reducedList == app.reduced
                        && settings.beginLongitude == (app.listBegin > 180.0F ? app.listBegin - 360.0F : app.listBegin)
                        && settings.endLongitude == (app.listEnd > 180.0F ? app.listEnd - 360.0F : app.listEnd)
                        && settings.maxLatitude == app.maxLatitude) {
                    ((FullscreenActivity) settings.host).selectPage(1);
                    return;
                }
                // Reached when the reduced flag, either longitude or the maximum latitude differs
                // from what the dialog recorded. Stored longitudes above 180 are compared in
                // signed form, so a stored 330 matches a recorded -30.
                app.clearSatellites();
                Intent intent = new Intent("mellalor.com.satellitedirector");
                intent.putExtra("load", 2);
                // The request goes out through LocalBroadcastManager, so only receivers in this
                // process registered for that action see it.
                LocalBroadcastManager.getInstance(settings.activity).sendBroadcast(intent);
                break;
            }
            default: {
                // This branch assumes the dialog's callback is a FullscreenActivity.
                SettingsDialog browser = (SettingsDialog) dialog;
                MyApplication app = browser.app;
                app.saveSettings(false);
                ((FullscreenActivity) browser.callback).selectPage(1);
            }
        }
    }

    public SettingsCancelListener(Dialog parentDialog, int kind) {
        this.dialog = parentDialog;
        this.kind = kind;
    }
}
