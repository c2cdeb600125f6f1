/*
 * Handles switch changes by kind. Kinds 0 and 1 store the roll/pitch options on the activity's
 * application. Any other kind treats target as a WebIfFragment and starts or stops its reader
 * thread. After each change the new state is passed to setServerConfig, and the connection fields
 * are locked or unlocked to match.
 */
package app.callbacks;

import android.graphics.Color;
import android.widget.CompoundButton;

import app.gps.WebIfFragment;

import mellalor.com.satellitedirector.activity.FullscreenActivity;

/**
 * Switches of the FullscreenActivity settings and the OpenWebif connection
 * switch, which starts or stops the reading thread.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	public final int kind;
	public final Object target;

	public  CheckedChangeListener(int kind, Object target) {
		this.kind   = kind;
		this.target = target;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		switch (kind) {
		case 0:
			((FullscreenActivity) target).app.swapRollPitch = checked;
			break;
		case 1:
			((FullscreenActivity) target).app.invertPitch = checked;
			break;
		default: {
			WebIfFragment webIf = (WebIfFragment) target;
			boolean enable;
			if (checked) {
				// If a worker thread already exists, its polling flag is cleared before a new
				// thread is started on the same readTask.
				if (webIf.workerThread != null) webIf.signalState.polling = false;
				(webIf.workerThread = new Thread(webIf.readTask)).start();
				webIf.application.setServerConfig(webIf.signalState);
				// enable is always the opposite of checked, so the address and port stay editable
				// only while disconnected.
				enable = false;
			} else {
				// Stopping clears polling and drops the thread reference without interrupting the
				// thread. Streaming is cleared before the config is pushed.
				webIf.signalState.polling = false;
				webIf.workerThread = null;
				webIf.signalState.streaming = false;
				webIf.application.setServerConfig(webIf.signalState);
				webIf.applyFieldColors(Color.BLACK, Color.WHITE);
				enable = true;
			}
			webIf.ipAddressField.setEnabled(enable);
			webIf.portField.setEnabled(enable);
			// The login fields open again only while authentication is on.
			webIf.userField.setEnabled(enable && webIf.signalState.authEnabled);
			webIf.passwordField.setEnabled(enable && webIf.signalState.authEnabled);
			break;
		}
		}
	}
}
