/*
 * Opens a colour picker for one of three app colours, chosen by the index given at construction: 0
 * for the sky colour, 1 for the compass colour and any other value for the solid background
 * colour. Each click builds a fresh ChoiceDialog seeded with the colour currently stored in the
 * app. Its listener receives the owning settings dialog.
 */
package app.satellite.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import mellalor.com.satellitedirector.R;

public final class ColorChooserClickListener implements View.OnClickListener {

	public final DirectorSettingsDialog owner;
	public final ViewGroup group;
	public final Activity activity;
	public final int index;

	public ColorChooserClickListener(DirectorSettingsDialog owner, ViewGroup group, Activity activity, int index) {
		this.index = index;
		this.owner = owner;
		this.group = group;
		this.activity = activity;
	}

	@Override
	public final void onClick(View button) {
		// A new dialog is built on every click, so it starts from the app's current value rather
		// than from an earlier pick.
		switch (index) {

		case 0:
			final ChoiceDialog choiceDialog = new ChoiceDialog(group, activity, R.string.txt_skycolor,
					owner.app.skyColor, new SkyColorListener(owner));
			choiceDialog.dialog.show();
			break;
			
		case 1:
			final ChoiceDialog choiceDialog_2 = new ChoiceDialog(group, activity, R.string.txt_cmpcolor,
					owner.app.compassColor, new CompassColorListener(owner));
			choiceDialog_2.dialog.show();
			break;
			
		default:
			final ChoiceDialog choiceDialog_3 = new ChoiceDialog(group, activity, R.string.txt_solidbackground,
					owner.app.solidColor, new ColorPickerListener(owner));
			choiceDialog_3.dialog.show();
			break;
			
		}
	}

}
