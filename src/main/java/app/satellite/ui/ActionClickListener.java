package app.satellite.ui;

import android.view.View;

import app.gps.GpsFragment;
import app.gps.WebIfFragment;

import util.ErrorLogger;

// Generic OnClickListener dispatched by integer "kind" for several dialogs/fragments.
// Cases: 0 = DismissableDialogHolder.dismiss, 1 = SettingsDialogHolder privacy accept, 2 = GpsFragment.openVideoTutorial, other = WebIfFragment stores the clicked view id
public final class ActionClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * Typed as a context menu listener only to hold the differing targets; each kind casts to its
     * own type and throws on a mismatch.
     */
    public final View.OnCreateContextMenuListener target;

    public ActionClickListener(final View.OnCreateContextMenuListener t, final int k) {
        this.kind = k;
        this.target = t;
    }

    @Override
    public final void onClick(final View view) {
        switch (kind) {
            case 0:
                ((NoCompassDialog) target).dialog.dismiss();
                break;
            case 1:
                final PolicyDialog h = ((PolicyDialog) target);
                // Acceptance is saved before the dialog closes, so it persists even if the app
                // stops afterwards.
                h.app.privacyPolicyAccepted = true;
                h.app.saveSettings(false);
                h.dialog.dismiss();
                break;
            case 2:
                final GpsFragment gpsFragment = (GpsFragment) target;
                final int forceTutorial = GpsFragment.DEFAULT_FLAG;
                try {
                    gpsFragment.openVideoTutorial();
                } catch (Exception e2) {
                    // Any failure while opening the tutorial is logged rather than thrown from the
                    // click.
                    ErrorLogger.log(e2, "buttonCalibrate ", e2, "TabFragment_1");
                }
                break;
            default:
                final WebIfFragment webIfFragment = (WebIfFragment) target;
                final int forceSpeak = WebIfFragment.DEFAULT_STATUS;
                // Stores the id of the clicked view as the speak mode.
                webIfFragment.speakMode = view.getId();
                break;
        }
    }

}
