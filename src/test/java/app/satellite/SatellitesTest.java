/*
 * Robolectric tests start the app, open the Satellites page through its menu item, and work its
 * list view, settings dialogs, editor and list-file dialog. Dialogs are reached through
 * ShadowDialog.getLatestDialog, so each step opens the dialog it then uses. Assertions read the
 * application object's parallel lists and selectedSatellites. Changing the range or loading or
 * deleting a file makes the activity reload the list behind a splash dialog, and waitForReload
 * waits for that to finish.
 */
package app.satellite;

import static app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.gps.SatelliteTabFragment;
import app.satellite.ui.PreselectedSatsDialog;
import app.satellite.ui.SatelliteSettingsDialog;
import app.satellite.ui.SettingsDialog;
import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.data.MyApplication;

/** J13-J18: the Satellites page, its settings, the editor and the list files. */
@RunWith(RobolectricTestRunner.class)
public class SatellitesTest {

    /**
     * Opens the page at pager index 1 and returns its fragment once the activity reports that page
     * as current.
     */
    private static SatelliteTabFragment page(FullscreenActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_satellites);
        waitFor(() -> activity.currentPage == 1, 5000);
        return (SatelliteTabFragment) activity.pagerAdapter.fragments.get(1);
    }

    /**
     * Clicks a row as a user would: the adapter creates the row's view, which is passed with the
     * row as both position and id; idle then runs the resulting main-thread work.
     */
    private static void tap(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /**
     * The adapter items are the row labels as strings.
     */
    private static String row(ListView list, int row) {
        return (String) list.getAdapter().getItem(row);
    }

    /** Waits for the list reload the activity runs after a "load" broadcast. */
    private static void waitForReload(FullscreenActivity activity) {
        waitFor(() -> activity.splashDialog != null, 5000);
        waitFor(() -> activity.splashDialog == null, 20000);
    }

    /**
     * The built-in list has twelve rows, from 42.00E down to 30.00W. With alpha masked off by
     * 0xFFFFFF, a row's text colour must differ from the page background. A tap on a row must make
     * that satellite the target and mark the row checked.
     */
    @Test
    public void theListShowsTheBuiltInSatellitesAndATapSelectsOne() {
        FullscreenActivity activity = startApp();
        SatelliteTabFragment page = page(activity);
        ListView list = page.satelliteList;
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("42.00E Turksat 3A/4A", row(list, 0));
        assertEquals("30.00W Hispasat 30W-5/30W-6", row(list, 11));
        int background = ((android.graphics.drawable.ColorDrawable) activity.rootView.getBackground()).getColor();
        assertNotEquals("rows readable", background & 0xFFFFFF,
                ((android.widget.TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor() & 0xFFFFFF);
        int astra = Arrays.asList(app().satelliteNames.toArray()).indexOf("19.20E Astra 1KR/1L/1M/1N");
        tap(list, astra);
        assertTrue(app().isSatelliteSelected());
        assertEquals(astra, app().getSelectedSatelliteIndex());
        // The label's 19.20E must be stored as the float 19.2.
        assertEquals(19.2f, app().getSatelliteLongitude(astra), 1e-6);
        assertTrue(list.isItemChecked(astra));
    }

    /**
     * In preselect mode with a limit of two, a third tap is refused and a tap on a checked row
     * unchecks it. A west-to-east sort then moves row 0 to row 11, and its preselection must move
     * with it.
     */
    @Test
    public void preselectModeChecksUpToTheSetNumber() {
        FullscreenActivity activity = startApp();
        SatelliteTabFragment page = page(activity);
        app().multiSatMode = true;
        app().preselectLimit = 2;
        page.refreshSatelliteList(true);
        ListView list = page.satelliteList;
        tap(list, 1);
        tap(list, 3);
        tap(list, 5);
        // Row 5 would exceed the limit of two, so only rows 1 and 3 are kept.
        assertEquals(new ArrayList<>(Arrays.asList(1, 3)), new ArrayList<>(app().selectedSatellites));
        assertFalse(list.isItemChecked(5));
        tap(list, 1);
        assertEquals(Arrays.asList(3), new ArrayList<>(app().selectedSatellites));
        // The first row sorts last from West to East and stays preselected.
        tap(list, 0);
        // The constructor shows the dialog, which getLatestDialog then returns.
        new SatelliteSettingsDialog(activity, activity);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((Spinner) settings.findViewById(R.id.sortSatsSpinner)).setSelection(1);
        idle();
        settings.cancel();
        idle();
        assertEquals("42.00E Turksat 3A/4A", row(list, 11));
        assertTrue(app().selectedSatellites.contains(11));
        assertTrue(list.isItemChecked(11));
    }

    /**
     * From an observer at 5.0E, the nearest entry is 4.80E, 0.2 degrees away.
     */
    @Test
    public void theNearestSatelliteIsFoundFromTheObserverLongitude() {
        FullscreenActivity activity = startApp();
        app().setLocation(52.0, 5.0, 0.0, 0.0);
        int nearest = app().getClosestSatelliteIndex();
        assertEquals("4.80E Astra 4A", app().satelliteNames.get(nearest));
    }

    /**
     * Five presses over the four matching names come back to the first match on the fifth, and
     * letter case is ignored. Text with a match turns the field dark green; text with none turns
     * it dark red.
     */
    @Test
    public void searchFindsTheNextMatchIgnoringCaseAndWraps() {
        FullscreenActivity activity = startApp();
        SatelliteTabFragment page = page(activity);
        page.findSatEdit.setText("astra");
        assertEquals(activity.getResources().getColor(android.R.color.holo_green_dark),
                ((android.graphics.drawable.ColorDrawable) page.findSatEdit.getBackground()).getColor());
        ArrayList<String> found = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            page.rootView.findViewById(R.id.buttonFindSat).performClick();
            found.add(app().satelliteNames.get(app().searchIndex));
        }
        // Typing found the first match already; each press goes to the next one and wraps.
        assertEquals(Arrays.asList("23.50E Astra 3B/3C", "19.20E Astra 1KR/1L/1M/1N", "4.80E Astra 4A",
                "28.20E Astra 2E/2F/2G", "23.50E Astra 3B/3C"), found);
        page.findSatEdit.setText("zzz");
        assertEquals(activity.getResources().getColor(android.R.color.holo_red_dark),
                ((android.graphics.drawable.ColorDrawable) page.findSatEdit.getBackground()).getColor());
    }

    /**
     * Sort mode 2 puts 19.20E first, and the preselect radio button turns multiSatMode on. Spinner
     * position 3 gives a limit of five, and the latitude box adds a latitude suffix to each row.
     * The reduced range of -10 to 10 keeps the five satellites within ten degrees of 0. Closing
     * the dialog is followed by a reload, and the reduced flag is stored under Reducd.
     */
    @Test
    public void satelliteSettingsSortAndFilterTheList() {
        FullscreenActivity activity = startApp();
        SatelliteTabFragment page = page(activity);
        new SatelliteSettingsDialog(activity, activity);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((Spinner) settings.findViewById(R.id.sortSatsSpinner)).setSelection(2);
        idle();
        assertEquals(2, app().sortMode);
        assertEquals("19.20E Astra 1KR/1L/1M/1N", app().satelliteNames.get(0));
        settings.findViewById(R.id.radioPreselectSats).performClick();
        assertTrue(app().multiSatMode);
        ((Spinner) settings.findViewById(R.id.numberSatsDisplayedSpinner)).setSelection(3);
        idle();
        assertEquals(5, app().preselectLimit);
        settings.findViewById(R.id.checkBoxDisplaySatLat).performClick();
        settings.findViewById(R.id.checkBoxReducedList).performClick();
        EditText begin = settings.findViewById(R.id.editBeginList);
        begin.setText("-10");
        begin.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        EditText end = settings.findViewById(R.id.editEndList);
        end.setText("10");
        end.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        settings.cancel();
        // The remaining rows keep the sort mode 2 order, not longitude order.
        waitForReload(activity);
        assertEquals(Arrays.asList("4.80E Astra 4A", "5.00W Eutelsat 5 West B", "7.00E Eutelsat 7B/7C",
                "9.00E Eutelsat 9B", "0.80W Thor 5/6/7"), app().satelliteNames);
        assertEquals("4.80E Astra 4A [0N]", row(page.satelliteList, 0));
        assertTrue(app().getSharedPreferences("SatDirPrefsFile", 0).getBoolean("Reducd", false));
    }

    /**
     * With editMode on, a tap on a row opens the editor for that satellite. Update renames row 11,
     * new adds a second entry, and delete asks for confirmation before removing that entry.
     */
    @Test
    public void addEditAndDeleteASatellite() {
        FullscreenActivity activity = startApp();
        SatelliteTabFragment page = page(activity);
        app().editMode = true;
        tap(page.satelliteList, 11);
        Dialog editor = ShadowDialog.getLatestDialog();
        EditText name = editor.findViewById(R.id.editSatName);
        assertEquals("Hispasat 30W-5/30W-6", name.getText().toString());
        name.setText("Hispasat 30W-6");
        editor.findViewById(R.id.buttonUpdateSat).performClick();
        waitFor(() -> page.satelliteList.getAdapter().getItem(11).equals("30.00W Hispasat 30W-6"), 5000);

        tap(page.satelliteList, 11);
        editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.editSatName)).setText("New West");
        ((EditText) editor.findViewById(R.id.editSatLongitude)).setText("15.5");
        // The editor was opened on a western entry, and the typed 15.5 becomes -15.5, labelled
        // 15.50W, in row 11.
        editor.findViewById(R.id.buttonNewSat).performClick();
        assertEquals(13, app().satelliteNames.size());
        // The checked flags must grow along with the names so the parallel lists stay the same
        // length.
        assertEquals(app().satelliteNames.size(), app().satelliteChecked.size());
        assertEquals("15.50W New West", app().satelliteNames.get(11));
        assertEquals(-15.5f, app().satelliteLongitudes.get(11), 1e-6);

        waitFor(() -> page.satelliteList.getAdapter().getCount() == 13, 5000);
        tap(page.satelliteList, 11);
        editor = ShadowDialog.getLatestDialog();
        // Row 12 is made the target before row 11 is deleted, so the check below proves the index
        // moved from 12 to 11 while the satellite stayed the same.
        app().setSatelliteChecked(12, true);
        String target = app().satelliteNames.get(12);
        editor.findViewById(R.id.buttonDeleteSat).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(12, app().satelliteNames.size());
        assertFalse(app().satelliteNames.contains("15.50W New West"));
        assertEquals("the target stays the same satellite", target, app().satelliteNames.get(app().getSelectedSatelliteIndex()));
    }

    /**
     * Rows 2 and 4 are preselected by setting both selectedSatellites and satelliteChecked. After
     * a file name is chosen, saving only the preselected entries writes two of them, as the toast
     * count [2] shows. Loading that file gives just those two names; deleting it removes the file
     * and reloads the twelve built-in rows.
     */
    @Test
    public void aSavedListFileLoadsBackAndCanBeDeleted() throws Exception {
        FullscreenActivity activity = startApp();
        page(activity);
        app().selectedSatellites.add(2);
        app().selectedSatellites.add(4);
        app().satelliteChecked.set(2, true);
        app().satelliteChecked.set(4, true);
        String third = app().satelliteNames.get(2), fifth = app().satelliteNames.get(4);

        new SettingsDialog(activity, activity);
        Dialog lists = ShadowDialog.getLatestDialog();
        lists.findViewById(R.id.buttonFileName).performClick();
        idle();
        // The chooser: type the file name and confirm.
        android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText typed = findEdit(chooser.getWindow().getDecorView());
        typed.setText("mine.xml");
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("mine.xml", ((android.widget.Button) lists.findViewById(R.id.buttonFileName)).getText().toString());

        lists.findViewById(R.id.buttonSaveList).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.buttonPreselected).performClick();
        File file = new File(activity.getExternalFilesDir(null), "mine.xml");
        waitFor(() -> "Satellite list saved [2]\nmine.xml".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("<director_list>"));
        // The save runs on a thread of an anonymous class inside SettingsDialog; loading waits
        // until that thread has ended.
        waitForNoThreadIn(Class.forName(SettingsDialog.class.getName() + "$1"));

        lists.findViewById(R.id.buttonLoadList).performClick();
        waitForReload(activity);
        assertEquals(Arrays.asList(third, fifth), app().satelliteNames);
        assertEquals("mine.xml", app().fileName);

        new SettingsDialog(activity, activity);
        lists = ShadowDialog.getLatestDialog();
        lists.findViewById(R.id.buttonDeleteList).performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        waitForReload(activity);
        assertEquals(12, app().satelliteNames.size());

        // A name in a folder that is not there cannot be written, and the toast says so.
        lists.findViewById(R.id.buttonFileName).performClick();
        idle();
        chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(chooser.getWindow().getDecorView()).setText("none/mine.xml");
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        lists.findViewById(R.id.buttonSaveList).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Saving the satellite list failed"), 10000);
    }

    /**
     * Checking rows 2 and 6 gives a preset dialog of two rows. Tapping its second row sets
     * multiSatSelected and preset index 1, and selectedPresetIndex must then hold the list index
     * stored at position 1 of selectedArray.
     */
    @Test
    public void choosingAPreselectedSatelliteMakesItTheTarget() {
        FullscreenActivity activity = startApp();
        page(activity);
        MyApplication app = app();
        app.multiSatMode = true;
        app.setSatelliteChecked(2, true);
        app.setSatelliteChecked(6, true);
        new PreselectedSatsDialog(activity);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listPreSelectSats);
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 1);
        assertTrue(app.multiSatSelected);
        assertEquals(1, app.getSelectedPresetIndex());
        assertEquals(app.selectedArray[1].intValue(), app.selectedPresetIndex);
    }

    /**
     * Depth-first search of a view tree for the first EditText, used to reach the chooser's text
     * field; returns null when the tree has none.
     */
    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
