/*
 * Handles refusal of the policy or location prompt: it records the refusal in the application
 * settings, saves them, closes the prompt and finishes the activity.
 */
package app.satellite.ui;

import android.app.Activity;
import android.view.View;

import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.data.MyApplication;

public final class DeclinePolicyListener implements View.OnClickListener {

    public final PolicyDialog policyDialog;
    public final Activity activity;

    public DeclinePolicyListener(PolicyDialog policyDialog, FullscreenActivity activity) {
        this.policyDialog = policyDialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MyApplication app = policyDialog.app;
        app.privacyPolicyAccepted = false;
        // The flag is cleared before saveSettings runs, so the saved settings include the refusal.
        app.saveSettings(true);

        policyDialog.dialog.dismiss();
        activity.finish();
    }

}
