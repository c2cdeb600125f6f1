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
	public final void onCheckedChanged(CompoundButton b, boolean c) {
		switch (kind) {
		case 0:
			((FullscreenActivity) target).app.invertRoll = c;
			break;
		case 1: {
			GpsFragment f_ = (GpsFragment) target;
			f_.app.autoGps = c;
			// change the displayed text
			f_.dateTimeView.setText(c ? R.string.txt_waiting_for_gps : R.string.txt_input_gps_data);
			f_.declinationLocked = false;
			// Manual inputs are open only in test mode with automatic GPS off.
			f_.setManualInputsEnabled(f_.app.testMode && !f_.app.autoGps);
			f_.updateInputsEnabled();
			f_.refreshDisplay();
			break;
		}
		default: {
			WebIfFragment x1 = (WebIfFragment) target;

			// The login fields follow the authentication switch.
			x1.signalState.authEnabled = c;
			x1.userField.setEnabled(c);
			x1.passwordField.setEnabled(c);
			x1.setAuthFieldsBackground(x1.getResources().getColor(R.color.colorGrijs));
			break;
		}
		}
	}
}
