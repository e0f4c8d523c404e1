package app.testing;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.net.api.ApiClient;
import app.net.api.UploadConfig;
import okhttp3.OkHttpClient;
import app.security.cipher.NetworkHelper;
import stub.server.ApiStubServer;

/**
 * Host setup for tests that reach the (stand-in) API server.
 */
public class TestHost {

    /**
     * Starts the stub API server and points the app at it. NetworkHelper asks getSystemService for its
     * connectivity and telephony managers under hidden names that are both "": no one object can be both
     * (the cast to TelephonyManager fails), so the helper is made as the code makes it (both null) and is
     * then handed the host's real ConnectivityManager. The config and the categories share one hidden
     * preference key: the gift tabs read it after the categories come and fail (JSON of the config) if
     * the config comes after them, so the host sends one request at a time, in the order the app sends
     * them (config, then categories).
     */
    public static ApiStubServer startServer() {
        Context app = RuntimeEnvironment.getApplication();
        try {
            Field field = NetworkHelper.class.getDeclaredField("connectivityManager");
            field.setAccessible(true);
            field.set(NetworkHelper.getInstance(), app.getSystemService(Context.CONNECTIVITY_SERVICE));
            Field client = ApiClient.class.getDeclaredField("client");
            client.setAccessible(true);
            ApiClient.getInstance();
            ((OkHttpClient) client.get(null)).dispatcher().setMaxRequests(1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ApiStubServer server = ApiStubServer.start();
        UploadConfig.currentBaseUrl = server.baseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds (callbacks posted from HTTP threads), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
