/*
 * Holds a sensor label and its accuracy text until run, so a caller can post the toast to the
 * activity's UI thread.
 */
package callbacks;

import android.widget.Toast;

import mellalor.com.satellitedirector.activity.FullscreenActivity;

/** Shows "sensor : accuracy" as a long toast on the UI thread. */
public final class SensorStatusRunnable implements Runnable {
	public final FullscreenActivity activity;
	public final String label;
	public final String accuracy;

	public SensorStatusRunnable(FullscreenActivity a, String label, String accuracy) {
		this.activity = a;
		this.label    = label;
		this.accuracy = accuracy;
	}

	@Override
	public final void run() {
		Toast.makeText(activity, label + " : " + accuracy, Toast.LENGTH_LONG).show();
	}
}
