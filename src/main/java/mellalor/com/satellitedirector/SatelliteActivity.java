/*
 * Shows the satellite names held by the shared MyApplication object as a checkable list, with a
 * search field, a fixed-position checkbox and an azimuth field. It opens help, options and restart
 * dialogs from the options menu or from a context menu on the preferred-satellites button.
 * onCreate wires each view to a listener class that receives this activity, then refreshList
 * checks rows from app state. With presets on, several rows are checked in multiple-choice mode;
 * otherwise the one selected satellite is checked in single-choice mode. The package-visible
 * fields let those listener classes reach the widgets, and onRestart and onResume call refreshList
 * again.
 */
package mellalor.com.satellitedirector;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

public class SatelliteActivity extends ListActivity
{
    // Lists the satellites and holds their display options

    MyApplication app;
    private Dialog optionsDialog = null;
    Dialog restartDialog = null;
    EditText beginListEdit, endListEdit, findSatEdit, satPosEdit;
    ListView satelliteList;

    private CheckBox fixedPosCheckBox, otherListCheckBox, satListCheckBox, preSelectCheckBox;
    private Spinner numberSpinner, sortSpinner;
    private Button findButton;

    /**
     * Spinner position p stands for a preset count of p + 2, so position 0 is 2 satellites and
     * position 7 is 9.
     */
    private String[] numberChoices = {"2", "3", "4", "5", "6", "7", "8", "9"};

    final void showSatPos()
    {
        // The azimuth is cut to two decimals by scaling, truncating to int and dividing, which
        // rounds toward zero: 12.3456 becomes 1234.56, then 1234, then 12.34, and -5.678 becomes
        // -5.67.
        if (app.isFixedList())
            satPosEdit.setText(String.valueOf(((int)(app.getFixedAzimuth() * 100)) / 100d));
        else
            satPosEdit.setText(String.valueOf(((int)(app.getSatAzimuth(app.getSatIndex()) * 100)) / 100d));
    }

    /**
     * Checked state is cleared first, so rows checked before the call do not stay checked after a
     * mode change.
     */
    final void refreshList(boolean reset)
    {
        // Reload and set up the satellite checklist

        satelliteList.clearChoices();
        // Presets allow several rows to be checked at once; without them only one row may be
        // checked.
        if (!app.isUsePresets())
            satelliteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        else
            satelliteList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A new adapter is built only on reset, so a re-sorted name list from the app is shown;
        // otherwise the current adapter and its row order are kept.
        if (reset)
            satelliteList.setAdapter(new ArrayAdapter<String>(this,
                    R.layout.simple_choise, android.R.id.text1, app.getSatNames(true)));
        if (app.isUsePresets())
        {
            // Each preset index is checked and scrolled to in turn, so the list ends up scrolled
            // to the last index in the array.
            Integer[] integers = app.getSelectedIndices();
            if (integers.length > 0)
                for (int index = 0; index < integers.length; index++)
                {
                    satelliteList.setItemChecked(integers[index], true);
                    satelliteList.setSelection(integers[index]);
                }
            // In preset mode the azimuth field is refreshed from the fixed position or the current
            // satellite index, whichever showSatPos picks.
            showSatPos();
        }
        else
        {
            // With no satellite selected, nothing is checked and the list is only scrolled to the
            // index the app reports as nearest.
            if (app.isSatSelected())
            {
                int satIndex = app.getSatIndex();

                satelliteList.setItemChecked(satIndex, true);
                // Scrolling to one row above the checked one keeps the row above in view: index 5
                // scrolls to 4, while indices 0 and 1 are used as they are.
                if (satIndex > 1)
                    satIndex--;
                satelliteList.setSelection(satIndex);
                showSatPos();
            }
            else
                satelliteList.setSelection(app.getNearestSatIndex());
        }
    }

