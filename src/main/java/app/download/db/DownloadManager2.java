/*
 * Keeps one download task per package name and drives those tasks from intents: an intent extra
 * names the action, which starts, pauses, pauses all or deletes tasks. Started tasks go into the
 * tasks map and into TaskRegistry, and every task reports back through the single TaskListener.
 * Each listener callback saves the bean with DownloadRecords and broadcasts it through
 * DownloadReceiver. The callbacks that end a task also drop its map entry, so a later start for
 * the same package is accepted. The map, the listener and the application context are shared by
 * every task through the one instance.
 */
package app.download.db;

import android.content.Context;
import android.content.Intent;

import com.ralrivia.cctool.app.App;
import com.ralrivia.cctool.helper.download.VSDownloadFileBean;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.core.common.StringDecoder;

public class DownloadManager2 {
    private static final String EMPTY = "";
    private static volatile DownloadManager2 instance;

    /**
     * Keyed by packageName; the start branch adds an entry only when none exists, so each package
     * has at most one tracked task.
     */
    private ConcurrentHashMap<String, FileDownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * One listener is shared by every task created here, so all progress and end events come back
     * into this instance.
     */
    private DownloadManager2.TaskListener listener = new DownloadManager2.TaskListener();

    private Context context = App.getAppInstance();

    public static DownloadManager2 getInstance() {
        // Locks on every call, not just the first, so the instance is created once even when
        // threads race.
        synchronized (DownloadManager2.class) {
            if (instance == null) {
                instance = new DownloadManager2();
            }
        }
        return instance;
    }

    private DownloadManager2() {
    }

