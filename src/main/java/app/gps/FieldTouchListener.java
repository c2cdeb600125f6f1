/*
 * Gives keyboard focus to one GPS edit field when a touch reaches the view this listener is
 * attached to. The field is picked by the index fixed at construction: 0 is street and city, 1
 * declination, 2 latitude, 3 longitude, 4 altitude and any other value accuracy.
 */
package app.gps;

import android.view.MotionEvent;
import android.view.View;

public final class FieldTouchListener implements View.OnTouchListener {

    public final int fieldIndex;

    public final GpsFragment fragment;

    public FieldTouchListener(GpsFragment fragment, int fieldIndex) {
        this.fieldIndex = fieldIndex;
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (this.fieldIndex) {
            case 0:
                fragment.app.setEditTextFocus(fragment.streetCityView, true);
                // Returning false leaves the touch unconsumed, so the touched view still handles
                // it itself.
                return false;
            case 1:
                // Declination takes focus only in testMode; otherwise this branch does nothing.
                if (fragment.app.testMode) {
                    fragment.app.setEditTextFocus(fragment.declinationView, true);
                }
                return false;
            case 2:
                fragment.app.setEditTextFocus(fragment.latitudeView, true);
                return false;
            case 3:
                fragment.app.setEditTextFocus(fragment.longitudeView, true);
                return false;
            case 4:
                fragment.app.setEditTextFocus(fragment.altitudeView, true);
                return false;
            default:
                fragment.app.setEditTextFocus(fragment.accuracyView, true);
                return false;
        }
    }
}
