/*
 * Receives GnssStatus events and writes satellite progress into GpsFragment's status text. It
 * shares gpsStartTime, lastStatusTime, satelliteCount, satelliteSignals and hasFix with the
 * fragment and with GpsStatusListener. While no fix exists, each status update shows the satellite
 * count, the seconds since start and the Cn0 of each satellite. When autoGps is off, every
 * callback only shows the prompt for manual input.
 */
package app.gps;

import android.graphics.Color;
import android.location.GnssStatus;

import mellalor.com.satellitedirector.R;

public final class GnssStatusCallback extends GnssStatus.Callback {

    public final GpsFragment fragment;

    public GnssStatusCallback(GpsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSatelliteStatusChanged(GnssStatus status) {
        // Without auto GPS only ask for manual input.
        if (!fragment.app.autoGps) {
            fragment.dateTimeView.setText(R.string.txt_input_gps_data);
            return;
        }
        // Seeds the start time if no onStarted came first; onStarted always resets it.
        if (fragment.gpsStartTime == 0) {
            fragment.gpsStartTime = System.currentTimeMillis();
        }
        fragment.lastStatusTime = System.currentTimeMillis();
        fragment.satelliteCount = status.getSatelliteCount();
        // The signal list is rebuilt on every update and numbered from 1; after a fix it stays
        // empty.
        fragment.satelliteSignals = "";
        for (int i = 0; i < fragment.satelliteCount; i++) {
            if (!fragment.hasFix) {
                fragment.satelliteSignals += " " + (i + 1) + " Cn0DbHz:" + status.getCn0DbHz(i) + "\n";
            }
        }

        if (!fragment.hasFix) {
            // Elapsed whole seconds, for example (13500 - 1000) / 1000 = 12 with gpsStartTime 1000
            // and lastStatusTime 13500.
            String txt = "Fix on " + fragment.satelliteCount + " GpsSats after "
                    + (fragment.lastStatusTime - fragment.gpsStartTime) / 1000L
                    + "s.\n" + fragment.satelliteSignals;
            fragment.dateTimeView.setText(txt);
        }
    }

    @Override
    public final void onStarted() {
        fragment.gpsStartTime = System.currentTimeMillis();
        if (fragment.app.autoGps) {
            fragment.dateTimeView.setText(R.string.txt_gps_started);
            // A large accuracy value is stored before refreshDisplay runs, and the accuracy view
            // then turns red until better data arrives.
            fragment.accuracy = 10000.0;
            fragment.refreshDisplay();
            fragment.accuracyView.setBackgroundColor(Color.RED);
        } else {
            fragment.dateTimeView.setText(R.string.txt_input_gps_data);
        }
    }

    @Override
    public final void onStopped() {
        if (fragment.app.autoGps) {
            fragment.dateTimeView.setText(R.string.txt_gps_stopped);
        } else {
            fragment.dateTimeView.setText(R.string.txt_input_gps_data);
        }
    }

    @Override
    public final void onFirstFix(int timeToFirstFix) {
        if (fragment.app.autoGps) {
            fragment.dateTimeView.setText(R.string.txt_first_gps_sat);
        } else {
            fragment.dateTimeView.setText(R.string.txt_input_gps_data);
        }
    }
}
