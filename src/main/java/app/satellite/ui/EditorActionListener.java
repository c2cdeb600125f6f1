/*
 * Handles the editor action (for example Done) for several numeric and text fields. The mode fixes
 * both the owner type and the field. Modes 0 and 1 parse and store the list's begin and end
 * longitudes, and mode 2 stores the maximum latitude, all on the satellite settings dialog. Any
 * other mode stops the web interface and validates its IPv4 host field.
 */
package app.satellite.ui;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.gps.WebIfFragment;
import mellalor.com.satellitedirector.data.MyApplication;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    /**
     * This field is cast per mode. Modes 0 to 2 expect a SatelliteSettingsDialog and any other
     * mode expects a WebIfFragment, so a wrong pairing fails at the cast.
     */
    public final View.OnCreateContextMenuListener target;
    public final int mode;
    public EditorActionListener(View.OnCreateContextMenuListener activity, int kind) {
        target = activity;
        mode = kind;
    }
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        EditText editor;
        MyApplication app;
        float value;
        switch (mode) {
            case 0:
                SatelliteSettingsDialog dialog = (SatelliteSettingsDialog) target;
                app = dialog.app;
                editor = dialog.beginList;
                if (editor.getText().length() > 0) {
                    try {
                        // Text that cannot be parsed becomes 0. Parsed values go through
                        // roundAngleFloat before being stored.
                        value = Float.parseFloat(editor.getText().toString());
                        value = app.roundAngleFloat(value, true);
                    } catch (Exception e) {
                        value = 0;
                    }
                    app.setEditTextFocus(editor, false);
                    // Negative angles are stored in 0..360 form while the field keeps the signed
                    // value. Typing -30 stores 330 but the field shows "-30.0".
                    app.listBegin = value < 0 ? 360 + value : value;
                    editor.setText(String.valueOf(value));
                } else {
                    // An empty field is reset to "0.0" in the view only, and the stored listBegin
                    // is left unchanged.
                    editor.setText("0.0");
                }
                break;
            case 1:
                dialog = (SatelliteSettingsDialog) target;
                app = dialog.app;
                editor = dialog.endList;
                if (editor.getText().length() > 0) {
                    try {
                        value = Float.parseFloat(editor.getText().toString());
                        value = app.roundAngleFloat(value, true);
                    } catch (Exception e) {
                        value = 0;
                    }
                    app.setEditTextFocus(editor, false);
                    // Same conversion as for the begin value: -45 is stored as 315.
                    app.listEnd = value < 0 ? 360 + value : value;
                    editor.setText(String.valueOf(value));
                } else {
                    editor.setText("0.0");
                }
                break;
            case 2:
                dialog = (SatelliteSettingsDialog) target;
                editor = dialog.maxLatitudeField;
                if (editor.getText().length() > 0) {
                    try {
                        value = Float.parseFloat(editor.getText().toString());
                        // Out-of-range input becomes 0, not the nearest limit. For example, 95
                        // gives 0, -5 gives 0 and 45.5 stays 45.5.
                        value = value > 90 ? 0 : value;
                        value = value < 0 ? 0 : value;
                    } catch (Exception e) {
                        value = 0;
                    }
                    app = dialog.app;
                    app.setEditTextFocus(editor, false);
                    // The value is already within 0..90 here, so the stored maximum equals the
                    // value written back to the field.
                    app.maxLatitude = value > 0 ? Math.min(value, 90) : Math.max(value, 0);
                    editor.setText(String.valueOf(value));
                } else {
                    editor.setText("0.0");
                }
                break;
            default:
                // Polling is stopped, the worker reference dropped and the config pushed before
                // the host is checked, so the switch ends up off whether or not the address is
                // valid.
                WebIfFragment f = (WebIfFragment) target;
                f.signalState.polling = false;
                f.workerThread = null;
                f.application.setServerConfig(f.signalState);
                f.webIfSwitch.setChecked(false);
                boolean hostIsValid = false;
                if (f.ipAddressField.getText().length() > 0) {
                    String host = f.ipAddressField.getText().toString();
                    hostIsValid = host.matches("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");
                    if (hostIsValid) {
                        String[] chunks = host.split("\\.");
                        for (int i = 0; i < 4; ++i) {
                            if (chunks[i] == null || chunks[i].length() <= 0) {
                                hostIsValid = false;
                                break;
                            }
                            try {
                                if (Integer.parseInt(chunks[i]) > 255) {
                                    hostIsValid = false;
                                    break;
                                }
                            } catch (NumberFormatException nfe) {
                                hostIsValid = false;
                                break;
                            }
                        }
                    }
                }
                if (!hostIsValid) {
                    // On an invalid address the field is refilled from myIpText and marked red
                    // with white text, and signalState.host keeps its old value.
                    f.ipAddressField.setText(f.myIpText.getText());
                    f.ipAddressField.setBackgroundColor(Color.RED);
                    f.ipAddressField.setTextColor(Color.WHITE);
                } else {
                    // The host is assigned only when the text differs from the current value.
                    if (f.signalState.host.compareTo(f.ipAddressField.getText().
                            toString()) != 0) {
                        f.signalState.host = f.ipAddressField.getText().
                                toString();
                    }
                }
                break;
        }
        // Returning false marks the action as not consumed, so the editor's default handling still
        // runs.
        return false;
    }
}
