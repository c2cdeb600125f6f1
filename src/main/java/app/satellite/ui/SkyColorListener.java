package app.satellite.ui;

import android.graphics.Color;

/**
 * Colour picker callback for the sky colour: stores it in the app and repaints the sky button.
 */
public final class SkyColorListener
implements ChoiceDialog.ChoiceDialogListener {
    public final DirectorSettingsDialog owner;

    public SkyColorListener(DirectorSettingsDialog parent) {
        owner = parent;
    }

    /**
     * Cancelling keeps the previous colour.
     */
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onColorSelected(int color) {
        owner.app.skyColor = color;
        owner.skyButton.setBackgroundColor(color);
        // Channel sum below 384 (half of 765) counts as dark, so the text becomes white; otherwise
        // black.
        if (Color.red(color) + Color.green(color) + Color.blue(color) < 384) {
            // Dark blue (0, 0, 139) sums to 139, so it gets white text.
            owner.skyButton.setTextColor(Color.WHITE);
            return;
        }
        owner.skyButton.setTextColor(Color.BLACK);
    }
}
