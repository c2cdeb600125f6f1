/*
 * Builds an HSV colour-picker dialog with a hue strip, a saturation/brightness square, and
 * swatches for the starting colour and the new colour. The touch listeners on the strip and the
 * square receive this object. The constructor converts the starting colour into currentHsvColor
 * and alpha, and getColor turns that state back into an ARGB int. The update*Cursor methods place
 * the cursor images from that state using measured view sizes, so their positions are only right
 * after layout; a global-layout listener is registered on the inflated view for that. The alpha
 * strip, its overlay and its cursor are hidden when the dialog is built.
 */
package app.satellite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.callbacks.DecisionClickListener;
import app.callbacks.DialogActionListener;
import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.layout.AmbilWarnaSquare;

public final class ChoiceDialog {
    public final ChoiceDialogListener listener;
    public final AlertDialog dialog;
    public final View viewHue;
    public final AmbilWarnaSquare viewSatBri;
    public final ImageView cursorHue;
    public final ImageView cursorSatBri;
    public final View viewNewColor;
    public final ViewGroup viewContainer;

    /**
     * Holds hue in degrees 0..360, saturation 0..1 and value 0..1, the layout that
     * Color.colorToHSV fills and Color.HSVToColor reads.
     */
    public final float[] currentHsvColor = new float[3];
    /**
     * Alpha byte 0..255 that getColor places in the top eight bits; the constructor always sets it
     * to 255.
     */
    public int alpha;
    public final View mOverlayView;
    public final ImageView mAlphaCursor;
    public final ImageView mAlphaCheckered;

    /**
     * An interface to notify the picked color. Implement this interface to recieve the 
     * user's picked color from the dialog.  
     */
    public interface ChoiceDialogListener {
        public void onColorSelected(int color);

        void onCancel();
    }

    public ChoiceDialog(ViewGroup group, Activity activity, int description, int initialColor, ChoiceDialogListener listener) {

        this.listener = listener;

        // Forcing the top byte to 0xFF makes the starting colour opaque, so Color.alpha below
        // yields 255; for example 0x00336699 becomes 0xFF336699.
        initialColor |= 0xFF000000; // Set alpha to 100% 
        Color.colorToHSV(initialColor, currentHsvColor);

        alpha = Color.alpha(initialColor);

        // Inflated with the group as parent but not attached to it, so layout params resolve
        // against the group while the dialog holds the view.
        final View view = LayoutInflater.from(activity)
                .inflate(R.layout.ambilwarna_dialog, group, false);

        viewHue = view.findViewById(R.id.ambilwarna_viewHue);
        viewSatBri = (AmbilWarnaSquare) view.findViewById(R.id.ambilwarna_viewSatBri);
        cursorHue = (ImageView) view.findViewById(R.id.ambilwarna_cursor);
        View viewOldColor = view.findViewById(R.id.ambilwarna_oldColor);
        viewNewColor = view.findViewById(R.id.ambilwarna_newColor);
        cursorSatBri = (ImageView) view.findViewById(R.id.ambilwarna_target);
        viewContainer = (ViewGroup) view.findViewById(R.id.ambilwarna_viewContainer);
        mOverlayView = view.findViewById(R.id.ambilwarna_overlay);
        mAlphaCursor = (ImageView) view.findViewById(R.id.ambilwarna_alphaCursor);
        mAlphaCheckered = (ImageView) view.findViewById(R.id.ambilwarna_alphaCheckered);

        //this disable the overlay for alpha and the alpha
        mOverlayView.setVisibility(View.GONE);
        mAlphaCursor.setVisibility(View.GONE);
        mAlphaCheckered.setVisibility(View.GONE);

        // The square draws its gradient for the starting hue before any touch happens.
        viewSatBri.setHue(currentHsvColor[0]);
        // Both swatches start equal; only viewNewColor is kept as a field for later updates.
        viewOldColor.setBackgroundColor(initialColor);
        viewNewColor.setBackgroundColor(initialColor);

        // Indices 0 and 1 tell the shared listener type whether the hue strip or the square was
        // touched.
        viewHue.setOnTouchListener(new ColorPickerTouchListener(0, this));
        viewSatBri.setOnTouchListener(new ColorPickerTouchListener(1, this));

        dialog = new AlertDialog.Builder(activity)
                .setPositiveButton(android.R.string.ok, new DialogActionListener(1, this))
                .setNegativeButton(android.R.string.cancel, new DecisionClickListener(1, this))
                .setOnCancelListener(new DialogCancelListener(0, this))
                .setMessage(description)
                .create();
        // Zero spacing lets the picker layout fill the dialog's content area edge to edge.
        dialog.setView(view, 0, 0, 0, 0);

        ViewTreeObserver vto = view.getViewTreeObserver();
        // Measured sizes are only meaningful after a layout pass, so cursor placement is left to
        // this listener, which gets the dialog and its view.
        vto.addOnGlobalLayoutListener(new LayoutReadyListener(this, view));

    }

