/*
 * Shows a status toast on the StartupThread's activity, chosen by kind. Kind 0 shows a short
 * granted message, 1 a long loading-failed message, and any other kind a long no-internet message.
 * SetupRunnable posts kind 2 to the UI thread when it leaves out the OpenWebif tab.
 */
package app.callbacks;

import android.widget.Toast;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.activity.StartupThread;

/** Posted to the UI thread for short status toasts. */
public final class ToastMessageRunnable implements Runnable {
	public final StartupThread owner;
	public final int kind;

	public  ToastMessageRunnable(StartupThread owner, int kind) {
		this.owner = owner;
		this.kind  = kind;
	}
	@Override
	public final void run() {
		switch (kind) {
		case 0: {
			FullscreenActivity a = owner.owner;
			Toast.makeText(a.getApplicationContext(), a.getResources().getString(R.string.txt_granted), Toast.LENGTH_SHORT).show();
			break;
		}
		case 1: {
			FullscreenActivity  a = owner.owner;
			Toast.makeText(a.getApplicationContext(), a.getResources().getString(R.string.txt_loading_failed), Toast.LENGTH_LONG).show();
			break;
		}
		default: {
			FullscreenActivity a = owner.owner;
			Toast.makeText(a.getApplicationContext(), a.getResources().getString(R.string.txt_no_internet), Toast.LENGTH_LONG).show();
			break;
		}
		}
	}
}
