/*
 * Draws an alignment aid: a fixed black target circle, and a marker circle in the satellite colour
 * whose place follows the roll and pitch in the application's dialPosition. When the marker lies
 * on the target, it sets the application's cameraFlag. init registers the view with the
 * application as its setupView.
 */
package mellalor.com.satellitedirector.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.satellite.DialPosition;

import mellalor.com.satellitedirector.data.MyApplication;

public class TheSetupView extends View {
    public MyApplication app;
    public final Paint paint;

    public TheSetupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.init(context);
    }

    public TheSetupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.init(context);
    }

    // Sets up the paint and registers this view with the application.
    public final void init(Context context) {
        this.app = (MyApplication) context.getApplicationContext();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(4.0F);
        this.paint.setColor(this.app.satelliteColor);
        this.app.setupView = this;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        // Example for a 480x800 view: y starts at 240 and x at 400. Since 240 <= 400 they swap,
        // giving x 240 and y 400, so the target sits at (360, 400).
        int y = width / 2;
        int x = height / 2;
        int centerX = 3 * width / 4;

        // y holds the vertical centre, x the smaller half
        if (y <= x) {
            int larger = x;
            x = y;
            y = larger;
        } else {
            y = x;
        }

        // Integer division sets the scale. 480x800 gives min(2, 2) = 2, and a view narrower than
        // 240 or shorter than 400 gets 1.
        float scale = Math.max(1, Math.min(width / 240, height / 400));

        DialPosition position;

        synchronized (app.dialPosition) {
            position = app.dialPosition;
        }

        this.paint.setColor(Color.BLACK);
        // The black target sits at three quarters of the width and at half the height.
        canvas.drawCircle(centerX, y, 18.0F * scale, this.paint);
        this.paint.setColor(this.app.satelliteColor);

        // With zero roll and pitch the marker sits at (x, y). In the 480x800 example a roll of -30
        // degrees gives 240 + 120 = 360, which puts it on the target.
        float markerX = (float) (x - x * Math.sin(Math.toRadians(position.roll)));
        float markerY = (float) (y + y * Math.sin(Math.toRadians(-position.pitch)));

        canvas.drawCircle(markerX, markerY, 16.0F * scale, this.paint);

        // the marker is close enough to the target circle
        if (Math.abs(markerX - centerX) < 3.0F * scale &&
                Math.abs(markerY - y) < 3.0F * scale) {
            // This view only sets the flag and never clears it; the check runs on every draw.
            this.app.cameraFlag = true;
        }

    }
}