    public void handleIntent(Intent intent) {
        // The action extra is compared against decoded constants in turn; the first match wins,
        // and a missing or unmatched action does nothing.
        String stringExtra = intent.getStringExtra(StringDecoder.decode(new byte[0], new byte[0]));
        if (StringDecoder.decode(new byte[0], new byte[0]).equals(stringExtra)) {
            cancelAll();
        } else if (StringDecoder.decode(new byte[0], new byte[0]).equals(stringExtra)) {
            cancelTask(intent.getParcelableExtra(StringDecoder.decode(new byte[0], new byte[0])));
        } else if (StringDecoder.decode(new byte[0], new byte[0]).equals(stringExtra)) {
            deleteTask(intent.getParcelableExtra(StringDecoder.decode(new byte[0], new byte[0])));
        } else if (StringDecoder.decode(new byte[0], new byte[0]).equals(stringExtra)) {
            // Any exception in the start path, including one from a null existing bean or a null
            // file name, is printed, and no task is added.
            try {
                VSDownloadFileBean downloadBean = intent.getParcelableExtra(StringDecoder.decode(new byte[0], new byte[0]));
                if (downloadBean != null) {
                    String packageName = downloadBean.packageName;
                    if (!tasks.containsKey(packageName)) {
                        VSDownloadFileBean existingBean = DownloadManager.getInstance().getBean(packageName);
                        // 文件名不同时删除旧的本地文件
                        if (!downloadBean.fileName.equals(existingBean.fileName)) {
                            if (existingBean.localFile != null) {
                                existingBean.localFile.delete();
                            }
                        }
                        // The task is registered with TaskRegistry before it enters the map, and
                        // it reports through the shared listener.
                        FileDownloadTask task = new FileDownloadTask(context, downloadBean, listener);
                        TaskRegistry.getInstance().register(task);
                        tasks.put(packageName, task);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void removeTask(String packageName) {
        tasks.remove(packageName);
    }

    private synchronized void cancelTask(VSDownloadFileBean fileDownloadBean) {
        try {
            // The entry is removed before the task is paused, so it is no longer tracked even if
            // pausing throws.
            FileDownloadTask remove = tasks.remove(fileDownloadBean.packageName);
            TaskRegistry.getInstance().unregister(remove);
            if (remove != null) {
                remove.pause();
            }
            // Reported as complete even when no task was tracked, so the bean is still recorded
            // and broadcast.
            listener.onComplete(fileDownloadBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void cancelAll() {
        if (tasks != null) {
            Set<Map.Entry<String, FileDownloadTask>> entrySet = tasks.entrySet();
            Iterator<Map.Entry<String, FileDownloadTask>> it = entrySet.iterator();
            // The registry is emptied in one call before the tasks are paused one by one.
            TaskRegistry.getInstance().clear();
            while (it.hasNext()) {
                FileDownloadTask value = it.next().getValue();
                if (value != null) {
                    value.pause();
                    // onComplete calls removeTask on the map that is being iterated; the
                    // ConcurrentHashMap iterator is weakly consistent, so this does not throw, and
                    // this thread already holds the monitor that the synchronized removeTask
                    // needs.
                    listener.onComplete(value.getFileBean());
                }
            }
            tasks.clear();
        }
    }

    private synchronized void deleteTask(VSDownloadFileBean fileDownloadBean) {
        try {
            FileDownloadTask remove = tasks.remove(fileDownloadBean.packageName);
            TaskRegistry.getInstance().unregister(remove);
            if (remove != null) {
                // Calls cancel rather than pause; onDelete then removes the local file and the
                // stored record.
                remove.cancel();
            }
            listener.onDelete(fileDownloadBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every callback records the bean through DownloadRecords and broadcasts it with
     * DownloadReceiver under a decoded action; onComplete, onError, onPaused and onDelete also
     * drop the map entry.
     */
    public class TaskListener implements DownloadListener {
        private TaskListener() {
        }

        @Override
        public void onComplete(VSDownloadFileBean fileDownloadBean) {
            removeTask(fileDownloadBean.packageName);
            DownloadRecords.insert(fileDownloadBean);
            DownloadReceiver.sendAction(context, fileDownloadBean, StringDecoder.decode(new byte[0], new byte[0]));
        }

        @Override
        public void onStop(VSDownloadFileBean fileDownloadBean) {
            DownloadRecords.insert(fileDownloadBean);
            DownloadReceiver.sendAction(context, fileDownloadBean, StringDecoder.decode(new byte[0], new byte[0]));
        }

        @Override
        public void onWait(VSDownloadFileBean fileDownloadBean) {
            DownloadRecords.insert(fileDownloadBean);
            DownloadReceiver.sendAction(context, fileDownloadBean, StringDecoder.decode(new byte[0], new byte[0]));
        }

        @Override
        public void onError(VSDownloadFileBean fileDownloadBean, String error) {
            removeTask(fileDownloadBean.packageName);
            // The error text overwrites versionName, so that it reaches both the stored record and
            // the broadcast.
            fileDownloadBean.versionName = error;
            DownloadRecords.insert(fileDownloadBean);
            DownloadReceiver.sendAction(context, fileDownloadBean, StringDecoder.decode(new byte[0], new byte[0]));
        }

        @Override
        public void onProgress(VSDownloadFileBean fileDownloadBean) {
            DownloadRecords.insert(fileDownloadBean);
            DownloadReceiver.sendAction(context, fileDownloadBean, StringDecoder.decode(new byte[0], new byte[0]));
        }

        @Override
        public void onPaused(VSDownloadFileBean fileDownloadBean) {
            removeTask(fileDownloadBean.packageName);
            DownloadRecords.insert(fileDownloadBean);
            DownloadReceiver.sendAction(context, fileDownloadBean, StringDecoder.decode(new byte[0], new byte[0]));
        }

        @Override
        public void onDelete(VSDownloadFileBean fileDownloadBean) {
            removeTask(fileDownloadBean.packageName);
            fileDownloadBean.localFile.delete();
            // Removes the stored record for the package instead of inserting one.
            DownloadRecords.deleteByPackage(fileDownloadBean.packageName);
            DownloadReceiver.sendAction(context, fileDownloadBean, StringDecoder.decode(new byte[0], new byte[0]));
        }
    }
}
