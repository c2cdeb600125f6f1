/*
 * Tab fragment that shows either a satellite list with a search field or, in antenna mode,
 * latitude, longitude and street fields. onCreateView builds the views once and attaches the
 * handlers. EditorActionHandler and TouchHandler get indices 0 to 3 to pick a field, and
 * ItemClickHandler handles the list. Latitude and longitude live here and are copied to
 * MyApplication's antenna fields. StreetCityLookup and StreetCityLatLongLookup run on their own
 * threads, read online, latitude, longitude and activity, and post back. The host drives the
 * FragmentCallbacks methods. After onDestroyFragment nulls application, no other method may run,
 * because each one uses it.
 */
package app.gps;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import app.callbacks.MultiClickListener;
import app.satellite.AppLog;
import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.data.MyApplication;

public class SatelliteTabFragment extends Fragment implements FragmentCallbacks {
    /**
     * Cached network state, refreshed before each lookup and read again by the lookup runnables.
     */
    public boolean online = false;
    public ListView satelliteList;
    public EditText findSatEdit;
    /**
     * Shown as absolute values by showCoordinates.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;
    public EditText latitudeEdit;
    public EditText longitudeEdit;
    public EditText streetCityEdit;
    public View rootView;
    public FragmentActivity activity;
    public MyApplication application;
    /**
     * Row saved by ItemClickHandler in edit mode and restored by refreshSatelliteList.
     */
    public int selectedIndex = 0;

    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        AppLog.info("TabFragment_2", "onCreateView 2");
        // On a restore the view built earlier is returned as is. A new instance has no rootView yet
        // and builds it below.
        if (savedInstanceState != null && rootView != null) {
            return rootView;
        }
        activity = getActivity();
        application = (MyApplication) activity.getApplicationContext();

