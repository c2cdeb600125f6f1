/*
 * Handles the other dialog buttons, chosen by kind. Kind 0 sends a negative decision, 1 passes the
 * ChoiceDialog's current colour to its listener, and 2 deletes the edited satellite. Any other
 * kind deletes the list file named on the settings dialog. Both delete paths catch and log their
 * own exceptions.
 */
package app.callbacks;

import android.graphics.Color;
import android.widget.TextView;

import java.io.File;

import app.satellite.AppLog;
import app.satellite.ui.ChoiceDialog;
import app.satellite.ui.EditSatelliteDialog;
import app.satellite.ui.SettingsDialog;

import util.ErrorLogger;

import mellalor.com.satellitedirector.activity.DecisionActivity;
import mellalor.com.satellitedirector.data.MyApplication;

/**
 * Dialog buttons of a DecisionActivity, a ChoiceDialog, the satellite editor
 * and the settings dialog.
 */
public final class DialogActionListener implements android.content.DialogInterface.OnClickListener {
	public final int kind;
	public final Object target;

	public  DialogActionListener(int kind, Object target) {
		this.kind   = kind;
		this.target = target;
	}

	@Override
	public final void onClick(android.content.DialogInterface di, int w) {
		switch (kind) {
		case 0: {
			DecisionActivity a = (DecisionActivity) target;
			di.dismiss();
			a.sendDecision(false);
			break;
		}
		case 1: {
			ChoiceDialog d = (ChoiceDialog) target;
			if (d.listener != null) {
				d.listener.onColorSelected(d.getColor());
			}
			break;
		}
		case 2: {
			EditSatelliteDialog i = (EditSatelliteDialog) target;
			try {
				// If removal or the intent throws, the remaining steps are skipped and the dialog
				// stays open.
				i.app.removeSatellite(i.satIndex);
				i.sendFragmentIntent();
				i.dialog.cancel();
			} catch (Exception e) {
				ErrorLogger.log(e, "deleteSatellite ", e, "EditSatelliteDialog");
			}
			break;
		}
		default: {
			SettingsDialog d = (SettingsDialog) target;
			MyApplication a = d.app;
			TextView fn = d.fileNameButton;
			try {
				// The name is read before the button text and fileName are cleared, so it still
				// names the file to delete.
				String s = fn.getText().toString();
				fn.setText("");
				d.deleteListButton.setTextColor(Color.RED);
				a.fileName = "";
				// The file is looked up in the app's external files directory. When no file
				// exists, nothing is deleted, but the name fields have already been cleared.
				File file = new File(d.activity.getExternalFilesDir (null), s);
				if (file.exists()) {
					file.delete();
					// The list is rebuilt only when the deleted file matches loadedFileName.
					if (s.equals(a.loadedFileName)) {
						d.reloadSatellites();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppLog.error("SettingsDialog_2_lists", e.toString());
			}
			break;
		}
		}
	}
}
