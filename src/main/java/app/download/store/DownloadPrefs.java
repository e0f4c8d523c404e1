/*
 * Stores download settings in the app's preferences: the list of downloaded items as JSON, a
 * running count, and the current DownloadLimit. The limit is parsed once, when the single instance
 * is created, and is then served from memory; saveCurrent replaces both the cached copy and the
 * stored copy. Writes use apply, so they are queued and return before reaching disk. The count, by
 * contrast, is read back from preferences on every call.
 */
package app.download.store;

import com.ralrivia.cctool.app.App;

import java.util.List;

import app.core.common.StringDecoder;
import app.core.common.model.DownloadItem;
import app.core.common.model.limit.DownloadLimit;
import app.security.cipher.AppConfig;
import app.security.cipher.JsonHelper;

/**
 * 下载列表、下载数量和当前配置的本地存储
 */
public class DownloadPrefs {
    private static volatile DownloadPrefs instance;

    /**
     * This default limit stays in use when nothing is stored or when the stored JSON fails to
     * parse.
     */
    private DownloadLimit currentItem = new DownloadLimit();

    private static final String KEY_CURRENT = StringDecoder.decode(new byte[0], new byte[0]);
    private static final String KEY_LIST = StringDecoder.decode(new byte[0], new byte[0]);
    private static final String KEY_COUNT = StringDecoder.decode(new byte[0], new byte[0]);

    private DownloadPrefs() {
        try {
            // A parse failure or a null result leaves the default in place, and exceptions are
            // ignored.
            String json = App.getAppInstance().getPrefs().getString(StringDecoder.decode(new byte[0], new byte[0]), "");
            DownloadLimit loaded = (DownloadLimit) JsonHelper.getInstance().fromJson(json, DownloadLimit.class);
            if (loaded != null) {
                currentItem = loaded;
            }
        } catch (Exception ignore) {
        }
    }


    public static final DownloadPrefs getInstance() {
        if (instance == null) {
            synchronized (DownloadPrefs.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance; volatile makes the finished object visible to other
                // threads.
                if (instance == null) {
                    instance = new DownloadPrefs();
                }
            }
        }
        return instance;
    }


    /**
     * 更新下载列表
     */
    public void saveItems(List<DownloadItem> items) {
        // A null list is ignored, which keeps the last saved list.
        if (items == null) return;
        String json = JsonHelper.getInstance().toJson(items, null);
        App.getAppInstance().getPrefs().edit().putString(KEY_LIST, json).apply();
    }

    /**
     * 更新下载数量
     */
    public void saveCount(int count) {
        App.getAppInstance().getPrefs().edit().putInt(KEY_COUNT, count).apply();
    }

    /**
     * 更新当前配置
     */
    public void saveCurrent(DownloadLimit item) {
        if (item == null) return;
        currentItem = item;
        String json = JsonHelper.getInstance().toJson(currentItem, DownloadLimit.class);
        App.getAppInstance().getPrefs().edit().putString(KEY_CURRENT, json).apply();
    }

    public int getCount() {
        // Returns 0 when no count has been saved.
        return App.getAppInstance().getPrefs().getInt(KEY_COUNT, 0);
    }

    public DownloadLimit getCurrent() {
        return currentItem;
    }

    /***
     * 下载数量+1
     */
    public void incrementCount() {
        // Reads the count, adds one and writes it back, so a stored 3 becomes 4.
        int count = getCount();
        count++;
        App.getAppInstance().getPrefs().edit().putInt(KEY_COUNT, count).apply();
    }


    public boolean isLimitReached() {
        // Any non-null config value under this key makes the method return true without looking at
        // the count.
        if (null != AppConfig.getValue(StringDecoder.decode(new byte[0], new byte[0]))) {
            return true;
        }
        return getCount() < currentItem.maxCount;
    }

    public List<DownloadItem> loadItems() {
        String json = App.getAppInstance().getPrefs().getString(KEY_LIST, "");
        // Parses whatever saveItems last stored; when nothing has been saved, the empty default
        // string is passed to the parser.
        return JsonHelper.getInstance().fromJsonList(json, DownloadItem.class);
    }
}
