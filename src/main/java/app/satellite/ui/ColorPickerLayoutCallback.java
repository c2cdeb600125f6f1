package app.satellite.ui;

import colorpicker.CancelCallback;

public final class ColorPickerLayoutCallback
implements CancelCallback {
    public final DirectorSettingsDialog owner;

    public ColorPickerLayoutCallback(DirectorSettingsDialog parent) {
        owner = parent;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onColorSelected(int paramInt) {
        // Unlike the other colour callbacks, the button text colour is left unchanged.
        owner.app.solidTextColor = paramInt;
        owner.solidTextButton.setBackgroundColor(paramInt);
    }
}
