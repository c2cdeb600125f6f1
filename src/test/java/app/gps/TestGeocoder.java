/*
 * Robolectric shadow for Geocoder: both lookups, by name and by coordinates, ignore their
 * arguments. Each returns a list holding just the static found address, or an empty list while
 * found is null. address builds such an Address with coordinates and numbered address lines.
 */
package app.gps;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test shadow: Robolectric has no geocoding service, so the test says what the lookup finds. */
@Implements(Geocoder.class)
public class TestGeocoder {
    /**
     * Set by a test before a lookup; being static, it stays in effect for later lookups until
     * changed.
     */
    public static Address found;

    public static Address address(double latitude, double longitude, String... lines) {
        Address address = new Address(Locale.ENGLISH);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        for (int i = 0; i < lines.length; i++) address.setAddressLine(i, lines[i]);
        return address;
    }

    private static List<Address> result() {
        List<Address> list = new ArrayList<>();
        if (found != null) list.add(found);
        return list;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        return result();
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        return result();
    }
}