    /**
     * Builds a cancelable restart dialog on the given activity and stores it in that activity's
     * restartDialog field, so its click listener can reach it.
     */
    static void showRestartDialog(SatelliteActivity activity)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        activity.restartDialog = new Dialog(activity, R.style.NoTitleBar);
        activity.restartDialog.setContentView(R.layout.restart);
        activity.restartDialog.setCancelable(true);
        // The dialog takes 80 percent of each display dimension; on a 1080 by 1920 display that is
        // 864 by 1536.
        activity.restartDialog.getWindow()
                .setLayout((int)(display.getWidth() * 0.8), (int)(display.getHeight() * 0.8));
        ((Button)activity.restartDialog.findViewById(R.id.ButtonRestart)).setOnClickListener(new RestartClickListener(activity));
        activity.restartDialog.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        super.onContextItemSelected(item);
        // The context menu is inflated from the same menu resource as the options menu, so its
        // items are handled by the same switch.
        return onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The application object holds the satellite data and settings that every method here
        // reads.
        app = (MyApplication)getApplicationContext();
        app.applyLocale();
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.satellites_tab);

        findSatEdit = (EditText)findViewById(R.id.editFindSat);
        findSatEdit.setText(app.getSearchText());
        app.setTextInputEnabled(findSatEdit, false);
        findSatEdit.setOnEditorActionListener(new FindEditorActionListener(this));
        findSatEdit.setOnTouchListener(new FindEditTouchListener(this));
        findButton = (Button)findViewById(R.id.buttonFindSat);
        findButton.setOnClickListener(new FindClickListener(this));
        fixedPosCheckBox = (CheckBox)findViewById(R.id.checkBoxFixedSatPos);
        fixedPosCheckBox.setChecked(app.isFixedList());
        fixedPosCheckBox.setOnCheckedChangeListener(new FixedPosCheckListener(this));
        satPosEdit = (EditText)findViewById(R.id.editSatPos);
        satPosEdit.setSingleLine();
        satPosEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        showSatPos();
        satPosEdit.setEnabled(app.isFixedList());
        // The azimuth text is black when the fixed position is editable and white when the field
        // is disabled.
        satPosEdit.setTextColor((app.isFixedList())?Color.BLACK:Color.WHITE);
        app.setTextInputEnabled(satPosEdit, false);
        satPosEdit.setOnEditorActionListener(new SatPosEditorActionListener(this));
        satPosEdit.setOnTouchListener(new SatPosEditTouchListener(this));

        setListAdapter(new ArrayAdapter<String>(this,
                R.layout.simple_choise, android.R.id.text1, app.getSatNames(true)));
        satelliteList = getListView();
        satelliteList.setOnItemClickListener(new SatelliteItemClickListener(this));

        // Passing false keeps the adapter just set, since it was built from the same name list.
        refreshList(false);

        // A long press on the preferred-satellites button opens the settings menu as a context
        // menu.
        registerForContextMenu(findViewById(R.id.buttonPrefSats));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater menuInflater = getMenuInflater();
        menu.setHeaderTitle(R.string.txt_settings);
        menuInflater.inflate(R.menu.menu_all, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_all, menu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        // The lock is an interned string literal, so any other block that synchronizes on the same
        // literal waits for this cleanup.
        synchronized ("SatAct")
        {
            super.onDestroy();
            app.clearSatellites();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Display display = getWindowManager().getDefaultDisplay();

        switch (item.getItemId())
        {
            case R.id.menu_help:
                optionsDialog = new Dialog(this, R.style.NoTitleBar);
                optionsDialog.setContentView(R.layout.help_sat);
                optionsDialog.setCancelable(true);
                // The help dialog is sized to the full display.
                optionsDialog.getWindow().setLayout(display.getWidth(), display.getHeight());
                optionsDialog.show();
                break;
            case R.id.select_options:
                // The options dialog and all its widgets are built anew each time this item is
                // chosen, and the fields are pointed at the new widgets.
                optionsDialog = new Dialog(this, R.style.NoTitleBar);
                optionsDialog.setContentView(R.layout.satellite_options);
                optionsDialog.setCancelable(true);
                optionsDialog.getWindow().setLayout(display.getWidth(), display.getHeight());
                optionsDialog.setOnCancelListener(new OptionsCancelListener(this));

                satListCheckBox = (CheckBox)optionsDialog.findViewById(R.id.checkBoxSatList);
                beginListEdit = (EditText)optionsDialog.findViewById(R.id.editBeginList);
                endListEdit = (EditText)optionsDialog.findViewById(R.id.editEndList);
                beginListEdit.setSingleLine();
                endListEdit.setSingleLine();
                beginListEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                endListEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                app.setTextInputEnabled(beginListEdit, false);
                app.setTextInputEnabled(endListEdit, false);

                beginListEdit.setText(String.valueOf(app.getListBegin()));
                endListEdit.setText(String.valueOf(app.getListEnd()));
                satListCheckBox.setChecked(app.isRangeFilter());
                // The begin and end edits are enabled, and drawn in black, only while the range
                // filter is on.
                beginListEdit.setEnabled(app.isRangeFilter());
                endListEdit.setEnabled(app.isRangeFilter());
                beginListEdit.setTextColor((app.isRangeFilter())?Color.BLACK:Color.WHITE);
                endListEdit.setTextColor((!app.isRangeFilter())?Color.WHITE:Color.BLACK);
                satListCheckBox.setOnCheckedChangeListener(new SatListCheckListener(this));
                beginListEdit.setOnEditorActionListener(new BeginListEditorActionListener(this));
                beginListEdit.setOnTouchListener(new BeginListEditTouchListener(this));
                endListEdit.setOnEditorActionListener(new EndListEditorActionListener(this));
                endListEdit.setOnTouchListener(new EndListEditTouchListener(this));
                app.setTextInputEnabled(beginListEdit, false);
                app.setTextInputEnabled(endListEdit, false);

                // The four labels are east to west, west to east, alphabetical and reverse
                // alphabetical, and their spinner position is the app's sort mode.
                String[] sortNames = {getString(R.string.txt_east) + " - " + getString(R.string.txt_west),
                        getString(R.string.txt_west) + " - " + getString(R.string.txt_east), "A B C", "Z Y X"};
                sortSpinner = (Spinner)optionsDialog.findViewById(R.id.sortSatsSpinner);
                ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        sortNames);
                sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sortSpinner.setAdapter(sortAdapter);
                sortSpinner.setSelection(Math.max(0, Math.min(4, app.getSortMode())));
                sortSpinner.setOnItemSelectedListener(new SortSpinnerSelectedListener(this));

                otherListCheckBox = (CheckBox)optionsDialog.findViewById(R.id.checkBoxOtherList);
                otherListCheckBox.setChecked(app.isCompact());
                otherListCheckBox.setOnCheckedChangeListener(new OtherListCheckListener(this));

                preSelectCheckBox = (CheckBox)optionsDialog.findViewById(R.id.checkBoxPreSelectSats);
                preSelectCheckBox.setChecked(app.isUsePresets());
                preSelectCheckBox.setOnCheckedChangeListener(new PreSelectCheckListener(this));

                numberSpinner = (Spinner)optionsDialog.findViewById(R.id.numberSatsDisplayedSpinner);
                ArrayAdapter<String> numberAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        numberChoices);
                numberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                numberSpinner.setAdapter(numberAdapter);
                // Negative positions are raised to 0: a preset count of 3 selects position 1,
                // which shows "3".
                numberSpinner.setSelection(Math.max(0, Math.min(numberChoices.length, app.getPresetCount() - 2)));
                numberSpinner.setOnItemSelectedListener(new NumberSpinnerSelectedListener(this));
                optionsDialog.show();
                break;
            case R.id.Youtube1:
                try
                {
                    // This first asks the YouTube app to open the channel. If that app is not
                    // installed, the catch opens the same link with any app that can view it.
                    startActivity(new Intent(Intent.ACTION_VIEW).setPackage("com.google.android.youtube").setData(Uri.parse(MyApplication.getChannelUrl())));
                }
                catch (ActivityNotFoundException ex)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(MyApplication.getChannelUrl())));
                }
        }
        // Every item id, including unknown ones, is reported as handled.
        return true;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // The adapter is rebuilt only when the app reports a sort change; otherwise only the
        // checks and scroll position are redone.
        refreshList(app.isSortChanged());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshList(app.isSortChanged());
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stopping runs the same cleanup as onDestroy, finishes the activity and ends the whole
        // process, so the next launch rebuilds all app state.
        onDestroy();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
