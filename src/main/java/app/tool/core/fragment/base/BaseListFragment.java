/*
 * Ties a paged-list presenter to a DividerRecyclerView. setupView builds the layout manager,
 * adapter and end-of-list scroll hook; resume triggers loadData once; the presenter answers
 * through onPageLoaded and onPageFailed. Page 1 replaces the items, later pages are appended.
 */
package app.tool.core.fragment.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrivia.danke.R;

import java.util.List;

import app.common.core.view.search.ListView;
import app.core.common.fragment.base.BaseFragment;
import app.shared.core.widget.adapter.BaseViewHolderAdapter;
import app.tool.core.ui.list.DividerRecyclerView;
import app.ui.fragment.base.PagedListFragment;

/**
 * A screen of a paged list. It loads when it first becomes the current page (see {@link #resume()}),
 * and the next page when it is scrolled to its end.
 */
public abstract class BaseListFragment<P extends PagedListFragment, T> extends BaseFragment<P> implements ListView {
    public DividerRecyclerView listView;
    public BaseViewHolderAdapter<T> adapter;
    /**
     * Set by loadData; while true, resume does not load again, and the empty view may show.
     */
    public boolean loaded;
    /** A search is about to set its word and load: loadData() leaves the request to it. */
    public boolean searchPending;
    private TextView emptyView;

    public abstract BaseViewHolderAdapter<T> createAdapter();

    public CharSequence getEmptyText() {
        return getString(R.string.screens_data_empty);
    }

    public int getSelectedType() {
        return 0;
    }

    public int getColumnCount() {
        return 0;
    }

    @Override
    public void initFragment() {
        super.initFragment();
        // Only created once, so a later initFragment keeps the existing adapter and its items.
        if (adapter == null) {
            adapter = createAdapter();
        }
    }

    @Override
    public void setupView(LayoutInflater inflater, View view) {
        super.setupView(inflater, view);
        listView = view.findViewById(R.id.layout_recycleview);
        emptyView = view.findViewById(R.id.layout_recycleview_empty);
        // A positive getColumnCount wins; otherwise getSelectedType serves as the column count.
        // Above 1 gives a grid, e.g. 3 gives three columns; 0 or 1 gives a single column.
        int columns = getColumnCount() > 0 ? getColumnCount() : getSelectedType();
        listView.setLayoutManager(columns > 1 ? new GridLayoutManager(context, columns) : new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // at the end of the list: the next page
                if (!recyclerView.canScrollVertically(1)) {
                    // This fires on every scroll event at the end; the presenter's loading and
                    // ended flags stop repeated or useless requests.
                    presenter.loadNextPage();
                }
            }
        });
        updateEmptyView();
    }

    @Override
    public void initData() {
    }

    @Override
    public void resume() {
        if (!loaded) {
            loadData();
        }
    }

    public void loadData() {
        loaded = true;
        showLoading();
        // The spinner stays up and the flag is cleared, so only this one load is skipped.
        if (searchPending) {
            searchPending = false;
            return;
        }
        presenter.loadData();
    }

    @Override
    public void onReload() {
        loadData();
    }

    @Override
    public void onPageLoaded(int page, List items) {
        hideLoading();
        // Page 1 or below is a fresh load, so old items are dropped before the new ones go in.
        if (page <= 1) {
            adapter.clear();
        }
        adapter.addItems(items);
        updateEmptyView();
    }

    @Override
    public void onPageFailed(int page) {
        // With nothing shown the error view takes over; with items already shown only the spinner
        // is hidden, so they stay visible.
        if (adapter.getItemCount() == 0) {
            showErrorView();
        } else {
            hideLoading();
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setText(getEmptyText());
            // Shown only once a load has begun and the list is still empty, so no empty text
            // flashes before the first load.
            emptyView.setVisibility(loaded && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
