package app.ui;

import android.view.View;

import com.google.android.material.internal.q_2;

import app.view.ViewCompatHelper;
import app.view.WindowInsetsWrapper;

public final class PaddingInsetsListener implements q_2.b_2 {
    @Override
    public final WindowInsetsWrapper a(View view, WindowInsetsWrapper insets, q_2.c_2 initialPadding) {
        // a and c are passed to setPaddingRelative as start and end, so in RTL a gets the right
        // inset and c the left.
        initialPadding.d += insets.getSystemWindowInsetBottom();
        boolean isRtl = ViewCompatHelper.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
        int systemBarLeft = insets.getSystemWindowInsetLeft();
        int systemBarRight = insets.getSystemWindowInsetRight();
        initialPadding.a += isRtl ? systemBarRight : systemBarLeft;
        initialPadding.c += isRtl ? systemBarLeft : systemBarRight;

        ViewCompatHelper.setPaddingRelative(view, initialPadding.a, initialPadding.b, initialPadding.c, initialPadding.d);
        return insets;
    }
}
