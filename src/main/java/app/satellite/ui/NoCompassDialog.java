/*
 * Shows a one-button notice in a separate title-less dialog that the constructor builds and shows.
 * The message argument is used as a layout resource and must contain a ButtonOk button, whose
 * click listener receives this object.
 */
package app.satellite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import mellalor.com.satellitedirector.R;

public final class NoCompassDialog extends Dialog {

	public final Dialog dialog;
	
	public NoCompassDialog(Activity activity, int message) {
		super(activity);

		dialog = new Dialog(activity, R.style.NoTitleBar);

		dialog.setContentView(message);
		dialog.setCancelable(true);

		Button button = (Button) dialog.findViewById(R.id.ButtonOk);
		button.setOnClickListener(new ActionClickListener(this, 0));

		dialog.show();
	}

}
