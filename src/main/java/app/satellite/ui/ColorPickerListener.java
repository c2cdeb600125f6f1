package app.satellite.ui;

import colorpicker.CancelCallback;

/**
 * Callback from the colour picker for the solid background colour. It saves the chosen colour and
 * repaints the preview button.
 */
public final class ColorPickerListener implements CancelCallback {
    public final DirectorSettingsDialog owner;
    @Override
    public final void onCancel() {

    }
    @Override
    public final void setSolidColor(int rgb) {
        owner.app.solidColor = rgb;
        owner.solidColorButton.setBackgroundColor(rgb);
    }

    public ColorPickerListener(DirectorSettingsDialog dialog) {
        owner = dialog;
    }

}
