/*
 * Gives focus to one of SatelliteTabFragment's edit fields when it is touched, using the same
 * index mapping as EditorActionHandler.
 */
package app.gps;

import android.view.MotionEvent;
import android.view.View;

public final class TouchHandler implements View.OnTouchListener {

    public final int index;
    public final SatelliteTabFragment owner;

    public TouchHandler(SatelliteTabFragment owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the field still handles it. Any index
        // other than 0 to 2 selects the street field.
        switch (index) {
            case 0:
                owner.application.setEditTextFocus(owner.findSatEdit,true);
                return false;
            case 2:
                owner.application.setEditTextFocus(owner.longitudeEdit,true);
                return false;
            case 1:
                owner.application.setEditTextFocus(owner.latitudeEdit,true);
                return false;
            default:
                owner.application.setEditTextFocus(owner.streetCityEdit,true);
                return false;
        }
    }
}
