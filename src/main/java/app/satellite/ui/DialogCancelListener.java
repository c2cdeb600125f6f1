package app.satellite.ui;

import android.content.DialogInterface;

// Cancel listener: 0 = notifies the ChoiceDialog listener, otherwise saves the settings
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final int kind;
    public final Object owner;

    public DialogCancelListener(final int k, final Object o) {
        this.kind = k;
        this.owner = o;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Kind 0 expects a ChoiceDialog owner, any other kind a PolicyDialog; a wrong
        // owner type throws on cast.
        switch (kind) {
            case 0:
                final ChoiceDialog.ChoiceDialogListener listener = ((ChoiceDialog) owner).listener;
                // A ChoiceDialog without a listener cancels silently.
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            default:
                ((PolicyDialog) owner).app.saveSettings(false);
                break;
        }
    }

}
