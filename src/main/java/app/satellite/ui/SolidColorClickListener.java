package app.satellite.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import mellalor.com.satellitedirector.R;

/**
 * Opens a ChoiceDialog seeded with the current setting: 0 satellite colour, any other index solid
 * background text colour. Each setting has its own callback.
 */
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
			ViewGroup group1 = this.group;
			Activity activity1 = this.activity;
			final ChoiceDialog choiceDialog = new ChoiceDialog(group1, activity1, R.string.txt_satcolor,
					owner.app.satelliteColor, new ColorPickerSecondCallback(owner));
			choiceDialog.dialog.show();
			break;
			
		default:
			ViewGroup group2 = this.group;
			Activity activity2 = this.activity;
			final ChoiceDialog choiceDialog_2 = new ChoiceDialog(group2, activity2, R.string.txt_solidbackgroundtxt,
					owner.app.solidTextColor, new ColorPickerLayoutCallback(owner));
			choiceDialog_2.dialog.show();
			break;
			
		}
	}

}
