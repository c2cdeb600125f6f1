/*
 * Click listener shared by several owners; kind decides how listener is cast. Kind 0 accepts the
 * privacy policy and shows the splash, 1 saves the edited satellite, and 2 restarts GPS. Kind 3
 * selects a searched satellite, and any other kind runs the OpenWebif pingTask on a new thread.
 */
package app.callbacks;

import android.view.View;

import app.gps.GpsFragment;
import app.gps.SatelliteTabFragment;
import app.gps.WebIfFragment;
import app.satellite.ui.EditSatelliteDialog;

import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.data.MyApplication;

/** Click handlers of the FullscreenActivity, the satellite editor and the fragments. */
public final class MultiClickListener implements View.OnClickListener {
	public final View.OnCreateContextMenuListener listener;
	public final int kind;

	public  MultiClickListener(View.OnCreateContextMenuListener listener, int kind) {
		this.listener = listener;
		this.kind = kind;
	}
	@Override
	public final void onClick (View v) {
		switch (kind) {
		case 0: {
			FullscreenActivity a = (FullscreenActivity) listener;
			MyApplication app = a.app;
			app.privacyPolicyAccepted = true;
			app.saveSettings(false);

			a.locationDialog.dismiss();
			a.locationDialog = null;
			a.showSplash();
			break;
		}
		case 1: {
			EditSatelliteDialog i = (EditSatelliteDialog) listener;
			if (i.validateInput()) {
				String           satName = i.satelliteName;
				Float satLongitude = i.longitude;
				Float satLatitude  = i.latitude;
				boolean      isSatellite = i.isSatellite;
				MyApplication b       = i.app;

				int idx = i.satIndex;
				// Only an index inside the list is written, and all four parallel lists are set at
				// that index so they stay aligned. A negative or too-large satIndex skips the
				// update, but the intent is still sent and the dialog still closes.
				if (idx >= 0) {
					if (idx < b.satelliteLongitudes.size()) {
						b.needsRefresh = true;
						b.satelliteNames    .set(idx, satName);
						b.satelliteLongitudes   .set(idx, satLongitude);
						b.satelliteLatitudes .set(idx, satLatitude);
						b.satelliteNotAntenna.set(idx, isSatellite);
						b.refreshSatelliteList();
					}
				}
				i.sendFragmentIntent();
				i.dialog.cancel();
			}
			break;
		}
		case 2: {
			GpsFragment f = (GpsFragment) listener;
			// GPS fix: the running location source is restarted on the UI thread for a fresh fix.
			Thread t = new Thread(() -> f.activity.runOnUiThread(() -> {
				f.stopGps();
				f.startGps();
			}));
			t.start();
			break;
		}
		case 3: {
			SatelliteTabFragment o = (SatelliteTabFragment) listener;
			// Empty text is ignored, and a name that is not found (index below 0) leaves the
			// selection as it was. The emptiness check uses the untrimmed text.
			if (o.findSatEdit.getText().length() > 0) {
				int i = o.application.indexOfSatellite(o.findSatEdit.getText().toString().trim());
				if (i >= 0) o.satelliteList.setSelection(i);
			}
			break;
		}
		default:
			WebIfFragment webIf = (WebIfFragment) listener;
			// pingTask runs on its own thread, so the click handler returns at once.
			Thread thr = new Thread(webIf.pingTask);
			thr.start();
			break;
		}
	}
}
