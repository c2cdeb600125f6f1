/*
 * Dialog button listener whose onClick is empty and takes no action.
 */
package app.satellite;

import android.content.DialogInterface;

public final class LongitudeDismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
