package app.common.core.view.base;

/**
 * The view a presenter talks to: the root of every screen contract.
 */
public interface PresenterContract {
}
