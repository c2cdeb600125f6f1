/*
 * Stores test mode, file logging or satellite latitude checkbox states in the app, chosen by kind.
 */
package app.satellite.ui;

import android.widget.CompoundButton;

import app.satellite.AppLog;
import mellalor.com.satellitedirector.data.MyApplication;

public final class TestModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final LocationSettingsDialog owner;
    public TestModeCheckListener(LocationSettingsDialog parent, final int kind) {
        this.kind = kind;
        this.owner = parent;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton checkBox, final boolean isChecked) {
        switch (kind) {
          case 0:
            // Marks the dialog so that FullscreenCancelListener broadcasts a fragment 1 refresh on
            // cancel.
            owner.cancelled = true;
            owner.app.testMode = isChecked;
            AppLog.debug("DataExchange", "TestMode  " + isChecked);
            break;
          case 1:
            MyApplication app = owner.app;
            // File logging also switches balance on or off with it and always turns screenshots
            // off. logSettings runs last, so it sees the new values.
            app.setLogToFile(isChecked);
            app.balanceEnabled = isChecked;
            app.screenshotEnabled = false;
            app.logSettings();
            break;
          default:
            owner.app.includeSatLatitude = isChecked;
            break;
        }
    }
}
