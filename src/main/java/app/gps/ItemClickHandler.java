/*
 * Reacts to clicks in SatelliteTabFragment's satellite list. Outside multi mode, edit mode opens
 * an edit dialog for the row, and otherwise the row's checked state goes to the application. In
 * multi mode, a new check beyond preselectLimit is reverted. Every click ends by redrawing the
 * coordinate fields.
 */
package app.gps;

import android.view.View;
import android.widget.AdapterView;

import app.satellite.ui.EditSatelliteDialog;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {

    public final SatelliteTabFragment owner;

    public ItemClickHandler(SatelliteTabFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v,
                                  int position, long id) {
        if (!owner.application.multiSatMode) {
            if (owner.application.editMode) {
                new EditSatelliteDialog(owner.activity, position);
                // Saved for refreshSatelliteList in edit mode. Rows above 2 are shifted back by
                // two, so position 5 stores 3, while positions 0 to 2 are stored as they are.
                owner.selectedIndex = position > 2 ? position - 2 : position;
            } else {
                owner.application.setSatelliteChecked(position, owner.satelliteList.isItemChecked(position));
            }
        } else {
            if (owner.satelliteList.isItemChecked(position)) {
                // In multi mode no more satellites can be checked than preselectLimit; the extra check
                // is undone instead.
                if (owner.application.selectedSatellites.size() >= owner.application.preselectLimit) {
                    owner.satelliteList.setItemChecked(position, false);
                } else {
                    owner.application.setSatelliteChecked(position, owner.satelliteList.isItemChecked(position));
                }
            } else {
                // Unchecking is always passed through, whatever the count.
                owner.application.setSatelliteChecked(position, owner.satelliteList.isItemChecked(position));
            }
        }
        // Runs after every path, including a reverted check.
        owner.showCoordinates();
    }
}
