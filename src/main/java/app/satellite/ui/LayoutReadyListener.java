/*
 * Runs the picker's two cursor updates after a global layout pass of the given view, and only
 * once: removing itself inside the callback keeps later layout passes from repeating them.
 */
package app.satellite.ui;

import android.view.View;
import android.view.ViewTreeObserver;

// Updates the picker once its layout is measured, then unregisters itself
public final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ChoiceDialog picker;
    public final View view;

    public LayoutReadyListener(final ChoiceDialog p, final View v) {
        this.picker = p;
        this.view = v;
    }

    @Override
    public final void onGlobalLayout() {
        this.picker.updateHueCursor();
        this.picker.updateSatBriCursor();
        this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

}
