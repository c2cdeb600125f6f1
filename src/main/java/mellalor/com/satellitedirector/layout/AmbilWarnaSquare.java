/*
 * Paints a saturation/value square for one hue. A horizontal white-to-hue gradient is multiplied
 * by a vertical white-to-black gradient, so the top-left corner is white, the top-right is the
 * pure hue and the bottom edge is black. setHue changes only the hue and triggers a redraw.
 */
package mellalor.com.satellitedirector.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class AmbilWarnaSquare extends View {
    public Paint paint;
    /**
     * Hue, saturation and value as Color.HSVToColor reads them; saturation and value stay at 1, so
     * col is always the fully saturated, full-brightness hue.
     */
    public final float[] hsv = new float[]{1.0F, 1.0F, 1.0F};
    public LinearGradient valueGradient;

    public AmbilWarnaSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmbilWarnaSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @SuppressLint("DrawAllocation")
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The vertical gradient is built on every draw from the current height, so a later size
        // change is followed.
        if (this.paint == null) {
            this.paint = new Paint();
        }
        this.valueGradient = new LinearGradient(0.0F, 0.0F, 0.0F, (float) this.getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);

        int col = Color.HSVToColor(this.hsv);
        LinearGradient hueGradient = new LinearGradient(0.0F, 0.0F,
                (float) this.getMeasuredWidth(), 0.0F,
                Color.WHITE, col,
                Shader.TileMode.CLAMP);
        // MULTIPLY darkens the horizontal colour by the vertical grey; halfway down, each pixel is
        // about half as bright as the top row.
        ComposeShader shader = new ComposeShader(this.valueGradient, hueGradient,
                PorterDuff.Mode.MULTIPLY);
        this.paint.setShader(shader);
        canvas.drawRect(0.0F, 0.0F, (float) this.getMeasuredWidth(),
                (float) this.getMeasuredHeight(), this.paint);
    }

    public void setHue(float hue) {
        // Hue is in degrees, as Color.HSVToColor reads it; invalidate leads to onDraw, which
        // rebuilds both gradients from the new colour.
        this.hsv[0] = hue;
        this.invalidate();
    }
}
