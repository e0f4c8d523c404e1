/*
 * Tests ImageLoader and ImageLoader2 against a local HttpServer that serves 32 by 32 single-colour
 * GIFs: red for any path, and blue, 500 ms late, for paths starting with /slow. Glide delivers
 * results through the main looper, so idleUntil and assertPlaceholderThenRoundedImage idle it in a
 * loop with 20 ms sleeps until a condition holds or a timeout passes. GraphicsMode NATIVE gives
 * real Bitmap pixels, so colours and corner transparency can be read.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ralrivia.cctool.app.App;
import com.ralrivia.danke.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Loaders fetch GIFs served on 127.0.0.1; into an ImageView they put the placeholder first, then the image with rounded corners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {

    private HttpServer server;
    private String url;
    /**
     * Keeps targets referenced until the test ends; loadRoundedBitmap adds to it.
     */
    private final List<Target<?>> targets = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Colours are 0xRRGGBB. Each GIF holds one colour, so any pixel outside the rounded
        // corners shows it.
        final byte[] body = gif(0xFF0000);
        final byte[] slowBody = gif(0x0000FF);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the slow reply sleep without holding up other requests. Without an
        // executor, the server handles exchanges one at a time on its own thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // "/slow" answers blue, half a second late
            boolean slow = exchange.getRequestURI().getPath().startsWith("/slow");
            byte[] reply = slow ? slowBody : body;
            try {
                Thread.sleep(slow ? 500 : 0);
            } catch (InterruptedException ignored) {
            }
            // Content type and exact length are sent first. Closing the body in try-with-resources
            // ends the exchange.
            exchange.getResponseHeaders().add("Content-Type", "image/gif");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // /cover.gif is the default path and answers red; the adaptive test swaps /cover for /slow
        // to get the late blue reply.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.gif";
    }

    @After
    public void stop() {
        // Glide.tearDown drops Glide's singleton and its caches, so one test's memory cache cannot
        // serve the next.
        server.stop(0);
        Glide.tearDown();
    }

    @Test
    public void requestBuilderLoad3() throws Exception {
        ImageView view = new ImageView(App.getAppInstance());
        // placeholderAndRound gives icon_subway as the placeholder and 8 as the corner radius. The
        // helper then expects that placeholder first and a rounded red image after it.
        new ImageLoader.ImageRequestBuilder()
                .setContext(App.getAppInstance())
                .placeholderAndRound(R.drawable.icon_subway, 8)
                .setModel(url)
                .setImageView(view)
                .load();
        assertPlaceholderThenRoundedImage(view);
    }

    @Test
    public void loadImageWithOptions() throws Exception {
        ImageView view = new ImageView(App.getAppInstance());
        // roundedCornerOptions bundles the placeholder and radius 8 into options that
        // loadImageWithOptions applies to the view.
        ImageLoader2.loadImageWithOptions(url, view, ImageLoader2.roundedCornerOptions(R.drawable.icon_default, 8));
        assertPlaceholderThenRoundedImage(view);
    }

    @Test
    public void loadRounded() throws Exception {
        final ImageView view = new ImageView(App.getAppInstance());
        // loadRounded's target only forwards the result, so the placeholder is set on the view by
        // hand to give the helper a drawable to see change.
        view.setImageResource(R.drawable.icon_default);
        ImageLoader.loadRounded(App.getAppInstance(), url, R.drawable.icon_default, 1f, 8, new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setImageDrawable(resource);
            }
        });
        assertPlaceholderThenRoundedImage(view);
    }

    @Test
    public void requestBuilderTargetHearsFailure() throws Exception {
        final boolean[] failed = {false};
        new ImageLoader.ImageRequestBuilder()
                .setContext(App.getAppInstance())
                .setModel("http://127.0.0.1:1/none.gif")
                .setTarget(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        failed[0] = true;
                    }
                })
                .load();
        // Waits up to 10 seconds, idling the main looper so the failure callback can be delivered.
        idleUntil(() -> failed[0], 10000);
        assertTrue(failed[0]);
    }

    @Test
    public void loadWithListenerGetsBitmap() throws Exception {
        Loaded loaded = new Loaded();
        // The listener receives the decoded bitmap; its pixel at 16,16, the centre of the 32-pixel
        // image, must be red.
        ImageLoader.loadWithListener(url, loaded);
        idleUntil(() -> loaded.count == 1, 10000);
        assertEquals(Color.RED, loaded.last.getPixel(16, 16));
    }

    /** The same rounding is found again in memory; another radius is not served from the first one's cache. */
    @Test
    public void loadRoundedCachesByParameters() throws Exception {
        // Radius 8 twice gives the very same Bitmap object from memory. Radius 0 gives a separate
        // image whose corner pixel at 0,0 is still opaque red, since nothing is cut away.
        Bitmap first = loadRoundedBitmap(8);
        assertSame(first, loadRoundedBitmap(8));
        assertEquals(Color.RED, loadRoundedBitmap(0).getPixel(0, 0));
    }

    /** A wrap-content view asked for a second address keeps its image when the first one arrives later; added to a screen after the loads, as pages are. */
    @Test
    public void adaptiveLoadKeepsLatestAddress() throws Exception {
        ImageView view = new ImageView(App.getAppInstance());
        Loaded loaded = new Loaded();
        // The slow blue load starts first and the fast red one second, on the same view. Both
        // reach the listener, making count 2, yet the view must end on red, the later address.
        ImageLoader2.loadImageAdaptive(url.replace("/cover", "/slow"), view, null, loaded);
        ImageLoader2.loadImageAdaptive(url, view, null, loaded);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        idleUntil(() -> loaded.count == 2, 10000);
        // One more idle runs anything posted after the last callback before the drawable is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(16, 16));
    }

    private Bitmap loadRoundedBitmap(int radius) throws InterruptedException {
        final Drawable[] loaded = {null};
        SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                loaded[0] = resource;
            }
        };
        targets.add(target); // an uncleared target keeps its image active in memory
        ImageLoader.loadRounded(App.getAppInstance(), url, R.drawable.icon_default, 1f, radius, target);
        idleUntil(() -> loaded[0] != null, 10000);
        Thread.sleep(200); // the disk cache write follows delivery
        return ((BitmapDrawable) loaded[0]).getBitmap();
    }

    /** Counts the bitmaps it is given and keeps the last. */
    private static class Loaded implements RequestListener<Bitmap> {
        int count;
        Bitmap last;

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning false lets Glide go on to notify the target as usual.
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            count++;
            last = resource;
            return false;
        }
    }

    /**
     * Returns when the condition holds or after millis milliseconds, without failing itself;
     * callers assert afterwards, so a timeout shows up as a failed assertion.
     */
    private static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static byte[] gif(int rgb) throws Exception {
        // TYPE_INT_RGB has no alpha channel, so every served pixel is opaque, and any transparency
        // found later must come from rounding.
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // ImageIO's GIF writer encodes the image as a single GIF frame.
        ImageIO.write(image, "gif", gif);
        return gif.toByteArray();
    }

    private static void assertPlaceholderThenRoundedImage(ImageView view) throws InterruptedException {
        // The view must already hold a drawable at the start: the loader's placeholder, or the one
        // set by hand in loadRounded.
        Drawable placeholder = view.getDrawable();
        assertNotNull(placeholder);
        long end = System.currentTimeMillis() + 10000;
        // Loops until the drawable differs from the placeholder or 10 seconds pass.
        while (view.getDrawable() == placeholder && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Drawable image = view.getDrawable();
        // The hidden GIF pattern is "" so every url loads as an animation; loadRounded's dontAnimate() gives a still
        Bitmap frame = image instanceof GifDrawable ? ((GifDrawable) image).getFirstFrame() : ((BitmapDrawable) image).getBitmap();
        // Pixel 0,0 lies in the rounded-off corner, so its alpha is 0. The centre, 16,16 for a
        // 32-pixel frame, keeps the served red.
        assertEquals(0, Color.alpha(frame.getPixel(0, 0)));
        assertEquals(Color.RED, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
    }
}
