/*
 * Handles dialog buttons by kind. Kind 0 dismisses the dialog and sends a positive decision to the
 * DecisionActivity. Any other kind forwards a cancel to the ChoiceDialog's listener, but only when
 * one is set.
 */
package app.callbacks;

import app.satellite.ui.ChoiceDialog;

import mellalor.com.satellitedirector.activity.DecisionActivity;

/** Dialog buttons of a DecisionActivity or a {@link ChoiceDialog}. */
public final class DecisionClickListener implements android.content.DialogInterface.OnClickListener {
	public final int kind;
	public final Object target;

	public  DecisionClickListener(int kind, Object target) {
		this.kind   = kind;
		this.target = target;
	}

	@Override
	public final void onClick(android.content.DialogInterface di, int w) {
		switch (kind) {
		case 0: {
			DecisionActivity a = (DecisionActivity) target;
			di.dismiss();
			a.sendDecision(true);
			break;
		}
		default: {
			ChoiceDialog d = (ChoiceDialog) target;
			if (d.listener != null) {
				d.listener.onCancel();
			}
			break;
		}
		}
	}
}
