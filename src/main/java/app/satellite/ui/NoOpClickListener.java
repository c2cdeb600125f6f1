/*
 * Dialog button listener whose click does nothing for any index, so the button only triggers the
 * AlertDialog's own default of dismissing the dialog.
 */
package app.satellite.ui;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

	public final int index;

	public NoOpClickListener(int index) {
		this.index = index;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (index) {
		
		case 0:
			break;
			
		default:
			break;
			
		}
	}

}
