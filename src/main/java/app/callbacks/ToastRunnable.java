/*
 * Shows a sensor status toast through the activity's self reference. Kind 0 shows a short
 * checking-sensors message; any other kind shows a long no-compass message.
 */
package app.callbacks;

import android.widget.Toast;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;

/** A small toast sent to the event queue. */
public final class ToastRunnable implements Runnable {
	public final int kind;
	public final FullscreenActivity activity;

	public  ToastRunnable(FullscreenActivity a, int kind) {
		this.kind     = kind;
		this.activity = a;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0: {
			Toast.makeText(activity.self, activity.self.getResources().getString(R.string.txt_checking_sensors), Toast.LENGTH_SHORT).show();
			break;
		}
		default:
			// The text is read with getText, so any styling in the resource is kept.
			Toast.makeText(activity.self, activity.getText(R.string.txt_no_compass), Toast.LENGTH_LONG).show();
			break;
		}
	}
}
