/*
 * Launches the app's main activity under Robolectric with native graphics, with the server from
 * AppHarness.start running so the screen's requests get answers. It lets AppHarness.run advance
 * the app, then follows at most one hand-over to a screen the first activity started. It prints
 * every visible, non-empty text in the final screen's view tree and draws its decor view into
 * target/screen.png. The server is stopped as the last step.
 */
package app.flare.flare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.flare.flare.mainactivity.MainActivity;
import app.flare.server.FlareServer;

/**
 * Starts the app as Android would, under Robolectric: mvn -q test -Dtest=AppLauncher
 * Prints the texts the screen shows and writes target/screen.png. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        FlareServer server = AppHarness.start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the main screen time to load first: getNextStartedActivity only sees starts
        // recorded up to this point.
        AppHarness.run(3000);
        // Only the first queued start is followed; a further hand-over from the second screen is
        // not.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // The first run hands over to another screen: start it as Android would.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            AppHarness.run(2000);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps createBitmap from throwing on a zero width or height when the decor
        // view has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
        server.stop();
    }

    /**
     * Pre-order, depth-first walk: the early return hides a view that is not VISIBLE together with
     * its whole subtree, because children are only visited after the check.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
