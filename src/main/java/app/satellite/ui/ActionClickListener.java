/*
 * Routes a button click to one of four actions chosen by the kind fixed at construction. The
 * stored target is cast to the class that each kind expects, so pairing a kind with a target of
 * another class fails with a ClassCastException on click.
 */
package app.satellite.ui;

import android.view.View;

import app.gps.GpsFragment;
import app.gps.WebIfFragment;

import util.ErrorLogger;

// Generic OnClickListener dispatched by integer "kind" for several dialogs/fragments.
// Cases: 0 = NoCompassDialog.dismiss, 1 = PolicyDialog privacy accept, 2 = GpsFragment.openVideoTutorial, other = WebIfFragment stores the clicked view id
public final class ActionClickListener implements View.OnClickListener {

    public final int kind;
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
                final PolicyDialog policyDialog = (PolicyDialog) target;
                policyDialog.app.privacyPolicyAccepted = true;
                policyDialog.app.saveSettings(false);
                policyDialog.dialog.dismiss();
                break;
            case 2:
                final GpsFragment gpsFragment = (GpsFragment) target;
                try {
                    gpsFragment.openVideoTutorial();
                } catch (Exception e) {
                    // A failure to open the tutorial is logged and swallowed, so this click never
                    // throws.
                    ErrorLogger.log(e, "buttonCalibrate ", e, "TabFragment_1");
                }
                break;
            // Any kind other than 0, 1 or 2, negatives included, lands here and records the
            // clicked view's id.
            default:
                final WebIfFragment webIfFragment = (WebIfFragment) target;
                webIfFragment.speakMode = view.getId();
                break;
        }
    }

}
