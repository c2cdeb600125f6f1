/*
 * Forward-geocodes a street or city query for SatelliteTabFragment on a background thread. A match
 * sets the fragment's latitude and longitude. Then, on the UI thread, they are copied to the
 * application's antenna position and the coordinate fields are redrawn. When nothing is found, the
 * fields and the application are left as they were.
 */
package app.gps;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

import util.ErrorLogger;

public final class StreetCityLatLongLookup implements Runnable {
    public final SatelliteTabFragment fragment;
    public final String query;
    public boolean found;

    public StreetCityLatLongLookup(SatelliteTabFragment fragment, String query) {
        this.fragment = fragment;
        this.query = query;
        found = false;
    }

    @Override
    public final void run() {
        try {
            // online and the lookup flag are checked again here, because they may have changed
            // since the thread was started.
            if (fragment.online && fragment.application.streetCityLookup) {
                List<Address> addressList;
                Address address;
                Geocoder gcd;
                gcd = new Geocoder(fragment.activity, Locale.getDefault());
                // At most one match. A null list throws and is caught below, leaving found false.
                addressList = gcd.getFromLocationName(query, 1);
                if (addressList.size() > 0) {
                    address = addressList.get(0);
                    // A missing coordinate keeps the fragment's previous value.
                    if (address.hasLatitude()) {
                        fragment.latitude = address.getLatitude();
                    }
                    if (address.hasLongitude()) {
                        fragment.longitude = address.getLongitude();
                    }
                    found = true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "downloadLatLongAlt ", e, "TabFragment_2");
        }
        fragment.activity.runOnUiThread(() -> {
            if (found) {
                // The application copy is made on the UI thread, after the geocoder has finished.
                fragment.application.antennaLatitude = fragment.latitude;
                fragment.application.antennaLongitude = fragment.longitude;
                fragment.showCoordinates();
            }
        });
    }
}
