/*
 * Applies a color picked in ChoiceDialog to the solid text background setting and to the button
 * that previews it.
 */
package app.satellite.ui;

public final class SolidTextColorListener
implements ChoiceDialog.ChoiceDialogListener {
    public final DirectorSettingsDialog owner;

    public SolidTextColorListener(DirectorSettingsDialog parent) {
        owner = parent;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onColorSelected(int color) {
        owner.app.solidTextColor = color;
        owner.solidTextButton.setBackgroundColor(color);
    }
}
