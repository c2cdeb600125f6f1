/*
 * Gives keyboard focus to a WebIfFragment input field when it is touched, through
 * application.setEditTextFocus with true. The constructor's mode picks the field: 0 password, 1 IP
 * address, 2 port, and any other value username.
 */
package app.gps;

import android.view.MotionEvent;
import android.view.View;

public final class TouchActionListener implements View.OnTouchListener {

    public final WebIfFragment panel;
    public final int mode;

    public TouchActionListener(WebIfFragment panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (mode) {
            case 0:
                panel.application.setEditTextFocus(panel.passwordField, true);
                break;
            case 1:
                panel.application.setEditTextFocus(panel.ipAddressField, true);
                break;
            case 2:
                panel.application.setEditTextFocus(panel.portField, true);
                break;
            default:
                panel.application.setEditTextFocus(panel.userField, true);
                break;
        }
        // Returning false leaves the touch unconsumed, so the field still handles the event
        // itself.
        return false;
    }
}
