/*
 * Stores one of three LocationSettingsDialog checkbox states in the app, chosen by kind.
 */
package app.satellite.ui;

import android.widget.CompoundButton;

import app.satellite.AppLog;

public final class LogCatCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final LocationSettingsDialog owner;
    public LogCatCheckListener(LocationSettingsDialog parent, final int kind) {
        this.kind = kind;
        this.owner = parent;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton checkBox, final boolean isChecked) {
        // kind 0 is logcat output, kind 1 is street and city lookup, and any other value is the
        // adaptive filter.
        switch (kind) {
          case 0:
            owner.app.logCat = isChecked;
            AppLog.debug("DataExchange", "AndroidLogCat  " + isChecked);
            break;
          case 1:
            owner.app.streetCityLookup = isChecked;
            break;
          default:
            owner.app.adaptiveFilter = isChecked;
            break;
        }
    }
}
