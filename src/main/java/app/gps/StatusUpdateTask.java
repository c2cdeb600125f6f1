/*
 * Runnable that performs one of two UI jobs for a WebIfFragment according to its mode. Mode 0
 * writes the live channel and WiFi signal level into liveText, and any other mode shows a long
 * toast with the panel's httpStatus.
 */
package app.gps;

import android.widget.Toast;

public final class StatusUpdateTask implements Runnable {

    public final WebIfFragment panel;
    public final int mode;

    public StatusUpdateTask(WebIfFragment panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                String message = panel.signalState.liveChannel + "   WifiLevel: " + panel.signalState.wifiSignal;
                panel.liveText.setText(message);
                break;
            }
            default: {
                Toast.makeText(panel.activity, "*** ERROR OpenWebif, return code: \n" + panel.httpStatus, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

}
