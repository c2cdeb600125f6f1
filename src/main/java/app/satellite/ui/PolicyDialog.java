/*
 * Shows the privacy-policy or location prompt in a separate title-less dialog that the constructor
 * creates and shows. The PolicyDialog itself is not shown by this code; it holds the app and
 * dialog fields that the button listeners read.
 */
package app.satellite.ui;

import android.app.Dialog;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.data.MyApplication;

public final class PolicyDialog extends Dialog {

	public final MyApplication app;
	public final Dialog dialog;
	
	public PolicyDialog(FullscreenActivity activity, boolean privacyPolicy) {
		super(activity);

		app = (MyApplication) activity.getApplicationContext();
		dialog = new Dialog(activity, R.style.NoTitleBar);

		int layout;
		// Both layouts must contain buttonAgreePp and buttonNotAgreedPp, because the same two
		// listeners are attached either way.
		if(privacyPolicy) {
			layout = R.layout.privacypolicy;
		} else {
			layout = R.layout.yourlocation;
		}

		dialog.setContentView(layout);
		// The prompt is not cancelable, so the back key and outside touches do not close it and
		// the user must press one of the buttons.
		dialog.setCancelable(false);
		dialog.setOnCancelListener(new DialogCancelListener(1, this));

		dialog.findViewById(R.id.buttonAgreePp).setOnClickListener(new ActionClickListener(this, 1));
		dialog.findViewById(R.id.buttonNotAgreedPp).setOnClickListener(new DeclinePolicyListener(this, activity));
		dialog.show();
	}
	
}
