/*
 * Handles the satellite edit dialog's buttons: index 0 adds the entered satellite to the app's
 * lists, and any other value asks for confirmation before deleting.
 */
package app.satellite.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.callbacks.DialogActionListener;
import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.data.MyApplication;

public final class SatelliteButtonListener implements View.OnClickListener {

	public final EditSatelliteDialog owner;
	public final int index;

	public SatelliteButtonListener(EditSatelliteDialog owner, int index) {
		this.index = index;
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		switch (index) {

		case 0:
			// Nothing is added unless validateInput returns true, and the owner's fields below are
			// read only after that check.
			if (owner.validateInput()) {
				String satelliteName = owner.satelliteName;
				MyApplication app = owner.app;
				Float longitude = owner.longitude;
				Float satelliteLatitude = owner.latitude;
				boolean isSatellite = owner.isSatellite;
				// The new entry gets one value in each of the five per-satellite lists, so it sits
				// at the same position in all of them, and it starts unchecked.
				app.needsRefresh = true;
				app.satelliteNames.add(satelliteName);
				// West longitudes stay negative (-180..180), as in the loaded list.
				app.satelliteLongitudes.add(longitude);
				app.satelliteLatitudes.add(satelliteLatitude);
				app.satelliteChecked.add(false);
				app.satelliteNotAntenna.add(isSatellite);
				app.refreshSatelliteList();
				// The dialog is cancelled only after the list has been refreshed and the intent
				// sent.
				owner.sendFragmentIntent();
				owner.dialog.cancel();
			}
			break;

		default:
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
			builder.setMessage(owner.activity.getResources().getString(R.string.txt_delete) + "\n"
                    + owner.nameEdit.getText());
			// Only the yes button acts, through DialogActionListener with the owner; the no button
			// does nothing beyond closing the dialog.
			builder.setPositiveButton(R.string.txt_yes, new DialogActionListener(2, owner));
			builder.setNegativeButton(R.string.txt_no, new NoOpClickListener(0));
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			break;

		}
	}

}
