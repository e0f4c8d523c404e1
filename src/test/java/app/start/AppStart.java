/*
 * Runs InitActivity under Robolectric, with native graphics, against a local API server, then lets
 * the main looper work for five seconds. It prints the visible non-empty texts of the window in
 * tree order and draws the decor view into a 720 by 1600 bitmap saved as target/home.png.
 * Afterwards it takes the activity through pause, stop and destroy, and the server is stopped in
 * finally.
 */
package app.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrivia.cctool.activity.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.testing.TestHost;
import stub.server.ApiStubServer;

/**
 * The start: runs InitActivity under Robolectric against the stand-in API server, prints the texts
 * the home screen shows and writes a picture of it to target/home.png. Run it with the README's
 * start command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiStubServer server = TestHost.startServer();
        try {
            ActivityController<InitActivity> controller = Robolectric.buildActivity(InitActivity.class).setup();
            // Waits a fixed five seconds rather than for a condition, idling the main looper every
            // 50 ms so that results posted from background threads are applied.
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            View root = controller.get().getWindow().getDecorView();
            System.out.println("Home screen texts:");
            printTexts(root);
            // 720 by 1600 pixels matches the class qualifiers: 360 by 800 dp at xhdpi, which is
            // two pixels per dp.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1600);
            Bitmap bitmap = Bitmap.createBitmap(720, 1600, Bitmap.Config.ARGB_8888);
            // Real pixels come from this draw only under the NATIVE graphics mode set on the
            // class.
            root.draw(new Canvas(bitmap));
            File png = new File("target/home.png");
            // Creates target first so that opening the output stream does not fail when the
            // directory is missing.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
