/*
 * Legacy GpsStatus.Listener counterpart of GnssStatusCallback, writing the same GpsFragment fields
 * and status texts. Every event updates lastStatusTime, and the start time is seeded or reset.
 * Started, stopped and first-fix events set fixed messages. Satellite-status events count the
 * satellites from locationManager and list their SNR until a fix exists. With autoGps off, only
 * the manual-input prompt is shown.
 */
package app.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;

import mellalor.com.satellitedirector.R;

import util.ErrorLogger;
import androidx.core.content.ContextCompat;

public final class GpsStatusListener implements GpsStatus.Listener {

    public final GpsFragment fragment;

    public GpsStatusListener(GpsFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("MissingPermission")
    @Override
    @Deprecated
    public final void onGpsStatusChanged(int event) {
        // gpsStartTime is seeded on the first event so the elapsed time shown below starts from a
        // real timestamp instead of the epoch.
        if (fragment.gpsStartTime == 0) {
            fragment.gpsStartTime = System.currentTimeMillis();
        }
        // Set before the autoGps check, so timing continues even while the manual prompt is shown.
        fragment.lastStatusTime = System.currentTimeMillis();
        // Without auto GPS only ask for manual input.
        if (!fragment.app.autoGps) {
            fragment.dateTimeView.setText(R.string.txt_input_gps_data);
            return;
        }
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                fragment.dateTimeView.setText(R.string.txt_first_gps_sat);
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                fragment.dateTimeView.setText(R.string.txt_gps_started);
                fragment.accuracyView.setText(" ? ");
                // Red marks the accuracy as unknown until a fix arrives.
                fragment.accuracyView.setBackgroundColor(Color.RED);
                // Restarting resets the start time, so the elapsed seconds count from this start.
                fragment.gpsStartTime = System.currentTimeMillis();
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                fragment.dateTimeView.setText(R.string.txt_gps_stopped);
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                try {
                    // Without fine location permission the handler returns early, leaving the
                    // count and text from the previous event.
                    int permission = ContextCompat.checkSelfPermission(fragment.context, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permission != PackageManager.PERMISSION_GRANTED) return;
                    // The satellites are counted by iterating, because Iterable has no size.
                    Iterable<GpsSatellite> sats = fragment.locationManager.getGpsStatus(null).getSatellites();
                    fragment.satelliteCount = 0;
                    fragment.satelliteSignals = "";
                    for (GpsSatellite sat : sats) {
                        fragment.satelliteCount++;
                        if (!fragment.hasFix) {
                            fragment.satelliteSignals += " " + fragment.satelliteCount + " signal:" + sat.getSnr() + "\n";
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e, "EVENT_SATELLITE_STATUS ", e, "TabFragment_1");
                    // After a failure the count is zeroed, but any signal lines appended before
                    // the exception stay in satelliteSignals.
                    fragment.satelliteCount = 0;
                }

                if (!fragment.hasFix) {
                    fragment.refreshDisplay();
                    // Same text as GnssStatusCallback, but with SNR values instead of Cn0.
                    String txt = "Fix on " + fragment.satelliteCount + " GpsSats after "
                            + (fragment.lastStatusTime - fragment.gpsStartTime) / 1000L
                            + "s.\n" + fragment.satelliteSignals;
                    fragment.dateTimeView.setText(txt);
                }
                break;
            default:
                // Any event code other than the four above throws out of the listener.
                throw new IllegalStateException("Unexpected value: " + event);
        }
    }
}
