/*
 * Keeps a weak reference to the activity that was resumed most recently, and clears it when that
 * same activity pauses.
 */
package app.core.common.ui.tracker;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Knows which activity is in front.
 */
public class ActivityTracker {
    /**
     * A weak reference, so this static field does not keep a finished activity in memory.
     */
    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    public static void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public static void onActivityPaused(Activity activity) {
        // Clears only when the pausing activity is the one stored. A late pause from an older
        // activity then leaves the newer one in place.
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
    }
}
