/*
 * Supplies the bottom-navigation item layout and default item margin resources to its superclass;
 * EqualWidthBottomNavigationView creates it in e.
 */
package app.ui;

import android.content.Context;

import mellalor.com.satellitedirector.R;

public final class BottomNavigationMenuLayout extends com.google.android.material.navigation.a_2 {
    public BottomNavigationMenuLayout(Context context) {
        super(context);
    }

    @Override
    public int getItemDefaultMarginResId() {
        return R.dimen.design_bottom_navigation_margin;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.design_bottom_navigation_item;
    }
}
