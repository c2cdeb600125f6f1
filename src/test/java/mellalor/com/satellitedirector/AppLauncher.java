package mellalor.com.satellitedirector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.AppDriver;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import mellalor.com.satellitedirector.activity.FullscreenActivity;

/**
 * Starts the app under Robolectric, outside the test suite (the name does not match surefire's
 * test patterns): {@code mvn -q -Pstart}. Launches the activity the manifest marks MAIN/LAUNCHER,
 * agrees to the consent, prints the texts of the page shown and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Running the class through JUnitCore lets the Robolectric runner build the Android
     * environment; exit code 0 only when the single test passed, so a failed start fails the
     * command.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The user allows the permission prompts, answers the consent with "Agree" and waits for the pages.
        FullscreenActivity activity = AppDriver.startApp();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Started:     " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        // Only the view of the current page's fragment is walked, so texts of other pages held by
        // the pager are not printed.
        printTexts(((Fragment) activity.pagerAdapter.fragments.get(activity.currentPage)).getView());
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size; a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory and target must already exist, or
        // FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen:      " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /**
     * Depth-first walk; empty texts and views hidden by themselves or by any ancestor (isShown)
     * are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
