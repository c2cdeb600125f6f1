package app.satellite.ui;

import android.graphics.Color;

public final class ColorPickerThirdCallback
implements ChoiceDialog.ChoiceDialogListener {
    public final DirectorSettingsDialog owner;

    public ColorPickerThirdCallback(DirectorSettingsDialog parent) {
        owner = parent;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onColorSelected(int paramInt) {
        owner.app.compassColor = paramInt;
        owner.compassButton.setBackgroundColor(paramInt);
        // Channel sum under 384 selects white text, otherwise black.
        if (Color.red(paramInt) + Color.green(paramInt) + Color.blue(paramInt) < 384) {
            owner.compassButton.setTextColor(-1);
            return;
        }
        owner.compassButton.setTextColor(-16777216);
    }
}
