package app.ui.fragment.base;

import java.util.List;

import app.common.core.data.response.base.ApiResponse;
import app.common.core.data.response.base.ApiWrapper;
import app.common.core.view.search.ListView;
import app.net.core.CallbackHelper;

/**
 * A presenter of a list loaded a page at a time; each page it gets goes to its list view. The next
 * page is asked for when the list reaches its end; an empty page ends the list until it loads again.
 */
public abstract class PagedListFragment<V extends ListView, T> extends TitleBarFragment<V> {
    public int page = 1;
    /** A page is on its way: no other is asked for. */
    public boolean loading;
    /** A page came back empty: there is no next one. */
    public boolean ended;

    public CallbackHelper<ApiWrapper<T>> callback = new CallbackHelper<ApiWrapper<T>>() {
        @Override
        public void onSuccess(ApiResponse<ApiWrapper<T>> bean) {
            List<T> items = bean.data == null ? null : bean.data.list;
            loading = false;
            ended = !isListNotEmpty(items);
            if (view != null) {
                view.onPageLoaded(page, items);
            }
        }

        @Override
        public void onFailure(ApiResponse<ApiWrapper<T>> bean) {
            loading = false;
            if (view != null) {
                view.onPageFailed(page);
            }
            // the page that failed is asked for again next time
            page--;
        }
    };

    public abstract void loadPage(int page);

    @Override
    public void loadData() {
        super.loadData();
        page = 1;
        loading = true;
        loadPage(page);
    }

    public void loadNextPage() {
        if (loading || ended) {
            return;
        }
        loading = true;
        loadPage(++page);
    }
}
