package app.satellite.ui;

public final class ColorPickerLayoutCallback
implements ChoiceDialog.ChoiceDialogListener {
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
