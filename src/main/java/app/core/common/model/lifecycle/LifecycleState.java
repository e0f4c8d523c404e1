/*
 * Three states: created, paused and resumed.
 */
package app.core.common.model.lifecycle;

public enum LifecycleState {
    CREATED, PAUSED, RESUMED
}
