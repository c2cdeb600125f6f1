/*
 * Receives a colour from the choice dialog and stores it as the application's solid background
 * colour. It also paints the director settings button with that colour. Cancelling changes
 * nothing.
 */
package app.satellite.ui;

public final class ColorPickerListener implements ChoiceDialog.ChoiceDialogListener {
    public final DirectorSettingsDialog owner;
    @Override
    public final void onCancel() {

    }
    @Override
    public final void onColorSelected(int rgb) {
        owner.app.solidColor = rgb;
        owner.solidColorButton.setBackgroundColor(rgb);
    }

    public ColorPickerListener(DirectorSettingsDialog dialog) {
        owner = dialog;
    }

}
