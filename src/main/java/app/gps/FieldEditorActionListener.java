/*
 * Applies the value typed into one of the GPS tab's edit fields when its editor action fires. The
 * field is picked by the index given at construction: 0 is street and city, 1 latitude, 2
 * longitude, 3 altitude and any other value accuracy. Each numeric branch parses the text into the
 * matching fragment field, replaces out-of-range or unparseable input with a fallback, and asks
 * the fragment to refresh. The street branch may instead start a background position lookup. Every
 * branch returns false, so the TextView still runs its default handling for the action.
 */
package app.gps;

import android.view.KeyEvent;
import android.widget.TextView;

import app.satellite.AppLog;

public final class FieldEditorActionListener implements TextView.OnEditorActionListener {

    /**
     * Selects the branch in onEditorAction; the numbering differs from FieldTouchListener, where 1
     * means declination and altitude is 4.
     */
    public final int fieldIndex;

    public final GpsFragment fragment;

    public FieldEditorActionListener(GpsFragment fragment, int fieldIndex) {
        this.fieldIndex = fieldIndex;
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionID, KeyEvent event) {
        switch (fieldIndex) {
            case 0:
                // Network state is read again on every action and stored on the fragment, so the
                // check below uses the current state.
                fragment.internetAvailable = fragment.app.isNetworkOnline();
                // A lookup starts only with text, a network and streetCityLookup; when offline the
                // street field is refreshed instead.
                if (fragment.streetCityView.getText().length() <= 0 || !fragment.internetAvailable || !fragment.app.streetCityLookup) {
                    if (!fragment.internetAvailable) {
                        fragment.updateStreetField();
                    }
                } else {
                    String streetCity = fragment.streetCityView.getText().toString();
                    // positionLookupRunning is set before the thread starts, so further presses start
                    // no second lookup until it is cleared.
                    if (!fragment.positionLookupRunning) {
                        fragment.positionLookupRunning = true;
                        new Thread(new GpsLatLongLookup(fragment, streetCity)).start();
                    }
                    // declinationLocked is cleared whenever a lookup is requested, including when
                    // one is already running and no new thread starts.
                    fragment.declinationLocked = false;
                }
                // Focus leaves the street field in every outcome of this branch, whether or not a
                // lookup started.
                fragment.app.setEditTextFocus(fragment.streetCityView, false);
                return false;
            case 1:
                // An empty field skips parsing and keeps the previous latitude, but the lock is
                // still cleared and values are still refreshed.
                if (fragment.latitudeView.getText().length() > 0) {
                    try {
                        double newLatitude = Double.parseDouble(fragment.latitudeView.getText().toString());
                        fragment.latitude = newLatitude;
                        // Valid range is -90 to 90 inclusive; for example "95" is stored first,
                        // then replaced by 0 and the latitude help is shown.
                        if (newLatitude > 90.0d || fragment.latitude < -90.0d) {
                            fragment.latitude = 0.0d;
                            fragment.app.showLatitudeHelp(fragment.activity);
                        }
                    } catch (Exception e) {
                        // A parse failure, such as "abc", sets latitude to 0 without showing help.
                        AppLog.debug("TabFragment_1", e.toString());
                        fragment.latitude = 0.0d;
                    }
                }
                fragment.declinationLocked = false;
                fragment.refreshValues();
                return false;
            case 2:
                if (fragment.longitudeView.getText().length() > 0) {
                    try {
                        double newLongitude = Double.parseDouble(fragment.longitudeView.getText().toString());
                        fragment.longitude = newLongitude;
                        // Valid range is -180 to 180 inclusive; for example "-200" becomes 0 and
                        // the longitude help is shown.
                        if (newLongitude < -180.0d || fragment.longitude > 180.0d) {
                            fragment.longitude = 0.0d;
                            fragment.app.showLongitudeHelp(fragment.activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.debug("TabFragment_1", e.toString());
                        fragment.longitude = 0.0d;
                    }
                }
                fragment.declinationLocked = false;
                fragment.refreshValues();
                return false;
            case 3:
                if (fragment.altitudeView.getText().length() > 0) {
                    try {
                        double newAltitude = Double.parseDouble(fragment.altitudeView.getText().toString());
                        fragment.altitude = newAltitude;
                        // Altitude outside -400 to 9000 is reset to 0 with no help shown, and
                        // unlike the latitude and longitude branches this branch leaves
                        // declinationLocked as it is.
                        if (newAltitude > 9000.0d || fragment.altitude < -400.0d) {
                            fragment.altitude = 0.0d;
                        }
                    } catch (Exception e) {
                        AppLog.debug("TabFragment_1", e.toString());
                        fragment.altitude = 0.0d;
                    }
                }
                fragment.refreshValues();
                return false;
            default:
                if (fragment.accuracyView.getText().length() > 0) {
                    try {
                        // Multiplying by 10 and casting to int truncates toward zero to one
                        // decimal place: "12.37" gives 123.7, then 123, then 12.3.
                        double parsedAccuracy = (double) ((int) (Double.parseDouble(fragment.accuracyView.getText().toString()) * 10.0d));
                        double accuracy = parsedAccuracy / 10.0d;
                        fragment.accuracy = accuracy;
                        if (accuracy > 100000.0d) {
                            fragment.accuracy = 10000.0d;
                        } else if (accuracy < 1.0d) {
                            fragment.accuracy = 1.0d;
                        }
                    } catch (Exception e) {
                        AppLog.debug("TabFragment_1", e.toString());
                        // Unparseable text sets accuracy to 10000.
                        fragment.accuracy = 10000.0d;
                    }
                }
                fragment.app.setEditTextFocus(fragment.accuracyView, false);
                // The accuracy branch ends with refreshDisplay, while the other numeric branches
                // call refreshValues.
                fragment.refreshDisplay();
                return false;
        }
    }
}
