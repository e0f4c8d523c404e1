/*
 * Tests DownloadPrefs against responses from the API stub that TestHost starts before each test
 * and stops after it. fetch runs a request, waits for its data and returns it for saving. The
 * first test saves the config, the categories and the count and reads each back. The second saves
 * them in turn and checks what the preferences hold after each save.
 */
package app.download.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONException;
import com.ralrivia.cctool.app.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.core.data.response.base.ApiResponse;
import app.config.key.AppKeyConfig;
import app.config.key.ChannelConfig;
import app.core.common.model.DownloadItem;
import app.core.common.model.limit.DownloadLimit;
import app.net.core.BaseRequest;
import app.net.core.CallbackHelper;
import app.testing.TestHost;
import stub.server.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadPrefsTest {
    private ApiStubServer server;
    /**
     * One DownloadPrefs, from getInstance, serves both tests.
     */
    private final DownloadPrefs prefs = DownloadPrefs.getInstance();

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // fetches what a request answers, as the home page does before saving it
    private static <T> T fetch(BaseRequest<T> request) {
        // A list carries the callback's data out to the waiting lambda. waitFor polls until the
        // list holds one item, and the first item is returned.
        List<T> data = new ArrayList<>();
        request.setCallback(new CallbackHelper<T>() {
            @Override
            public void onSuccess(ApiResponse<T> bean) {
                data.add(bean.data);
            }
        });
        request.execute();
        TestHost.waitFor(() -> !data.isEmpty());
        return data.get(0);
    }

    @Test
    public void savesAndLoadsConfigCategoriesAndCount() {
        prefs.saveCurrent(fetch(new AppKeyConfig()));
        DownloadLimit current = prefs.getCurrent();
        assertEquals("星海物语", current.title);
        assertEquals(2, current.versionInfo.versionCode);

        prefs.saveItems(fetch(new ChannelConfig()));
        List<DownloadItem> items = prefs.loadItems();
        assertEquals(3, items.size());
        assertEquals("节日礼包", items.get(1).name);

        // With maxCount - 1 saved, one increment brings the count to exactly maxCount, and
        // isLimitReached then turns from true to false.
        prefs.saveCount(current.maxCount - 1);
        assertTrue(prefs.isLimitReached()); // true while copies are left
        prefs.incrementCount();
        assertEquals(current.maxCount, prefs.getCount());
        assertFalse(prefs.isLimitReached());
    }

    @Test
    public void hiddenKeysShareOneSlotSoEachSaveOverwritesTheOthers() {
        // Reading the app's preferences file directly lets the test see the raw stored entries
        // behind DownloadPrefs.
        SharedPreferences shared = App.getAppInstance().getPrefs();
        prefs.saveCurrent(fetch(new AppKeyConfig()));
        // the categories list cannot be read from the saved config
        assertThrows(JSONException.class, prefs::loadItems);

        prefs.saveItems(fetch(new ChannelConfig()));
        // counting a copy reads the slot as a number: it holds the categories' text
        assertThrows(ClassCastException.class, prefs::getCount);

        prefs.saveCount(1);
        // After the three saves, getAll shows a single entry, the Integer 1 written by saveCount.
        Map<String, ?> all = shared.getAll();
        assertEquals(1, all.size());
        assertEquals(1, all.values().iterator().next());
        assertThrows(ClassCastException.class, prefs::loadItems);
        assertEquals("星海物语", prefs.getCurrent().title); // only the copy in memory is left
    }
}
