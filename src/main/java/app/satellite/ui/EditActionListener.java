/*
 * Validates one field of the satellite edit dialog when an editor action fires, chosen by index: 0
 * for the name, 1 for latitude, any other value for longitude. A valid field is painted white with
 * black text; an invalid one is painted red with white text. The numeric fields are also rewritten
 * in place: a parsed value is shown as its absolute value with six decimals, and empty or
 * unparsable text becomes 0.0.
 */
package app.satellite.ui;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.satellite.AppLog;

import java.util.Locale;

public final class EditActionListener implements TextView.OnEditorActionListener {

	public final EditSatelliteDialog owner;
	public final int index;

	public EditActionListener(EditSatelliteDialog owner, int index) {
		this.index = index;
		this.owner = owner;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (index) {
		
		case 0:
			EditText satelliteName = owner.nameEdit;
			// Any non-empty name passes; only an empty one is marked red.
			if (satelliteName.getText().length() > 0) {
				satelliteName.setBackgroundColor(Color.WHITE);
				satelliteName.setTextColor(Color.BLACK);
			} else {
				satelliteName.setBackgroundColor(Color.RED);
				satelliteName.setTextColor(Color.WHITE);
			}
			break;

		case 1:
			EditText editSatLatitude = owner.latitudeEdit;
			if (editSatLatitude.getText().length() > 0) {
				try {
					// Double.parseDouble accepts forms such as "12.5" or "1e1"; anything else
					// throws and lands in the catch below.
					double latitude = Double.parseDouble(editSatLatitude.getText().toString());
					// The range check uses the value as typed, before the absolute value is taken:
					// "-45.5" is marked red but then shown as 45.500000.
					if (latitude < 0.0 || latitude > 90.0) {
						editSatLatitude.setBackgroundColor(Color.RED);
						editSatLatitude.setTextColor(Color.WHITE);
					} else {
						editSatLatitude.setBackgroundColor(Color.WHITE);
						editSatLatitude.setTextColor(Color.BLACK);
					}
					// Locale.ENGLISH keeps a dot as the decimal separator, so the rewritten text
					// parses again on the next action.
					editSatLatitude.setText(String.format(Locale.ENGLISH, "%.6f", Math.abs(latitude)));
				} catch (Exception e) {
					e.printStackTrace();
					AppLog.debug("EditSatelliteDialog", "editSatLatitude " + e);
					editSatLatitude.setBackgroundColor(Color.RED);
					editSatLatitude.setTextColor(Color.WHITE);
					// Unparsable input is reset to 0.0 and stays red.
					editSatLatitude.setText(String.format(Locale.ENGLISH, "%.1f", 0.0));
				}
			} else {
				editSatLatitude.setBackgroundColor(Color.RED);
				editSatLatitude.setTextColor(Color.WHITE);
				editSatLatitude.setText(String.format(Locale.ENGLISH, "%.1f", 0.0));
			}
			break;
			
		default:
			EditText editSatLongitude = owner.longitudeEdit;
			if (editSatLongitude.getText().length() > 0) {
				try {
					double longitude = Double.parseDouble(editSatLongitude.getText().toString());
					// Same scheme as latitude but with range 0..180: "200" is marked red and shown
					// as 200.000000.
					if (longitude < 0.0 || longitude > 180.0) {
						editSatLongitude.setBackgroundColor(Color.RED);
						editSatLongitude.setTextColor(Color.WHITE);
					} else {
						editSatLongitude.setBackgroundColor(Color.WHITE);
						editSatLongitude.setTextColor(Color.BLACK);
					}
					editSatLongitude.setText(String.format(Locale.ENGLISH, "%.6f", Math.abs(longitude)));
				} catch (Exception e) {
					e.printStackTrace();
					AppLog.debug("EditSatelliteDialog", "editSatLatitude " + e);
					editSatLongitude.setBackgroundColor(Color.RED);
					editSatLongitude.setTextColor(Color.WHITE);
					editSatLongitude.setText(String.format(Locale.ENGLISH, "%.1f", 0.0));
				}
			} else {
				editSatLongitude.setBackgroundColor(Color.RED);
				editSatLongitude.setTextColor(Color.WHITE);
				editSatLongitude.setText(String.format(Locale.ENGLISH, "%.1f", 0.0));
			}
			break;
			
		}

		// Returning false leaves the action unconsumed, so the default handling for the editor
		// action still runs.
		return false;
	}

}
