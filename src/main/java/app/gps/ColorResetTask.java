/*
 * Runnable that restyles a WebIfFragment according to its mode: 0 applies black and green field
 * colors and calls refreshSignalViews(false), and any other mode turns the auth fields' background
 * red.
 */
package app.gps;

import android.graphics.Color;

public final class ColorResetTask implements Runnable {

    public final WebIfFragment panel;
    public final int mode;

    public ColorResetTask(WebIfFragment panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                panel.applyFieldColors(Color.BLACK, Color.GREEN);
                panel.refreshSignalViews(false);
                break;
            }
            default: {
                panel.setAuthFieldsBackground(Color.RED);
                break;
            }
        }
    }
}
