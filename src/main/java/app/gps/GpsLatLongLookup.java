/*
 * Turns a typed place name into a position for GpsFragment on a background thread. The first
 * geocoder match sets the fragment's latitude and longitude, and altitude is reset to 0. Unless
 * testMode is on, the magnetic declination for that point is recomputed. The whole location is
 * then passed to app.setLocation. On the UI thread a match refreshes the fragment's values, and
 * anything else shows "no address" with a red filter. Finally positionLookupRunning is cleared.
 */
package app.gps;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.GeomagneticField;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

import mellalor.com.satellitedirector.R;

import util.ErrorLogger;

public final class GpsLatLongLookup implements Runnable {

    public final GpsFragment fragment;
    public final String query;
    public boolean found;

    public GpsLatLongLookup(GpsFragment fragment, String query) {
        this.fragment = fragment;
        this.query = query;
        found = false;
    }

    @Override
    public final void run() {
        try {
            if (fragment.app.streetCityLookup) {
                List<Address> addressList;
                Address address;
                Geocoder gcd;
                gcd = new Geocoder(fragment.activity, Locale.getDefault());
                // At most one match is requested. A null list throws here and is caught below, so
                // it counts as not found.
                addressList = gcd.getFromLocationName(query, 1);
                if (addressList.size() > 0) {
                    address = addressList.get(0);
                    // A match without a coordinate keeps the fragment's previous value for it.
                    if (address.hasLatitude()) {
                        fragment.latitude = address.getLatitude();
                    }
                    if (address.hasLongitude()) {
                        fragment.longitude = address.getLongitude();
                    }
                    fragment.altitude = 0D;
                    if (!fragment.app.testMode) {
                        // Declination in degrees at the current time for the new point at altitude
                        // 0. In testMode the previous declination is passed on unchanged.
                        GeomagneticField geomagneticField = new GeomagneticField((float) fragment.latitude,
                                (float) fragment.longitude,
                                (float) fragment.altitude,
                                System.currentTimeMillis());
                        fragment.declination = geomagneticField.getDeclination();
                    }
                    fragment.app.setLocation(fragment.latitude, fragment.longitude, fragment.altitude, fragment.declination);
                    found = true;
                } else {
                    // The view is changed on the UI thread, like the post below.
                    fragment.activity.runOnUiThread(() -> fragment.streetCityView.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY));
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "downloadLatLongAlt ", e, "TabFragment_1");
        }
        fragment.activity.runOnUiThread(() -> {
            if (found) {
                fragment.refreshValues();
            } else {
                fragment.streetCityView.setText(R.string.txt_no_address);
                fragment.streetCityView.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
            }
        });
        // Cleared on the worker thread after posting, so the UI block may still be pending.
        fragment.positionLookupRunning = false;
    }
}