    /**
     * Move the alpha cursor to coincide with the current alpha.
     */
    public final void updateAlphaCursor() {
        View checkered = mAlphaCheckered;
        // Alpha 255 gives y = 0, the top of the strip, and alpha 0 gives y = height; with height
        // 255 and alpha 51, y = 204.
        float y = checkered.getMeasuredHeight() - (alpha * (float) checkered.getMeasuredHeight() / 255.f);
        View cursor = mAlphaCursor;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        // RelativeLayout margins start inside the container's padding, so the padding is
        // subtracted from the view position. Half the cursor width is also removed so the cursor
        // is centred on the strip's left edge.
        layoutParams.leftMargin = (int) (checkered.getLeft() - Math.floor(cursor.getMeasuredWidth() / 2.0) - viewContainer.getPaddingLeft());
        layoutParams.topMargin = (int) (checkered.getTop() + y - Math.floor(cursor.getMeasuredHeight() / 2.0) - viewContainer.getPaddingTop());
        cursor.setLayoutParams(layoutParams);
    }

    /**
     * Move the hue cursor to coincide with the current hue.
     */
    public final void updateHueCursor() {
        // Hue runs from bottom to top: with height 360 and hue 90, y = 270.
        float y = viewHue.getMeasuredHeight() - (currentHsvColor[0] * viewHue.getMeasuredHeight() / 360.f);
        // Hue 0 would give y = height, the bottom; it is moved to the top so that hue 0 and hue
        // 360 share one position.
        if (y == viewHue.getMeasuredHeight()) y = 0.f;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cursorHue.getLayoutParams();
        layoutParams.leftMargin = (int) (viewHue.getLeft() - Math.floor(cursorHue.getMeasuredWidth() / 2.0) - viewContainer.getPaddingLeft());
        layoutParams.topMargin = (int) (viewHue.getTop() + y - Math.floor(cursorHue.getMeasuredHeight() / 2.0) - viewContainer.getPaddingTop());
        cursorHue.setLayoutParams(layoutParams);
    }

    /**
     * Move the satbri cursor to coincide with the current satbri
     */
    public final void updateSatBriCursor() {
        // Saturation grows to the right and value grows upward: with a 200 by 200 square,
        // saturation 0.25 and value 0.75 give x = 50 and y = 50.
        float x = currentHsvColor[1] * viewSatBri.getMeasuredWidth();
        float y = (1.f - currentHsvColor[2]) * viewSatBri.getMeasuredHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cursorSatBri.getLayoutParams();
        layoutParams.leftMargin = (int) (viewSatBri.getLeft() + x - Math.floor(cursorSatBri.getMeasuredWidth() / 2.0) - viewContainer.getPaddingLeft());
        layoutParams.topMargin = (int) (viewSatBri.getTop() + y - Math.floor(cursorSatBri.getMeasuredHeight() / 2.0) - viewContainer.getPaddingTop());
        cursorSatBri.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds the colour from the HSV state, keeps only its RGB bits and puts alpha on top: HSV
     * (0, 1, 1) with alpha 255 gives 0xFFFF0000.
     */
    public final int getColor() {
        return (Color.HSVToColor(currentHsvColor) & 0x00FFFFFF) | (alpha << 24);
    }
}
