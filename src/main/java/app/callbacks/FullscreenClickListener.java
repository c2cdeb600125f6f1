/*
 * Handles two activity buttons by kind. Kind 0 records a declined privacy policy, saves settings,
 * closes the location dialog and finishes the activity. Any other kind closes the help dialog if
 * it is open, stops the timer, and clears the setup view and camera flag on both activity and
 * application.
 */
package app.callbacks;

import android.view.View;

import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.data.MyApplication;

/** A button inside a FullscreenActivity. */
public final class FullscreenClickListener implements View.OnClickListener {
	public final FullscreenActivity activity;
	public final int kind;

	public  FullscreenClickListener(FullscreenActivity a, int kind) {
		this.activity = a;
		this.kind     = kind;
	}
	@Override
	public final void onClick (View v) {
		switch (kind) {
		case 0:
			FullscreenActivity a = activity;
			MyApplication app = a.app;
			app.privacyPolicyAccepted = false;
			app.saveSettings(true);
			a.locationDialog.dismiss();
			a.locationDialog = null;
			a.self.finish();
			break;
		default:
			if (activity.helpDialog != null) {
				activity.helpDialog.dismiss();
				activity.helpDialog = null;
			}
			activity.stopTimer();
			activity.setupView = null;
			activity.app.cameraFlag = false;
			activity.app.setupView = null;
			break;
		}
	}
}
