package app.security.cipher;

import android.util.Log;

/**
 * Stand-in for the analytics service the app reports events to: it only logs each event.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";
    private static volatile EventTracker instance;

    public static EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    public void track(String event) {
        Log.i(TAG, "event: " + event);
    }
}
