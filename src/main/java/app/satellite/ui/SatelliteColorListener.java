/*
 * Stores a colour picked in a ChoiceDialog as the app's satelliteColor and paints the owner's
 * satellite button with it. Cancelling leaves both unchanged.
 */
package app.satellite.ui;

import android.graphics.Color;

public final class SatelliteColorListener
implements ChoiceDialog.ChoiceDialogListener {
    public final DirectorSettingsDialog owner;

    public SatelliteColorListener(DirectorSettingsDialog parent) {
        owner = parent;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onColorSelected(int color) {
        owner.app.satelliteColor = color;
        owner.satButton.setBackgroundColor(color);
        // A channel sum under 384 means dark, so the text goes white. Grey (128,128,128) sums to
        // exactly 384, so it gets black text.
        if (Color.red(color) + Color.green(color) + Color.blue(color) < 384) {
            owner.satButton.setTextColor(Color.WHITE);
            return;
        }
        owner.satButton.setTextColor(Color.BLACK);
    }
}
