package app.swipe;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.material.behavior.SwipeDismissBehavior;

import command.ViewCommand;

// Dismiss command: if the view may be swipe-dismissed, shifts it off-screen in the swipe direction and hides it
public final class SwipeDismissListener implements ViewCommand {

    /**
     * Behavior whose swipe direction and dismiss rule decide whether and which way the view is
     * moved.
     */
    public final SwipeDismissBehavior<? extends View> behavior;

    public SwipeDismissListener(final SwipeDismissBehavior<? extends View> behavior) {
        this.behavior = behavior;
    }

    @Override
    public final boolean perform(final View v) {
        if (!this.behavior.canSwipeDismissView(v)) {
            return false;
        }
        // The direction constants are read relative to the layout direction, so the same setting
        // moves left in one locale and right in the other.
        final boolean isRtl = (ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_RTL);
        final boolean dirLeft = (this.behavior.swipeDirection == 0 && isRtl) || (this.behavior.swipeDirection == 1 && !isRtl);
        final int w = v.getWidth();
        int toX = w;
        if (dirLeft) {
            toX = -toX;
        }
        // Offsets by one full width, so the view ends exactly beside its old position; e.g. width
        // 300 moves it by 300 or -300 pixels.
        ViewCompat.offsetLeftAndRight(v, toX);
        v.setAlpha(0.f);
        return true;
    }

}
