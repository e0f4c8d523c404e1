package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralrivia.cctool.app.App;
import com.ralrivia.danke.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** Each loader puts a GIF served on 127.0.0.1 into an ImageView: placeholder first, then the image with rounded corners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {

    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0xFF0000);
            }
        }
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", gif);
        final byte[] body = gif.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/gif");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.gif";
    }

    @After
    public void stop() {
        server.stop(0);
        Glide.tearDown();
    }

    @Test
    public void requestBuilderLoad3() throws Exception {
        ImageView view = new ImageView(App.getAppInstance());
        new ImageLoader.ImageRequestBuilder()
                .setContext(App.getAppInstance())
                .placeholderAndRound(R.drawable.icon_subway, 8)
                .setModel(url)
                .setImageView(view)
                .load3();
        assertPlaceholderThenRoundedImage(view);
    }

    @Test
    public void loadImageWithOptions() throws Exception {
        ImageView view = new ImageView(App.getAppInstance());
        ImageLoader2.loadImageWithOptions(url, view, ImageLoader2.roundedCornerOptions(R.drawable.icon_default, 8));
        assertPlaceholderThenRoundedImage(view);
    }

    @Test
    public void loadRounded() throws Exception {
        final ImageView view = new ImageView(App.getAppInstance());
        view.setImageResource(R.drawable.icon_default);
        ImageLoader.loadRounded(App.getAppInstance(), url, R.drawable.icon_default, 1f, 8, new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setImageDrawable(resource);
            }
        });
        assertPlaceholderThenRoundedImage(view);
    }

    private static void assertPlaceholderThenRoundedImage(ImageView view) throws InterruptedException {
        Drawable placeholder = view.getDrawable();
        assertNotNull(placeholder);
        long end = System.currentTimeMillis() + 10000;
        while (view.getDrawable() == placeholder && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Drawable image = view.getDrawable();
        // The hidden GIF pattern is "" so every url loads as an animation; loadRounded's dontAnimate() gives a still
        Bitmap frame = image instanceof GifDrawable ? ((GifDrawable) image).getFirstFrame() : ((BitmapDrawable) image).getBitmap();
        assertEquals(0, Color.alpha(frame.getPixel(0, 0)));
        assertEquals(Color.RED, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
    }
}
