package app.core.common.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, per event type, the target that receives those events (the activity in front).
 */
public class EventBus {
    private static final EventBus instance = new EventBus();
    private final Map<Class<?>, WeakReference<Object>> targets = new HashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void bindTarget(Object target, Class<?> eventType) {
        targets.put(eventType, new WeakReference<>(target));
    }
}
