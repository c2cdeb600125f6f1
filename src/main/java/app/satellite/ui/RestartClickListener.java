/*
 * Stores the Linux receiver checkbox state and then constructs a NoCompassDialog with the restart
 * layout.
 */
package app.satellite.ui;

import android.app.Activity;
import android.view.View;

import mellalor.com.satellitedirector.R;

public final class RestartClickListener implements View.OnClickListener {
    public final Activity activity;
    public final DirectorSettingsDialog owner;
    public RestartClickListener(DirectorSettingsDialog parent, Activity activity) {
        this.activity = activity;
        this.owner = parent;
    }

    @Override
    public final void onClick(View v) {
        // The setting is copied before the restart dialog is created, so it is already set when
        // that dialog appears.
        owner.app.linuxReceiver = owner.linuxReceiverCheck.isChecked();
        new NoCompassDialog(activity, R.layout.restart);

    }
}
