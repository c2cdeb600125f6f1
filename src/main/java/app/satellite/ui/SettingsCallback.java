package app.satellite.ui;

import b1.FileBrowserCallback;

public final class SettingsCallback implements FileBrowserCallback {

    /**
     * Kept so file browser results can reach the settings dialog.
     */
    public final SettingsDialog settingsDialog;

    public SettingsCallback(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

}
