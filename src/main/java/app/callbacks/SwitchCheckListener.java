/*
 * Handles switch changes by kind. Kind 0 stores roll inversion on the application. Kind 1 toggles
 * automatic GPS on a GpsFragment and refreshes its text, inputs and display. Any other kind turns
 * OpenWebif authentication on or off and opens or closes the login fields to match.
 */
package app.callbacks;

import android.widget.CompoundButton;

import app.gps.GpsFragment;
import app.gps.WebIfFragment;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;

/**
 * Switches for the roll inversion, the automatic GPS input and the OpenWebif
 * login fields.
 */
public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
	public final int kind;
	public final Object target;

	public  SwitchCheckListener(int kind, Object target) {
		this.kind   = kind;
		this.target = target;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		switch (kind) {
		case 0:
			((FullscreenActivity) target).app.invertRoll = checked;
			break;
		case 1: {
			GpsFragment gpsFragment = (GpsFragment) target;
			gpsFragment.app.autoGps = checked;
			// change the displayed text
			gpsFragment.dateTimeView.setText(checked ? R.string.txt_waiting_for_gps : R.string.txt_input_gps_data);
			// The declination lock is reset on every toggle. Manual inputs are enabled only in
			// test mode with automatic GPS off.
			gpsFragment.declinationLocked = false;
			gpsFragment.setManualInputsEnabled(gpsFragment.app.testMode && !gpsFragment.app.autoGps);
			gpsFragment.updateInputsEnabled();
			gpsFragment.refreshDisplay();
			break;
		}
		default: {
			WebIfFragment webIf = (WebIfFragment) target;

			webIf.signalState.authEnabled = checked;
			webIf.userField.setEnabled(checked);
			webIf.passwordField.setEnabled(checked);
			// The login fields get the colorGrijs background whether authentication was switched
			// on or off.
			webIf.setAuthFieldsBackground(webIf.getResources().getColor(R.color.colorGrijs));
			break;
		}
		}
	}
}
