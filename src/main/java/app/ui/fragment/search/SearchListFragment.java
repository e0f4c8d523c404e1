/*
 * Loads paged GiftPack search results by building a CategoryConfig for each page from the current
 * search word and category filter. Setting a new search word reloads the data at once. The filter
 * and title come only from a restored Bundle.
 */
package app.ui.fragment.search;

import android.os.Bundle;
import android.text.TextUtils;

import app.core.common.StringDecoder;
import gift.model.GiftPack;
import app.ui.fragment.base.PagedListFragment;
import app.config.key.CategoryConfig;
import app.common.core.view.search.ListView;

public class SearchListFragment extends PagedListFragment<ListView, GiftPack> {
    private String title;
    private String searchWord;
    private String filter;

    public String getTitle() {
        return title;
    }

    @Override
    public void loadPage(int page) {
        CategoryConfig config = new CategoryConfig();
        // A null or empty word or filter is left unset, so the request is sent without it.
        if (!TextUtils.isEmpty(searchWord)) {
            config.setWord(searchWord);
        }
        if (!TextUtils.isEmpty(filter)) {
            config.setCategoryId(filter);
        }
        config.setPage(page);
        // callback is an inherited field that receives the result of this page request.
        config.setCallback(callback);
        config.execute();
    }

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
        loadData();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        filter = savedInstanceState.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        title = savedInstanceState.getString(StringDecoder.decode(new byte[]{},
                new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
}
