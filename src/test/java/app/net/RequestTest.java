/*
 * Checks that requests built from config objects reach their listener with the right outcome,
 * against a local stub server that is started before each test and stopped after it. The run
 * helper attaches a Recorder, executes the request and waits for two callbacks. The assertions
 * then read the callback names, the thread each came on, and the decoded data or the error code.
 * Cases covered are success, a 404 answer, a refused connection (-1), no network (-2) and paged
 * category searches.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import app.common.core.data.response.base.ApiResponse;
import app.common.core.data.response.base.ApiWrapper;
import app.config.key.CategoryConfig;
import app.config.key.GiftConfig;
import app.net.api.UploadConfig;
import app.net.core.BaseRequest;
import app.net.core.CallbackHelper;
import app.testing.TestHost;
import gift.model.GiftPack;
import stub.server.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * A fresh server per test; expected picture URLs are built from its base URL.
     */
    private ApiStubServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records what reaches the listener, and whether it came on the main thread. */
    static class Recorder<T> extends CallbackHelper<T> {
        /**
         * Holds callbacks in arrival order, each as its name plus the thread it ran on, for
         * example "success@main".
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Overwritten on every callback, so after onComplete it holds the response given to
         * onComplete.
         */
        ApiResponse<T> bean;

        @Override
        public void onSuccess(ApiResponse<T> bean) {
            record("success", bean);
        }

        @Override
        public void onFailure(ApiResponse<T> bean) {
            record("failure", bean);
        }

        @Override
        public void onComplete(ApiResponse<T> bean) {
            record("complete", bean);
        }

        private void record(String call, ApiResponse<T> bean) {
            // The current thread's looper equals the main looper only when the callback runs on
            // the main thread.
            calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
            this.bean = bean;
        }
    }

    private static <T> Recorder<T> run(BaseRequest<T> request) {
        Recorder<T> recorder = new Recorder<>();
        request.setCallback(recorder);
        request.execute();
        // Every case expects one outcome callback followed by onComplete, so two entries mark the
        // end of a request.
        TestHost.waitFor(() -> recorder.calls.size() == 2);
        return recorder;
    }

    /**
     * The config is itself the request: run(gift(...)) takes it as a BaseRequest<GiftPack>.
     */
    private static GiftConfig gift(String id) {
        GiftConfig config = new GiftConfig();
        config.setGiftId(id);
        return config;
    }

    @Test
    public void requestPostsActionAndParametersAndHandsDataOfDeclaredType() {
        // Id 103 is a pack the stub server serves.
        Recorder<GiftPack> recorder = run(gift("103"));

        assertEquals(List.of("success@main", "complete@main"), recorder.calls);
        GiftPack pack = recorder.bean.data;
        assertEquals("春节限定礼包", pack.giftPackName);
        assertEquals("CJXD1003", pack.giftPackCardCode);
        assertEquals(server.baseUrl() + "files/p103.gif", pack.staticPics.get(0).url);
    }

    @Test
    public void failingCodeAndRefusedConnectionReachOnFailure() {
        // The stub has no pack 999; its 404 code reaches onFailure through bean.code.
        Recorder<GiftPack> missing = run(gift("999"));
        assertEquals(List.of("failure@main", "complete@main"), missing.calls);
        assertEquals(404, missing.bean.code);

        // Starting and then stopping a second server gives a base URL that nothing listens on.
        ApiStubServer gone = ApiStubServer.start();
        // A static field, so every request made after this line in the test goes to the closed
        // port.
        UploadConfig.currentBaseUrl = gone.baseUrl();
        gone.stop();
        Recorder<GiftPack> refused = run(gift("103"));
        assertEquals(List.of("failure@main", "complete@main"), refused.calls);
        assertEquals(-1, refused.bean.code);
    }

    @Test
    public void offlineFailsWithMinusTwoBeforeAnyCall() {
        // With no active network, the request is expected to fail before it opens a connection.
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        connectivity.setActiveNetworkInfo(null);

        Recorder<GiftPack> recorder = new Recorder<>();
        GiftConfig config = gift("103");
        config.setCallback(recorder);
        // Called without run: nothing is waited for, because both callbacks come synchronously.
        config.execute();

        // told at once, on this (main) thread: no HTTP call was started
        assertEquals(List.of("failure@main", "complete@main"), recorder.calls);
        assertEquals(-2, recorder.bean.code);
    }

    /**
     * Pack ids of one result page, in list order, for a search word within a category.
     */
    private List<String> packIds(String word, String categoryId, int page) {
        CategoryConfig config = new CategoryConfig();
        config.setWord(word);
        config.setCategoryId(categoryId);
        config.setPage(page);
        Recorder<ApiWrapper<GiftPack>> recorder = run(config);
        List<String> ids = new ArrayList<>();
        // Here data is an ApiWrapper, and its list holds the packs of the requested page.
        for (GiftPack pack : recorder.bean.data.list) {
            ids.add(pack.giftPackId);
        }
        return ids;
    }

    @Test
    public void pageRequestGetsMatchingPacksOfThatPage() {
        // category 2 holds 103, 104, 107, 108; three to a page
        assertEquals(List.of("103", "104", "107"), packIds("礼包", "2", 1));
        // Four packs at three a page leave only the fourth for page 2.
        assertEquals(List.of("108"), packIds("礼包", "2", 2));
        // The word filters the category before paging, so page 1 holds just the two packs that
        // match.
        assertEquals(List.of("103", "107"), packIds("春", "2", 1));
        assertEquals(List.of("105", "106"), packIds("钻石", "3", 1));
    }
}
