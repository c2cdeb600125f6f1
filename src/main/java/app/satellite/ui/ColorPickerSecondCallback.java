package app.satellite.ui;

import android.graphics.Color;

public final class ColorPickerSecondCallback
implements ChoiceDialog.ChoiceDialogListener {
    public final DirectorSettingsDialog owner;

    public ColorPickerSecondCallback(DirectorSettingsDialog parent) {
        owner = parent;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onColorSelected(int paramInt) {
        owner.app.satelliteColor = paramInt;
        owner.satButton.setBackgroundColor(paramInt);
        // Dark colours, channel sum under 384, get white text; light ones black.
        if (Color.red(paramInt) + Color.green(paramInt) + Color.blue(paramInt) < 384) {
            owner.satButton.setTextColor(-1);
            return;
        }
        owner.satButton.setTextColor(-16777216 );
    }
}
