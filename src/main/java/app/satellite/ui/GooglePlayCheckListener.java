/*
 * Enables the fused location option only when Google Play services report success for the required
 * version. Otherwise it logs the status and shows the library's resolution dialog. The result goes
 * into app.fuseLocation, which FullscreenCancelListener compares on cancel.
 */
package app.satellite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CompoundButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import app.satellite.AppLog;
import mellalor.com.satellitedirector.data.MyApplication;

public final class GooglePlayCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Activity activity;
    public final LocationSettingsDialog owner;
    public GooglePlayCheckListener(LocationSettingsDialog parent, Activity activity) {
        this.activity = activity;
        this.owner = parent;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton checkBox, final boolean isChecked) {
        MyApplication app = owner.app;
        boolean enabled = false;
        // Unchecking always stores false; checking stores true only when the services report
        // success.
        if (isChecked) {
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            // The check is made against the client library's own required version code.
            int status = availability.isGooglePlayServicesAvailable(activity, versionCode);
            if (status == ConnectionResult.SUCCESS) {
                AppLog.info("DataExchange", "checkGooglePlayServicesAvail: " + GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
                enabled = true;
            } else {
                AppLog.error("DataExchange", "checkGooglePlayServicesAvail: " + status);
                try {
                    // let the user resolve the problem
                    Dialog errorDialog = availability.getErrorDialog(activity, status, 10, null);
                    errorDialog.show();
                } catch (Exception e) {
                    AppLog.error("DataExchange", "checkGooglePlayServicesAvail: " + e);
                }
            }
        }
        // The checkbox itself stays checked after a failure. Only the stored flag is false.
        app.fuseLocation = enabled;
    }

}
