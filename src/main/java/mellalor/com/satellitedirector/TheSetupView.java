/*
 * Draws a tilt target used during setup. The view registers itself with the application so its
 * mode can be changed from outside. In the mode mapped to case 1, each draw places a fixed black
 * target at three-quarter width and a coloured disc that moves with roll and pitch. When the disc
 * comes close to the target, setHintShown(true) is called.
 */
package mellalor.com.satellitedirector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;

public class TheSetupView extends View {

    private Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Path arrowPath;

    private int mode = Mode.DEFAULT;
    private Orientation orientation = new Orientation();
    private final int offset = 25;

    private MyApplication app;

    public TheSetupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TheSetupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        arrowPath = new Path();
        arrowPath.moveTo(0, -50);
        arrowPath.lineTo(-20, 60);
        arrowPath.lineTo(0, 50);
        arrowPath.lineTo(20, 60);
        arrowPath.close();
        app = (MyApplication) context.getApplicationContext();
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setStrokeWidth(4.0f);
        arrowPaint.setColor(app.getStarColor());
        // Registration lets the app call setMode on this view.
        app.setSetupView(this);
    }

    /**
     * Invalidates so the new mode is drawn at once.
     */
    public final void setMode(int newMode) {
        mode = newMode;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int cx = (canvas.getWidth() / 2);
        int cy = (canvas.getHeight() / 2);
        int cx2 = canvas.getWidth() * 3 / 4;
        int cy2;

        float screenBase0to240 = (float) Math.max(1, Math.min(canvas.getWidth() / 240, canvas.getHeight() / 400));

        // cy2 is always half the height; cy becomes the smaller half-dimension and is the disc's
        // horizontal centre and scale.
        if (cx > cy) {
            cy2 = cy;
        } else {
            cy2 = cy;
            cy = cx;
        }

        orientation = app.getOrientationData();

        // mode must be at least 1, because it indexes caseIndex[mode - 1].
        switch (ModeSwitchMap.caseIndex[mode - 1]) {
            case 1:
                // Draw target
                arrowPaint.setColor(Color.BLACK);
                canvas.drawCircle(cx2, cy2, 18.0f * screenBase0to240, arrowPaint);
                arrowPaint.setColor(app.getStarColor());
                final float cx3 = cy * FloatMath.sin((float)Math.toRadians(orientation.roll)) + cy;
                final float cy3 = cy2 + cy2 * FloatMath.sin((float)Math.toRadians(orientation.pitch));
                canvas.drawCircle(cx3, cy3, 16.0f * screenBase0to240, arrowPaint);
                // Counts as on target once both axes are within 3*scale px, for example 3 px at
                // scale 1.
                if ((Math.abs(cx3 - cx2) < (3.0f * screenBase0to240)) && (Math.abs(cy3 - cy2) < (3.0f * screenBase0to240))) {
                    app.setHintShown(true);
                }
                break;

            default:
                break;
        }
    }

}
