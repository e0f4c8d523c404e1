/*
 * Screen contract that a presenter drives to show one gift pack and to say that its loading has
 * ended.
 */
package app.common.core.view.search;

import app.common.core.view.base.PresenterContract;
import gift.model.GiftPack;

/**
 * Shows one gift pack.
 */
public interface GiftDetailView extends PresenterContract {
    void onLoadFinished();

    void setGiftPack(GiftPack pack);
}
