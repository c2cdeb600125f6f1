package app.satellite.ui;

import android.graphics.Color;

public final class ColorPickerFirstCallback
implements ChoiceDialog.ChoiceDialogListener {
    public final DirectorSettingsDialog owner;

    public ColorPickerFirstCallback(DirectorSettingsDialog parent) {
        owner = parent;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onColorSelected(int paramInt) {
        owner.app.skyColor = paramInt;
        owner.skyButton.setBackgroundColor(paramInt);
        // Channel sum below 384 (half of 765) counts as dark, so the text becomes white (-1);
        // otherwise black (-16777216).
        if (Color.red(paramInt) + Color.green(paramInt) + Color.blue(paramInt) < 384) {
            owner.skyButton.setTextColor(-1);
            return;
        }
        owner.skyButton.setTextColor(-16777216 );
    }
}
