/*
 * Opens a colour picker for the satellite colour (index 0) or for the solid-background text colour
 * (any other index). Each click builds a new ChoiceDialog from the colour currently in the app,
 * with a listener bound to the owning settings dialog, so a pick never starts from an older value.
 */
package app.satellite.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import mellalor.com.satellitedirector.R;

public final class SolidColorClickListener implements View.OnClickListener {

	public final DirectorSettingsDialog owner;
	public final ViewGroup group;
	public final Activity activity;
	public final int index;

	public SolidColorClickListener(DirectorSettingsDialog owner, ViewGroup group, Activity activity, int index) {
		this.index = index;
		this.owner = owner;
		this.group = group;
		this.activity = activity;
	}

	@Override
	public final void onClick(View arg0) {
		switch (index) {

		case 0:
			final ChoiceDialog choiceDialog = new ChoiceDialog(group, activity, R.string.txt_satcolor,
					owner.app.satelliteColor, new SatelliteColorListener(owner));
			choiceDialog.dialog.show();
			break;
			
		default:
			final ChoiceDialog choiceDialog_2 = new ChoiceDialog(group, activity, R.string.txt_solidbackgroundtxt,
					owner.app.solidTextColor, new SolidTextColorListener(owner));
			choiceDialog_2.dialog.show();
			break;
			
		}
	}

}