        // The view is not attached here; the returned rootView is added by the framework.
        rootView = inflater.inflate(R.layout.fragment_2, container, false);
        online = application.isNetworkOnline();
        findSatEdit = rootView.findViewById(R.id.editFindSat);
        findSatEdit.setText(application.searchText);
        application.setEditTextFocus(findSatEdit,false);
        // The second argument is the field index shared with TouchHandler: 0 search, 1 latitude, 2
        // longitude, 3 street.
        findSatEdit.setOnEditorActionListener(new EditorActionHandler(this,0));
        // Colors the field while typing. Non-empty text is applied as the search trimmed, and
        // clearing the field only turns it grey without resetting the application's search text.
        findSatEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    if (application.setSearchText(s.toString().trim())) {
                        findSatEdit.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
                    } else {
                        findSatEdit.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                    }
                } else {
                    findSatEdit.setBackgroundColor(getResources().getColor(R.color.colorGrijs));
                }
            }

            @Override
            public final void afterTextChanged(Editable s) {}

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        findSatEdit.setOnTouchListener(new TouchHandler(this,0));
        rootView.findViewById(R.id.buttonFindSat).setOnClickListener(new MultiClickListener(this, 3));

        satelliteList = rootView.findViewById(R.id.listView);
        // Initial adapter; refreshSatelliteList(true) replaces it with a fresh list.
        satelliteList.setAdapter(new ArrayAdapter<>(activity, R.layout.simple_choise,
                android.R.id.text1, application.getSatelliteList(true)));
        satelliteList.setOnItemClickListener(new ItemClickHandler(this));

        // Loaded before the edit fields are set up, so the later showCoordinates call displays the
        // stored antenna position.
        latitude = application.antennaLatitude;
        longitude = application.antennaLongitude;

        latitudeEdit = rootView.findViewById(R.id.editAntLatitude);
        latitudeEdit.setSingleLine();
        // Allows a sign and decimals.
        latitudeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        application.setEditTextFocus(latitudeEdit,false);
        latitudeEdit.setOnEditorActionListener(new EditorActionHandler(this,1));
        latitudeEdit.setOnTouchListener(new TouchHandler(this,1));

        longitudeEdit = rootView.findViewById(R.id.editAntLongitude);
        longitudeEdit.setSingleLine();
        longitudeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        application.setEditTextFocus(longitudeEdit,false);
        longitudeEdit.setOnEditorActionListener(new EditorActionHandler(this,2));
        longitudeEdit.setOnTouchListener(new TouchHandler(this,2));

        streetCityEdit = rootView.findViewById(R.id.editStreetCity);
        application.setEditTextFocus(streetCityEdit,false);
        streetCityEdit.setOnEditorActionListener(new EditorActionHandler(this,3));
        streetCityEdit.setOnTouchListener(new TouchHandler(this,3));

        // Runs after all views are found, because both calls touch satelliteList and the
        // coordinate fields.
        refreshSatelliteList(false);
        this.updateLayoutMode();
        return rootView;
    }

    /**
     * Offline shows "no internet" in red; online with lookup disabled leaves the field unchanged.
     */
    public final void refreshStreetCity() {
        online = application.isNetworkOnline();
        if (online && application.streetCityLookup) {
            Thread thread = new Thread(new StreetCityLookup(this));
            thread.start();
        } else if (!online) {
            streetCityEdit.setText(R.string.txt_no_internet);
            streetCityEdit.setBackgroundColor(Color.RED);
        }
    }

    public final void updateLayoutMode() {
        if (findSatEdit.getText().length() > 0) {
            // Unlike the text watcher, the text is applied without trimming.
            if (application.setSearchText(findSatEdit.getText().toString())) {
                findSatEdit.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
            } else {
                findSatEdit.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
            }
        } else {
            application.setSearchText("");
            findSatEdit.setBackgroundColor(getResources().getColor(R.color.colorGrijs));
        }
        // Antenna mode shows the coordinate rows and hides the satellite search. The street row
        // appears only with streetCityLookup, and that starts a reverse lookup.
        if (application.antennaSelected) {
            rootView.findViewById(R.id.RowSatSearch).setVisibility(View.GONE);
            rootView.findViewById(R.id.RowAntLatitude).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.RowAntLongitude).setVisibility(View.VISIBLE);
            if (application.streetCityLookup) {
                rootView.findViewById(R.id.RowAntStreetCity).setVisibility(View.VISIBLE);
                online = application.isNetworkOnline();
                if (online) {
                    Thread thread = new Thread(new StreetCityLookup(this));
                    thread.start();
                } else {
                    streetCityEdit.setText(R.string.txt_no_internet);
                    streetCityEdit.setBackgroundColor(Color.RED);
                }
            } else {
                rootView.findViewById(R.id.RowAntStreetCity).setVisibility(View.GONE);
            }
            satelliteList.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.RowAntLatitude).setVisibility(View.GONE);
            rootView.findViewById(R.id.RowAntLongitude).setVisibility(View.GONE);
            rootView.findViewById(R.id.RowAntStreetCity).setVisibility(View.GONE);
            rootView.findViewById(R.id.RowSatSearch).setVisibility(View.VISIBLE);
            satelliteList.setVisibility(View.VISIBLE);
        }
        showCoordinates();
    }

    public final void refreshSatelliteList(boolean updateAdapter) {
        // Clears old checks before the choice mode changes, so checks from the previous mode do
        // not carry over.
        satelliteList.clearChoices();
        Integer[] positions;
        int index;
        // Multi satellite mode requested
        if (application.multiSatMode) {
            satelliteList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            satelliteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        if (updateAdapter) {
            satelliteList.setAdapter(new ArrayAdapter<>(activity, R.layout.simple_choise,
                    android.R.id.text1, application.getSatelliteList(true)));
        }
        if (application.multiSatMode) {
            // All stored indices are checked, and the selection moves to each in turn, ending on
            // the last one.
            positions = application.getCheckedIndices();
            if (positions.length > 0) {
                for (Integer position : positions) {
                    satelliteList.setItemChecked(position, true);
                    satelliteList.setSelection(position);
                }
            }
        } else {
            if (!application.editMode) {
                if (application.isSatelliteSelected()) {
                    index = application.getSelectedSatelliteIndex();
                    satelliteList.setItemChecked(index, true);
                    // The list scrolls to one row above the checked row, so index 4 scrolls to 3,
                    // while 0 and 1 stay.
                    index = index > 1 ? index - 1 : index;
                    satelliteList.setSelection(index);
                } else {
                    synchronized ("No satellite selected.") {
                        index = application.getClosestSatelliteIndex();
                    }
                    satelliteList.setSelection(index);
                }
            } else {
                // In edit mode the row saved by ItemClickHandler is restored.
                satelliteList.setSelection(selectedIndex);
            }
        }
        this.showCoordinates();
        satelliteList.invalidate();
    }

    public final void showCoordinates() {
        // The sign is dropped and a dot decimal is forced, so -33.5 is shown as "33.500000".
        latitudeEdit.setText(String.format(Locale.ENGLISH, "%.6f",Math.abs(latitude)));
        longitudeEdit.setText(String.format(Locale.ENGLISH, "%.6f",Math.abs(longitude)));
    }

    @Override
    public final void onResumeFragment() {
        AppLog.info("TabFragment_2", "onResumeFragment 2");
        online = application.isNetworkOnline();
        // The adapter is always rebuilt on resume, then a reverse lookup starts if it can.
        refreshSatelliteList(true);
        if (online && application.streetCityLookup) {
            Thread thread = new Thread(new StreetCityLookup(this));
            thread.start();
        } else if (!online) {
            streetCityEdit.setText(R.string.txt_no_internet);
            streetCityEdit.setBackgroundColor(Color.RED);
        }
    }

    @Override
    public final void onPauseFragment() {
        AppLog.info("TabFragment_2", "onPauseFragment 2");
    }

    @Override
    public final void onUpdateFragment() {
        AppLog.info("TabFragment_2", "onUpdateFragment 2");
        // The adapter is rebuilt only when the application asks for it.
        this.refreshSatelliteList(application.needsRefresh);
        updateLayoutMode();
        rootView.findViewById(R.id.SatellitesTab).invalidate();
    }

    @Override
    public final void onDestroyFragment() {
        AppLog.info("TabFragment_2", "onDestroyFragment 2");
        // Nulled so the fragment keeps no reference to them; every method that uses them must not
        // run afterwards.
        application = null;
        activity = null;
    }
}
