/*
 * A bottom navigation bar that sizes its items itself and shrinks to their total width instead of
 * filling its parent. onMeasure gives each visible child a width, stores it in itemWidths,
 * measures the child exactly at that width and reports the sum as the bar's width. onLayout then
 * places the children side by side in child order, starting from the right edge in RTL. The
 * constructor's wrap-content, centered layout params let the narrowed bar sit in the middle of a
 * FrameLayout parent.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.ViewCompat;

import com.google.android.material.navigation.d;

import mellalor.com.satellitedirector.R;

public final class EqualWidthBottomNavigationView extends d {
    public final int maxActiveItemWidth;

    public final int maxItemWidth;

    public final int minActiveItemWidth;

    public final int minItemWidth;

    /**
     * Holds one computed width per child index in five slots; hidden children get 0.
     */
    public final int[] itemWidths;

    /**
     * Starts false, so the wider-selected-item branch of onMeasure stays off until
     * setItemHorizontalTranslationEnabled(true) is called.
     */
    public boolean itemHorizontalTranslationEnabled;

    public EqualWidthBottomNavigationView(Context context) {
        super(context);

        // center bottom navigation
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);

        Resources resources = getResources();
        maxItemWidth = resources
                .getDimensionPixelSize(R.dimen.design_bottom_navigation_item_max_width);
        minItemWidth = resources
                .getDimensionPixelSize(R.dimen.design_bottom_navigation_item_min_width);
        maxActiveItemWidth = resources.getDimensionPixelSize(
                R.dimen.design_bottom_navigation_active_item_max_width);
        minActiveItemWidth = resources.getDimensionPixelSize(
                R.dimen.design_bottom_navigation_active_item_min_width);
        itemWidths = new int[5];
    }

    @Override
    public final com.google.android.material.navigation.a_2 e(Context context) {
        // Returns a BottomNavigationMenuLayout, which supplies the item layout and margin
        // resources.
        return new BottomNavigationMenuLayout(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final MenuBuilder menu = getMenu();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        final int visibleCount = menu.getVisibleItems().size();
        final int totalCount = getChildCount();
        // Children are measured at exactly the incoming height, whatever mode heightMeasureSpec
        // carries.
        final int heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(
                heightMeasureSpec), MeasureSpec.EXACTLY);

        // The selected item gets a width of its own only when d.f accepts the label mode and
        // visible count and horizontal translation is enabled; otherwise all visible items share
        // one width.
        if (d.f(getLabelVisibilityMode(), visibleCount)
                && itemHorizontalTranslationEnabled) {
            final View activeChild = getChildAt(getSelectedItemPosition());
            int activeItemWidth = minActiveItemWidth;
            if (activeChild.getVisibility() != View.GONE) {
                activeChild
                        .measure(MeasureSpec.makeMeasureSpec(maxActiveItemWidth, MeasureSpec.AT_MOST),
                                heightSpec);
                // The active width is the child's measured width, measured at most
                // maxActiveItemWidth, raised to at least minActiveItemWidth; a hidden selected
                // child keeps the minimum.
                activeItemWidth = Math.max(activeItemWidth, activeChild.getMeasuredWidth());
            }
            final int inactiveCount = visibleCount - (activeChild.getVisibility() != View.GONE ? 1 : 0);
            // The active slot is also capped so each inactive item can still get minItemWidth:
            // with width 500, three inactive items and a 100 minimum, it is at most 200.
            final int activeMaximum = Math.min(width - minItemWidth * inactiveCount,
                    Math.min(activeItemWidth, maxActiveItemWidth));
            width -= activeMaximum;
            final int inactiveWidth =
                    Math.min(width / (inactiveCount == 0 ? 1 : inactiveCount), maxItemWidth);
            int extra = width - inactiveCount * inactiveWidth;
            for (int i = 0; i < totalCount; i++) {
                if (getChildAt(i).getVisibility() == View.GONE) {
                    itemWidths[i] = 0;
                    continue;
                }
                if (i == getSelectedItemPosition()) {
                    itemWidths[i] = activeMaximum;
                } else {
                    itemWidths[i] = inactiveWidth;
                }

                // Leftover pixels are handed out one per item from the left, the same as in the
                // shared-width branch below.
                if (extra > 0) {
                    itemWidths[i]++;
                    extra--;
                }
            }
        } else {
            // Every visible item gets the width split evenly, capped at maxActiveItemWidth: width
            // 1000 with four items and a 168 cap gives 168 each.
            final int maximum = Math.min(width / (visibleCount == 0 ? 1 : visibleCount), maxActiveItemWidth);
            int extra = width - visibleCount * maximum;
            for (int i = 0; i < totalCount; i++) {
                if (getChildAt(i).getVisibility() == View.GONE) {
                    itemWidths[i] = 0;
                    continue;
                }

                itemWidths[i] = maximum;
                // Each item gains at most one leftover pixel. In the example extra is 328, so each
                // item becomes 169 and the bar measures 676. Width 601 instead gives 150 each,
                // with only the first item raised to 151.
                if (extra > 0) {
                    itemWidths[i]++;
                    extra--;
                }
            }
        }

        int totalWidth = 0;
        for (int i = 0; i < totalCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            child.measure(
                    MeasureSpec.makeMeasureSpec(itemWidths[i], MeasureSpec.EXACTLY), heightSpec);
            ViewGroup.LayoutParams param = child.getLayoutParams();
            // Writes the measured width back into the child's layout params so they match the
            // width assigned here.
            param.width = child.getMeasuredWidth();
            totalWidth += child.getMeasuredWidth();
        }
        // The bar reports exactly the summed child widths, so it is narrower than the available
        // width whenever the caps leave space; its height is the full height from the spec.
        setMeasuredDimension(
                View.resolveSizeAndState(
                        totalWidth,
                        MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY),
                        0),
                View.resolveSizeAndState(
                        MeasureSpec.getSize(heightMeasureSpec), heightMeasureSpec, 0));
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {

        int width = 0;
        final int total = getChildCount();
        // Each child fills the full height. In RTL the first child sits at the right edge and
        // later children move leftward.
        final int parentWidth = r - l;
        final int parentHeight = b - t;
        for (int i = 0; i < total; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                if (ViewCompat.getLayoutDirection(this)
                        == View.LAYOUT_DIRECTION_RTL) {
                    child.layout(
                            parentWidth - width - child.getMeasuredWidth(),
                            0,
                            parentWidth - width,
                            parentHeight);
                } else {
                    child.layout(width, 0, width + child.getMeasuredWidth(), parentHeight);
                }
                width += child.getMeasuredWidth();
            }
        }

    }

    public void setItemHorizontalTranslationEnabled(boolean itemHorizontalTranslationEnabled) {
        this.itemHorizontalTranslationEnabled = itemHorizontalTranslationEnabled;
    }
}
