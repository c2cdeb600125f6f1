/*
 * Records the newly checked radio button id as the protocol choice in the panel's signalState,
 * then has the panel update its protocol selection.
 */
package app.gps;

import android.widget.RadioGroup;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final WebIfFragment panel;

    public RadioCheckListener(WebIfFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        panel.signalState.protocolRadioId = checkedId;
        panel.updateProtocolSelection();
    }
}
