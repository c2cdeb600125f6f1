/*
 * Holds a reference to a SettingsDialog and nothing else.
 */
package app.satellite.ui;

public final class SettingsCallback {

    public final SettingsDialog settingsDialog;

    public SettingsCallback(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

}
