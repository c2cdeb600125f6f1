/*
 * Copies a checkbox state into an app-wide setting in DirectorSettingsDialog, picked by kind, and
 * updates dependent checkboxes for the camera choice.
 */
package app.satellite.ui;

import android.widget.CompoundButton;

/** **/
public final class FlagCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * value = 0 -> to member multiSatMode
     * value = 1 -> to member solidTextBackground
     * value = 2 -> to member audioOn
     * other values -> to members cameraBackground / cameraForeground
     */
    public final int kind;
    public final DirectorSettingsDialog owner;
    public FlagCheckListener(DirectorSettingsDialog parent, final int kind) {
        this.kind = kind;
        owner = parent;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton checkBox, final boolean isChecked) {
        switch (kind) {
          //@formatter:off
          case 0: owner.app.multiSatMode = isChecked; break;
          case 1: owner.app.solidTextBackground = isChecked; break;
          case 2: owner.app.audioOn = isChecked; break;
          default:
            owner.app.cameraBackground = isChecked;
            // Background and foreground are set to opposite values, so this expression and the one
            // below are both true and both checkboxes end up enabled.
            boolean both = (owner.app.cameraForeground = !isChecked) || owner.app.cameraBackground;
            owner.screenCheck.setEnabled(both);
            both = owner.app.cameraBackground || owner.app.cameraForeground;
            owner.shutterCheck.setEnabled(both);
    //@formatter:on
        }
    }

}
