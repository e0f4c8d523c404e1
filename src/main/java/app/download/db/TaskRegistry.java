/*
 * Runs download tasks on one worker thread, taking the queued tasks in order of descending
 * priority. Tasks are submitted through register, which passes them to the executor. unregister
 * and clear act only on tasks that are still waiting in the queue; a task that is already running
 * is left alone.
 */
package app.download.db;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the registered download tasks one after another on a background thread.
 */
public class TaskRegistry {
    private static volatile TaskRegistry instance;

    /**
     * One thread, so tasks never overlap. The comparator puts b before a, so higher priorities are
     * taken first. With priorities 5 and 1, compare(1, 5) = -1, so the 5 comes out of the queue
     * first. While no thread exists yet, the executor runs a submitted task directly and skips the
     * queue, so that task starts regardless of priority. Equal priorities come out in no set
     * order. 11 is only the initial queue capacity.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(11, (a, b) -> Integer.compare(priority(b), priority(a))));

    public static TaskRegistry getInstance() {
        if (instance == null) {
            synchronized (TaskRegistry.class) {
                if (instance == null) {
                    instance = new TaskRegistry();
                }
            }
        }
        return instance;
    }

    private TaskRegistry() {
    }

    private static int priority(Runnable task) {
        // Any Runnable that is not a BaseDownloadTask counts as priority 0.
        return task instanceof BaseDownloadTask ? ((BaseDownloadTask) task).getPriority() : 0;
    }

    public void register(BaseDownloadTask task) {
        executor.execute(task);
    }

    // Takes a task that has not started yet off the queue
    public void unregister(BaseDownloadTask task) {
        if (task != null) {
            // Has no effect on a task that is already running or that has finished.
            executor.remove(task);
        }
    }

    public void clear() {
        executor.getQueue().clear();
    }
}
