/*
 * Copies a checkbox's state into one application setting chosen by the index: 0 through 5 each set
 * one flag, and any other index sets the magnetometer flag.
 */
package app.satellite.ui;

import android.widget.CompoundButton;

import mellalor.com.satellitedirector.data.MyApplication;

public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {

	public final DirectorSettingsDialog owner;
	public final int index;

	public SettingsCheckListener(DirectorSettingsDialog owner, int index) {
		this.index = index;
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		switch (index) {

		case 0:
			owner.app.skipCompassWarnings = checked;
			break;

		case 1:
			owner.app.showAllPreselected = checked;
			break;

		case 2:
			owner.app.solidBackground = checked;
			break;

		// Foreground and background camera flags are set as opposites. Since cameraBackground
		// equals !checked, both enable expressions are true, so the screen and shutter boxes end
		// up enabled whichever way this box is set.
		case 3:
			MyApplication app = owner.app;
			app.cameraForeground = checked;
			app.cameraBackground = !checked;
			owner.screenCheck.setEnabled(checked | app.cameraBackground);
			owner.shutterCheck.setEnabled(app.cameraBackground | app.cameraForeground);
			break;

		case 4:
			owner.app.continuousMode = checked;
			break;

		case 5:
			owner.app.shutter = checked;
			break;

		default:
			owner.app.magnetometer = checked;
			break;

		}
	}

}
