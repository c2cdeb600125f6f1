/*
 * Shows the R.string.txt_denied message as a long toast on the StartupThread's activity, whatever
 * the kind. Kind 0 reads it with getString, which drops any styling, while other kinds use
 * getText, which keeps it.
 */
package app.callbacks;

import android.widget.Toast;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.activity.StartupThread;

/** Posted to the UI thread for short status toasts. */
public final class PermissionToastRunnable implements Runnable {
	public final StartupThread owner;
	public final int kind;

	public  PermissionToastRunnable(StartupThread owner, int kind) {
		this.owner = owner;
		this.kind  = kind;
	}
	@Override
	public final void run() {
		switch (kind) {
		case 0: {
			FullscreenActivity a = owner.owner;
			Toast.makeText(a.getApplicationContext(), a.getResources().getString(R.string.txt_denied), Toast.LENGTH_LONG).show();
			break;
		}
		default:
			FullscreenActivity a = owner.owner;
			Toast.makeText(a.getApplicationContext(), a.getResources().getText(R.string.txt_denied), Toast.LENGTH_LONG).show();
			break;
		}
	}
}
