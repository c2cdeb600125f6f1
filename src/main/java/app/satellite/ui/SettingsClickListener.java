package app.satellite.ui;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
    /**
     * value = 0 -> stores the state of the balance check box
     * other values do nothing
     */
    public final int kind;
    public final DirectorSettingsDialog owner;
    public SettingsClickListener(DirectorSettingsDialog parent, final int kind) {
        this.kind = kind;
        this.owner = parent;
    }

    @Override
    public final void onClick(View v) {
        // Kinds other than 0 change nothing.
        switch (kind) {
          case 0:
            owner.app.balanceEnabled = owner.balanceCheck.isChecked();
            break;
          default:
        }
    }
}
