package app.tool.core.view.gift;

import app.common.core.view.base.PresenterContract;

/**
 * The gift tabs.
 */
public interface GiftPagerView extends PresenterContract {
}
