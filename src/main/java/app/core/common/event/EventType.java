package app.core.common.event;

/**
 * The kind of events an activity is bound to receive.
 */
public enum EventType {
}
