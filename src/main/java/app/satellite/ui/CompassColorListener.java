/*
 * Applies a colour picked in a ChoiceDialog to the compass by storing it as the app's compassColor
 * and painting the owner's compass button with it. Cancelling changes nothing.
 */
package app.satellite.ui;

import android.graphics.Color;

public final class CompassColorListener
implements ChoiceDialog.ChoiceDialogListener {
    public final DirectorSettingsDialog owner;

    public CompassColorListener(DirectorSettingsDialog parent) {
        owner = parent;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onColorSelected(int color) {
        owner.app.compassColor = color;
        owner.compassButton.setBackgroundColor(color);
        // A channel sum under 384 counts as dark. Pure red sums to 255+0+0=255 and gets white
        // text, while yellow sums to 255+255+0=510 and gets black.
        if (Color.red(color) + Color.green(color) + Color.blue(color) < 384) {
            owner.compassButton.setTextColor(Color.WHITE);
            return;
        }
        owner.compassButton.setTextColor(Color.BLACK);
    }
}
