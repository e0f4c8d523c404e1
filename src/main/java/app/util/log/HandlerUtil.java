package app.util.log;

import android.os.Handler;

/**
 * Posts to a handler that may not be set yet (then the task is dropped).
 */
public class HandlerUtil {

    public static void post(Handler handler, Runnable task) {
        if (handler != null) {
            handler.post(task);
        }
    }

    public static void postDelayed(Handler handler, Runnable task, long delayMillis) {
        if (handler != null) {
            handler.postDelayed(task, delayMillis);
        }
    }

    public static void removeAll(Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    // The owner is going away: nothing it posted may run any more
    public static void release(Handler handler) {
        removeAll(handler);
    }
}
