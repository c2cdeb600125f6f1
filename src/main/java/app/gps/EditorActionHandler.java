/*
 * Handles the keyboard "done" action for the four edit fields of SatelliteTabFragment. Each
 * instance is bound to one field by the action code given at construction. The search field
 * re-applies the search text. The latitude and longitude fields parse the typed value into the
 * fragment and copy it to the application's antenna position before starting a reverse address
 * lookup. The street field starts a forward lookup on a background thread.
 */
package app.gps;

import android.view.KeyEvent;
import android.widget.TextView;

import mellalor.com.satellitedirector.R;

public final class EditorActionHandler implements TextView.OnEditorActionListener {

    /**
     * Field selector fixed at construction: 0 is the search field, 1 latitude, 2 longitude, and
     * any other value the street field. SatelliteTabFragment passes 0 to 3.
     */
    public final int action;
    public final SatelliteTabFragment owner;

    public EditorActionHandler(SatelliteTabFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The switch uses the stored action, not actionId, so any editor action on the field takes
        // the same branch. Every branch returns false, so the event is not reported as consumed.
        switch (action) {
            case 0:
                if (owner.findSatEdit.getText().length() > 0) {
                    if (owner.application.setSearchText(owner.findSatEdit.getText().toString().trim())) {
                        owner.findSatEdit.setBackgroundColor(owner.getResources().getColor(android.R.color.holo_green_dark));
                    } else {
                        owner.findSatEdit.setBackgroundColor(owner.getResources().getColor(android.R.color.holo_red_dark));
                    }
                } else {
                    owner.application.setSearchText("");
                    owner.findSatEdit.setBackgroundColor(owner.getResources().getColor(R.color.colorGrijs));
                }
                owner.application.setEditTextFocus(owner.findSatEdit,false);
                return false;
            case 2:
                if (owner.longitudeEdit.getText().length() > 0) {
                    try {
                        // Empty text keeps the previous longitude, and unparsable text such as
                        // "abc" falls back to 0.0.
                        owner.longitude = owner.application.roundAngle(Double.parseDouble(owner.longitudeEdit.getText().toString()), false);
                    } catch (Exception e) {
                        owner.longitude = 0D;
                    }
                }
                // showCoordinates rewrites both fields from the stored values, so rejected input
                // is replaced on screen. The application copy is set before refreshStreetCity so
                // the lookup sees the new position.
                owner.showCoordinates();
                owner.application.antennaLongitude = owner.longitude;
                owner.refreshStreetCity();
                return false;
            case 1:
                if (owner.latitudeEdit.getText().length() > 0) {
                    try {
                        owner.latitude = Double.parseDouble(owner.latitudeEdit.getText().toString());
                        // Values outside -90..90 are reset, so 95.0 becomes 0.0.
                        if ((owner.latitude > 90) || (owner.latitude < -90)) {
                            owner.latitude = 0D;
                        }
                    } catch (Exception e) {
                        owner.latitude = 0D;
                    }
                }
                owner.showCoordinates();
                owner.application.antennaLatitude = owner.latitude;
                owner.refreshStreetCity();
                return false;
            default:
                owner.online = owner.application.isNetworkOnline();
                // The lookup needs non-empty text, a network connection and streetCityLookup.
                if ((owner.streetCityEdit.getText().length() > 0) && owner.online && owner.application.streetCityLookup) {
                    final String query = owner.streetCityEdit.getText().toString();
                    // The geocoder call runs off the UI thread; StreetCityLatLongLookup posts its
                    // result back through runOnUiThread.
                    Thread thread = new Thread(new StreetCityLatLongLookup(owner, query));
                    thread.start();
                }
                owner.application.setEditTextFocus(owner.streetCityEdit,false);
                return false;
        }
    }
}
