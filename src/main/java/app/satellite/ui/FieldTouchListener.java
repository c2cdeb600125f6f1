/*
 * Moves focus to one of the satellite settings dialog's list-limit fields, through the app's
 * setEditTextFocus, when that field is touched.
 */
package app.satellite.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives focus to the touched list-limit field: 0 begin, 1 end, any other index maximum latitude.
 */
public final class FieldTouchListener implements View.OnTouchListener {

	public final SatelliteSettingsDialog owner;
	public final int index;

	public FieldTouchListener(int index, SatelliteSettingsDialog owner) {
		this.index = index;
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (index) {
		case 0:
			owner.app.setEditTextFocus(owner.beginList, true);
			break;
		case 1:
			owner.app.setEditTextFocus(owner.endList, true);
			break;
		default:
			owner.app.setEditTextFocus(owner.maxLatitudeField, true);
			break;
		}
		// Returning false leaves the touch unconsumed, so the field still handles the event itself
		// after focus is set.
		return false;
	}

}
