/*
 * Maps touches on the color picker's hue strip and saturation/value square to HSV components in
 * the picker's shared currentHsvColor array, then refreshes the cursors and the new-color preview.
 * A third mode only moves focus to the compass offset field. Mode 0 writes hsv[0], and mode 1
 * writes hsv[1] and hsv[2], so each mode leaves the other's components as they were.
 */
package app.satellite.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

// Touch handler: 0 = hue bar, 1 = saturation/value square, other = focuses the compass offset field
public final class ColorPickerTouchListener implements View.OnTouchListener {

    public final int mode;
    public final Object target;

    public ColorPickerTouchListener(final int type, final Object t) {
        this.mode = type;
        this.target = t;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        switch (mode) {
            case 0: {
                final ChoiceDialog picker = (ChoiceDialog) target;
                // Only down, move and up are handled; returning false for any other action, such
                // as cancel, leaves the event unconsumed.
                if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_DOWN
                        && event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                float y = event.getY();
                if (y < 0.0F) {
                    y = 0.0F;
                }
                final View hueView = picker.viewHue;
                if (y > hueView.getMeasuredHeight()) {
                    // Clamping just below the full height keeps the hue above 0; with the wrap
                    // below, the hue always falls in [0, 360).
                    y = hueView.getMeasuredHeight() - 0.001F;
                }
                // The top maps to 360 and the bottom to near 0: with a height of 360 px and y =
                // 90, the hue is 270.
                float hue = 360.0F - 360.0F / hueView.getMeasuredHeight() * y;
                if (hue == 360.0F) {
                    hue = 0.0F;
                }
                final float[] hsv = picker.currentHsvColor;
                hsv[0] = hue;
                picker.viewSatBri.setHue(hue);
                picker.updateHueCursor();
                picker.viewNewColor.setBackgroundColor(picker.getColor());
                // The overlay fades from the current HSV color at the top to transparent (0) at
                // the bottom.
                final GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{Color.HSVToColor(hsv), 0});
                picker.mOverlayView.setBackgroundDrawable(drawable);
                return true;
            }
            case 1: {
                final ChoiceDialog picker = (ChoiceDialog) target;
                if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_DOWN
                        && event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                float x = event.getX();
                float y = event.getY();
                if (x < 0.0F) {
                    x = 0.0F;
                }
                final View satValView = picker.viewSatBri;
                if (x > satValView.getMeasuredWidth()) {
                    x = satValView.getMeasuredWidth();
                }
                if (y < 0.0F) {
                    y = 0.0F;
                }
                if (y > satValView.getMeasuredHeight()) {
                    y = satValView.getMeasuredHeight();
                }
                final float[] hsv = picker.currentHsvColor;
                // With a 200 px square, x = 50 gives saturation 0.25 and y = 50 gives value 0.75,
                // since value grows upward.
                hsv[1] = 1.0F / satValView.getMeasuredWidth() * x;
                hsv[2] = 1.0F - 1.0F / satValView.getMeasuredHeight() * y;
                picker.updateSatBriCursor();
                picker.viewNewColor.setBackgroundColor(picker.getColor());
                return true;
            }
            default:
                ((DirectorSettingsDialog) target).app.setEditTextFocus(((DirectorSettingsDialog) target).compassOffsetEdit, true);
                // Returning false lets the field still receive the touch after focus is set.
                return false;
        }
    }

}
