package app.common.core.view.search;

import java.util.List;

import app.common.core.view.base.PresenterContract;

/**
 * A paged list: told of each page its presenter loads.
 */
public interface ListView extends PresenterContract {
    void onPageLoaded(int page, List items);

    void onPageFailed(int page);
}
