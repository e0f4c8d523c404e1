/*
 * Robolectric tests of the download path: DownloadManager.startDownload and a FileDownloadTask for
 * its bean, a paused task leaving DownloadManager2, the DownloadReceiver broadcast, and
 * DownloadRecords with NetProvider behind ProviderConstants.CONTENT_URI. Each test builds its own
 * objects on the Application from RuntimeEnvironment. The first test also starts the API stub from
 * TestHost and a local HttpServer, and stops both in finally.
 */
package app.download.db;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.ralrivia.cctool.helper.download.VSDownloadFileBean;
import com.ralrivia.cctool.network.db.NetProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.common.bean.common.version.VersionInfo;
import app.testing.TestHost;
import stub.server.ApiStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download jobs, each as far as the hidden strings let it run.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @Test
    public void updateDownloadStopsAtHiddenRequestMethod() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiStubServer api = TestHost.startServer();
        // Counts requests that reach the file server; the test later expects it to stay at 0.
        AtomicInteger hits = new AtomicInteger();
        // The body's length is also given as VersionInfo.fileSize, so the declared size matches
        // what the server would send.
        byte[] apk = new byte[50000];
        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back to
        // build downloadUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            // Gives StatFs values for the data directory, with 1000 total, free and available
            // blocks, so a space check there has numbers to read.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
            // A host with no network: Robolectric's default networks have no type name, a device's have
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            VersionInfo info = new VersionInfo();
            info.versionCode = 2;
            info.downloadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
            info.fileSize = apk.length;
            DownloadManager.getInstance().startDownload(info);
            // startDownload keeps a bean that getBean finds by the app's package name, with the
            // download URL as its fileName.
            VSDownloadFileBean bean = DownloadManager.getInstance().getBean(app.getPackageName());
            assertEquals(info.downloadUrl, bean.fileName);

            // The task DownloadManager2 would register for the start command (its hidden intent keys
            // collide, so the command is read as "cancel all" and no task starts)
            BlockingQueue<String> events = new LinkedBlockingQueue<>();
            // Registering the task is what runs it, since the first event expected afterwards is
            // start.
            TaskRegistry.getInstance().register(new FileDownloadTask(app, bean, new DownloadListener() {
                @Override
                public void onStart(VSDownloadFileBean fileBean) {
                    events.add("start");
                }

                @Override
                public void onProgress(VSDownloadFileBean fileBean) {
                    events.add("progress");
                }

                @Override
                public void onComplete(VSDownloadFileBean fileBean) {
                    events.add("complete");
                }

                @Override
                public void onError(VSDownloadFileBean fileBean, String error) {
                    events.add("error");
                }
            }));
            // Each poll waits up to 10 seconds and gives null on timeout, which fails the equals,
            // so both the order, start then error, and the arrival of each are checked.
            assertEquals("start", events.poll(10, TimeUnit.SECONDS));
            // The hidden request method is "": HttpURLConnection refuses it before connecting
            assertEquals("error", events.poll(10, TimeUnit.SECONDS));
            // Zero hits and no local file together show that nothing was fetched or saved.
            assertEquals(0, hits.get());
            assertFalse(bean.localFile.exists());
        } finally {
            // Stopping in finally frees the port and the stub even when an assertion fails.
            server.stop(0);
            api.stop();
        }
    }

    @Test
    public void pausedTaskLeavesTheManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager2 manager = DownloadManager2.getInstance();
        // Reflection reaches DownloadManager2's private tasks map and listener, so the task is
        // built with the manager's own listener, as the manager would build it.
        Field tasksField = DownloadManager2.class.getDeclaredField("tasks");
        Field listenerField = DownloadManager2.class.getDeclaredField("listener");
        tasksField.setAccessible(true);
        listenerField.setAccessible(true);
        // Field.get returns the manager's own map, so the put below is seen by the manager.
        Map<String, FileDownloadTask> tasks = (Map<String, FileDownloadTask>) tasksField.get(manager);
        VSDownloadFileBean bean = new VSDownloadFileBean();
        bean.packageName = "test.package";
        // the task handleIntent makes for a start command (its colliding hidden keys keep it from there)
        FileDownloadTask task = new FileDownloadTask(app, bean, (DownloadListener) listenerField.get(manager));
        // The task is keyed by packageName; the next check expects that key to be gone after the
        // pause.
        tasks.put(bean.packageName, task);

        task.onPaused(bean); // as its read loop reports a pause
        assertFalse(tasks.containsKey(bean.packageName));
        // the record goes to the hidden URI (no provider), the broadcast to DownloadReceiver
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertTrue(shadowOf(app).getReceiversForIntent(sent.get(0)).get(0) instanceof DownloadReceiver);
    }

    @Test
    public void receiverLosesBeanToCollidingKeys() {
        Application app = RuntimeEnvironment.getApplication();
        VSDownloadFileBean bean = new VSDownloadFileBean();
        bean.packageName = "test.package";
        bean.fileName = "http://127.0.0.1/app.apk";
        // sendAction broadcasts the bean with ACTION_START. Idling the main looper then delivers
        // it to the receiver before the checks run.
        DownloadReceiver.sendAction(app, bean, DownloadReceiver.ACTION_START);
        ShadowLooper.idleMainLooper();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertTrue(shadowOf(app).getReceiversForIntent(sent.get(0)).get(0) instanceof DownloadReceiver);
        // EXTRA_BEAN and EXTRA_ACTION are both "": the action overwrote the bean, onReceive returns
        assertNull(sent.get(0).getParcelableExtra(DownloadReceiver.EXTRA_BEAN));
        // DownloadManager still has a bean for the package, but its fileName is null, so the URL
        // that was sent never reached it.
        assertNull(DownloadManager.getInstance().getBean(bean.packageName).fileName);
    }

    @Test
    public void recordsStopAtHiddenUriAndDatabaseName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VSDownloadFileBean bean = new VSDownloadFileBean();
        bean.packageName = "test.package";
        // insert and loadAll both go through ProviderConstants.CONTENT_URI. loadAll fills the map
        // it is given, which stays empty, and a direct query on that URI gives null.
        DownloadRecords.insert(bean);
        ConcurrentHashMap<String, VSDownloadFileBean> all = new ConcurrentHashMap<>();
        DownloadRecords.loadAll(all);
        // CONTENT_URI's scheme, authority and path are hidden: no provider answers it
        assertTrue(all.isEmpty());
        ContentResolver resolver = app.getContentResolver();
        assertNull(resolver.query(ProviderConstants.CONTENT_URI, null, null, null, null));

        // NetProvider under its manifest authority: DbHelper's hidden database name "" fails
        // in getDatabasePath before the (hidden) table SQL is run
        String authority = app.getPackageManager()
                .getProviderInfo(new ComponentName(app, NetProvider.class), 0).authority;
        Uri uri = ProviderConstants.CONTENT_URI.buildUpon()
                .scheme(ContentResolver.SCHEME_CONTENT).authority(authority).build();
        ContentValues values = new ContentValues();
        // insert, bulkInsert, query and update each throw StringIndexOutOfBoundsException, while
        // delete returns -1 and getType returns null without throwing.
        assertThrows(StringIndexOutOfBoundsException.class, () -> resolver.insert(uri, values));
        assertThrows(StringIndexOutOfBoundsException.class,
                () -> resolver.bulkInsert(uri, new ContentValues[] {values}));
        assertThrows(StringIndexOutOfBoundsException.class, () -> resolver.query(uri, null, null, null, null));
        assertThrows(StringIndexOutOfBoundsException.class, () -> resolver.update(uri, values, null, null));
        assertEquals(-1, resolver.delete(uri, null, null));
        assertNull(resolver.getType(uri)); // NetProvider matches no URI
    }
}
