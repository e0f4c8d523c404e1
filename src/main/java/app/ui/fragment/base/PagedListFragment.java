package app.ui.fragment.base;

import java.util.List;

import app.common.core.data.response.base.ApiResponse;
import app.common.core.data.response.base.ApiWrapper;
import app.common.core.view.search.ListView;
import app.net.core.CallbackHelper;

/**
 * A presenter of a list loaded a page at a time; each page it gets goes to its list view.
 */
public abstract class PagedListFragment<V extends ListView, T> extends TitleBarFragment<V> {
    public int page = 1;

    public CallbackHelper<ApiWrapper<T>> callback = new CallbackHelper<ApiWrapper<T>>() {
        @Override
        public void onSuccess(ApiResponse<ApiWrapper<T>> bean) {
            List<T> items = bean.data == null ? null : bean.data.list;
            if (model != null) {
                model.onPageLoaded(page, items);
            }
        }

        @Override
        public void onFailure(ApiResponse<ApiWrapper<T>> bean) {
            if (model != null) {
                model.onPageFailed(page);
            }
        }
    };

    public abstract void loadPage(int page);

    @Override
    public void loadData() {
        super.loadData();
        page = 1;
        loadPage(page);
    }
}
