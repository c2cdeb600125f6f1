/*
 * Pads a view by the system window insets, added on top of its initial padding. The bottom and
 * both sides grow and top padding is left unchanged. The listener returns the insets it received
 * unchanged.
 */
package app.ui;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

public final class PaddingInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding) {
        // start and end are passed to setPaddingRelative, so in RTL start gets the right inset and
        // end the left.
        initialPadding.bottom += insets.getSystemWindowInsetBottom();
        // Layout direction is read on each call, so a later direction change takes effect the next
        // time insets are applied.
        boolean isRtl = ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
        int systemBarLeft = insets.getSystemWindowInsetLeft();
        int systemBarRight = insets.getSystemWindowInsetRight();
        initialPadding.start += isRtl ? systemBarRight : systemBarLeft;
        initialPadding.end += isRtl ? systemBarLeft : systemBarRight;

        ViewCompat.setPaddingRelative(view, initialPadding.start, initialPadding.top, initialPadding.end, initialPadding.bottom);
        return insets;
    }
}
