/*
 * Handles the editor action of WebIfFragment input fields, where the constructor's mode picks the
 * branch: 0 for password, 1 for address and port, and any other value for username. Each branch
 * passes the panel's shared signalState to application.setServerConfig. The password and username
 * branches first copy their field text into signalState, then set the auth fields' background to
 * the grey resource color.
 */
package app.gps;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import mellalor.com.satellitedirector.R;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final WebIfFragment panel;
    public final int mode;

    public EditorActionListener(WebIfFragment panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (mode) {
            case 0: {
                panel.signalState.password = panel.passwordField.getText().toString();
                panel.application.setServerConfig(panel.signalState);
                panel.setAuthFieldsBackground(panel.getResources().getColor(R.color.colorGrijs));
                break;
            }
            case 1: {
                // setServerConfig receives signalState here, before the port checked below is
                // written into it.
                panel.application.setServerConfig(panel.signalState);
                boolean error = false;
                if (panel.ipAddressField.getText().length() > 0) {
                    String port = panel.portField.getText().toString();
                    int portNumber;
                    try {
                        // Empty or non-numeric text becomes -1, so it fails the range test that
                        // follows.
                        portNumber = Integer.parseInt(port);
                    } catch (NumberFormatException e) {
                        portNumber = -1;
                    }
                    // The accepted range is 0 to 65535 inclusive, so "8080" is stored while
                    // "70000" and "abc" both set error.
                    if (portNumber < 0 || portNumber > 65535) {
                        error = true;
                    } else {
                        int protocol = panel.signalState.protocolRadioId;
                        port = panel.portField.getText().toString();
                        // The same port text goes into the HTTPS slot or the HTTP slot, depending
                        // on the protocol radio id last recorded in signalState.
                        if (protocol == R.id.radioHttps) {
                            panel.signalState.httpsPort = port;
                        } else {
                            panel.signalState.httpPort = port;
                        }
                    }
                } else {
                    error = true;
                }
                // An empty address field or a bad port marks the port field red with white text,
                // and this listener never resets those colors.
                if (error) {
                    panel.portField.setBackgroundColor(Color.RED);
                    panel.portField.setTextColor(Color.WHITE);
                }
                break;
            }
            default: {
                panel.signalState.username = panel.userField.getText().toString();
                panel.application.setServerConfig(panel.signalState);
                panel.setAuthFieldsBackground(panel.getResources().getColor(R.color.colorGrijs));
                break;
            }
        }
        // Returning false leaves the action unconsumed, so the framework's default handling for it
        // still runs.
        return false;
    }
}
