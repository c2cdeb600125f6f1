/*
 * Reverse-geocodes SatelliteTabFragment's latitude and longitude on a background thread and writes
 * the address into streetCityEdit on the UI thread. Lines of the first match are joined with
 * commas. Being offline, lookup turned off, an empty result or any exception all end in "no
 * address" on a red background.
 */
package app.gps;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

import mellalor.com.satellitedirector.R;

import util.ErrorLogger;

public final class StreetCityLookup implements Runnable {
    public final SatelliteTabFragment fragment;
    public boolean found;
    public String address;

    public StreetCityLookup(SatelliteTabFragment fragment) {
        this.fragment = fragment;
        found = false;
        // address is only displayed when found is true, which is set just after address is
        // overwritten.
        address = fragment.getResources().getString(R.string.txt_street_city);
    }

    @Override
    public final void run() {
        try {
            if (fragment.online && fragment.application.streetCityLookup) {
                List<Address> addressList;
                Geocoder gcd;
                Address addressObj;
                gcd = new Geocoder(fragment.activity, Locale.getDefault());
                // At most one result. A null list throws and is caught, counting as not found.
                addressList = gcd.getFromLocation(fragment.latitude, fragment.longitude, 1);
                if (addressList.size() > 0) {
                    addressObj = addressList.get(0);
                    int maxLines = addressObj.getMaxAddressLineIndex();
                    // Example: lines "Main St 1" and "1000 City" give "Main St 1,1000 City".
                    address = addressObj.getAddressLine(0);
                    for (int i = 1; i <= maxLines; i++) {
                        String addressStr = addressObj.getAddressLine(i);
                        address = address.concat("," + addressStr);
                    }
                    found = true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "downloadStreetCity ", e, "TabFragment_2");
        }
        fragment.activity.runOnUiThread(() -> {
            if (found) {
                // Only the failure branch sets the background color.
                fragment.streetCityEdit.setText(address);
            } else {
                fragment.streetCityEdit.setText(R.string.txt_no_address);
                fragment.streetCityEdit.setBackgroundColor(Color.RED);
            }
        });
    }
}
