/*
 * On a touch, moves focus to one field of the satellite edit dialog through the application
 * helper: index 0 for the name, 1 for latitude, any other value for longitude.
 */
package app.satellite.ui;

import android.view.MotionEvent;
import android.view.View;

public final class EditTouchListener implements View.OnTouchListener {

	public final EditSatelliteDialog owner;
	public final int index;

	public EditTouchListener(EditSatelliteDialog owner, int index) {
		this.index = index;
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (index) {
		
		case 0:
			owner.app.setEditTextFocus(owner.nameEdit, true);
			break;

		case 1:
			owner.app.setEditTextFocus(owner.latitudeEdit, true);
			break;
			
		default:
			owner.app.setEditTextFocus(owner.longitudeEdit, true);
			break;
			
		}
				
		// Returning false lets the field still handle the touch itself, for example to place the
		// text cursor.
		return false;
	}

}
