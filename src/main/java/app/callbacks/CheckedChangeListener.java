package app.callbacks;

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
	public final void onCheckedChanged(CompoundButton b, boolean c) {
		switch (kind) {
		case 0:
			((FullscreenActivity) target).app.swapRollPitch = c;
			break;
		case 1:
			((FullscreenActivity) target).app.invertPitch = c;
			break;
		default: {
			WebIfFragment x1 = (WebIfFragment) target;
			boolean enable;
			if (c) {
				// A running reader is told to stop before a new reader thread takes its place.
				if (x1.workerThread != null) x1.signalState.polling = false;
				(x1.workerThread = new Thread(x1.readTask)).start();
				x1.application.setServerConfig(x1.signalState);
				// Connection fields are locked while reading and unlocked again when the switch is
				// off.
				enable = false;
			} else {
				x1.signalState.polling = false;
				x1.workerThread = null;
				x1.signalState.streaming = false;
				x1.application.setServerConfig(x1.signalState);
				// Field colors return to black on white once disconnected.
				x1.applyFieldColors(0xFF000000, 0xFFFFFFFF);
				enable = true;
			}
			x1.ipAddressField.setEnabled(enable);
			x1.portField.setEnabled(enable);
			// The login fields open again only while authentication is on.
			x1.userField.setEnabled(enable && x1.signalState.authEnabled);
			x1.passwordField.setEnabled(enable && x1.signalState.authEnabled);
			break;
		}
		}
	}
}
