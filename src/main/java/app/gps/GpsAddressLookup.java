/*
 * Reverse-geocodes GpsFragment's latitude and longitude on a background thread into one
 * comma-joined address line. The result is posted to streetCityView on the UI thread, or "no
 * address" in red when none was found. Afterwards geocodeStarted is cleared.
 */
package app.gps;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

import mellalor.com.satellitedirector.R;

import util.ErrorLogger;
import app.satellite.AppLog;

public final class GpsAddressLookup implements Runnable {

    public final GpsFragment fragment;
    /**
     * Written on the worker thread and read inside the posted UI block.
     */
    public boolean found;
    public String address;

    public GpsAddressLookup(GpsFragment fragment) {
        this.fragment = fragment;
        found = false;
        address = fragment.getResources().getString(R.string.txt_street_city);
    }

    @Override
    public final void run() {
        try {
            if (fragment.app.streetCityLookup) {
                List<Address> addressList;
                Geocoder gcd;
                gcd = new Geocoder(fragment.context, Locale.getDefault());
                // Asks for at most one result.
                addressList = gcd.getFromLocation(fragment.latitude, fragment.longitude, 1);
                if (addressList != null && addressList.size() > 0) {
                    Address firstAddress = addressList.get(0);
                    int maxLines = firstAddress.getMaxAddressLineIndex();
                    address = firstAddress.getAddressLine(0);
                    for (int i = 1; i <= maxLines; i++) {
                        String addressStr = firstAddress.getAddressLine(i);
                        address = address.concat("," + addressStr);
                    }
                    found = true;
                } else {
                    // A null or empty result leaves found false and only logs the list size.
                    AppLog.info("TabFragment_1", "downloadAddress addresses NULL=" + (addressList == null) + " "
                            + (addressList == null ? 0 : addressList.size()));
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "downloadAddress ", e, "TabFragment_1");
        }
        // Views may only be changed on the UI thread. When streetCityLookup is off, found stays false
        // and "no address" is shown.
        fragment.activity.runOnUiThread(() -> {
            fragment.refreshDisplay();
            if (found) {
                fragment.streetCityView.setText(address);
            } else {
                fragment.streetCityView.setText(R.string.txt_no_address);
                fragment.streetCityView.setBackgroundColor(Color.RED);
            }
        });
        // The flag is cleared on the worker thread right after posting, possibly before the UI
        // block has run.
        fragment.geocodeStarted = false;
    }
}
