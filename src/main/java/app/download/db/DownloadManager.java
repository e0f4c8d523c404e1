/*
 * Keeps a map of download beans keyed by package name. The map is filled from DownloadRecords when
 * the singleton is first created. Each command is packed into an Intent with the bean, an action
 * and an optional value. The Intent is then handed straight to DownloadManager2.handleIntent in
 * the same process rather than sent through the system. Only start adds to the map and only delete
 * removes from it; the other commands leave it unchanged.
 */
package app.download.db;

import android.content.Intent;

import com.ralrivia.cctool.app.App;
import com.ralrivia.cctool.helper.download.VSDownloadFileBean;

import java.util.concurrent.ConcurrentHashMap;

import app.core.common.bean.common.version.VersionInfo;
import app.security.cipher.CacheFiles;

/**
 * The app's side of the downloads: keeps the beans of the download records and hands each
 * command to DownloadManager2 as an intent carrying the bean and the action.
 */
public class DownloadManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile DownloadManager instance;

    /**
     * Keyed by packageName, so a second bean for the same package replaces the first.
     */
    private final ConcurrentHashMap<String, VSDownloadFileBean> beans = new ConcurrentHashMap<>();

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
        // Restores the saved records into the map once, when the singleton is built.
        DownloadRecords.loadAll(beans);
    }

    // Fetches the new version of this app that the update dialog offers
    public void startDownload(VersionInfo info) {
        // Package name, URL, version and size all come from the server's VersionInfo.
        VSDownloadFileBean bean = new VSDownloadFileBean();
        bean.packageName = App.getAppInstance().getPackageName();
        bean.fileName = info.downloadUrl; // FileDownloadTask fetches fileName
        bean.url = info.downloadUrl;
        bean.versionName = info.versionName;
        bean.totalSize = info.fileSize;
        bean.localFile = CacheFiles.getCacheFile(bean.packageName, String.valueOf(bean.status));
        start(bean);
    }

    public VSDownloadFileBean getBean(String packageName) {
        VSDownloadFileBean bean = beans.get(packageName);
        // Falls back to DownloadRecords for a package that is not in the map, for example one that
        // delete has removed.
        return bean != null ? bean : DownloadRecords.findByPackage(packageName);
    }

    public void start(VSDownloadFileBean bean) {
        // The bean is put in the map before the command is sent, so getBean finds it as soon as
        // DownloadManager2 starts acting on it.
        beans.put(bean.packageName, bean);
        send(bean, DownloadReceiver.ACTION_START, null);
    }

    public void pause(VSDownloadFileBean bean) {
        send(bean, DownloadReceiver.ACTION_PAUSE, null);
    }

    public void cancel(VSDownloadFileBean bean) {
        send(bean, DownloadReceiver.ACTION_CANCEL, null);
    }

    public void delete(VSDownloadFileBean bean) {
        // The bean is taken out of the map before the delete command is sent.
        beans.remove(bean.packageName);
        send(bean, DownloadReceiver.ACTION_DELETE, null);
    }

    public void stop(VSDownloadFileBean bean, String value) {
        send(bean, DownloadReceiver.ACTION_STOP, value);
    }

    public void retry(VSDownloadFileBean bean) {
        send(bean, DownloadReceiver.ACTION_RETRY, null);
    }

    public void restart(VSDownloadFileBean bean) {
        send(bean, DownloadReceiver.ACTION_RESTART, null);
    }

    private void send(VSDownloadFileBean bean, String action, String value) {
        Intent intent = new Intent();
        intent.putExtra(DownloadReceiver.EXTRA_BEAN, bean);
        intent.putExtra(DownloadReceiver.EXTRA_ACTION, action);
        // Only stop passes a value; the other commands add no EXTRA_VALUE.
        if (value != null) {
            intent.putExtra(DownloadReceiver.EXTRA_VALUE, value);
        }
        DownloadManager2.getInstance().handleIntent(intent);
    }
}
