/*
 * Shows one gift list page, configured by the Bundle from createArguments: an optional category
 * id, a title flag and a style string from resources. The presenter's title is compared with
 * decoded constants to choose a selected type and the divider layout, and it is also given to
 * GiftItemAdapter as its style. search clears the list and loads again only when the word differs
 * from the one the presenter holds.
 */
package app.gift.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrivia.cctool.app.App;
import com.ralrivia.danke.R;

import app.core.common.StringDecoder;
import app.gift.adapter.GiftItemAdapter;
import gift.model.GiftPack;
import app.tool.core.fragment.base.BaseListFragment;
import app.ui.fragment.search.SearchListFragment;
import app.shared.core.widget.adapter.BaseViewHolderAdapter;
import app.common.core.view.search.ListView;

public class GiftTabFragment extends BaseListFragment<SearchListFragment, GiftPack> implements ListView {

    @Override
    public void onReload() {
        super.onReload();
    }

    @Override
    public String getPageName() {
        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recycleview;
    }

    @Override
    public CharSequence getEmptyText() {
        return this.getString(R.string.data_none);
    }

    @Override
    public int getSelectedType() {
        // A null title or one matching neither constant gives 0; the first match wins, giving 2,
        // then 4.
        String style = this.presenter.getTitle();
        if (style != null && StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(style)) {
            return 2;
        }
        if (style != null && StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(style)) {
            return 4;
        }

        return 0;
    }

    @Override
    public int getColumnCount() {
        return 0;
    }

    @Override
    public void setupView(LayoutInflater inflater, View view) {
        super.setupView(inflater, view);
        String style = this.presenter.getTitle();
        // Only the two matching titles change divider width and turn on centre drawing. Divider
        // height is set to zero in every case.
        if (style != null && StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(style)) {
            this.listView.setDividerWidth(8.0F);
            this.listView.setDrawCenter(true);
        } else if (style != null && StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(style)) {
            this.listView.setDividerWidth(5.0F);
            this.listView.setDrawCenter(true);
        }
        this.listView.setDividerHeight(0.0F);
    }

    @Override
    public BaseViewHolderAdapter<GiftPack> createAdapter() {
        GiftItemAdapter adapter = new GiftItemAdapter();
        // The adapter gets the same title that chose the layout above, so the items follow that
        // style.
        adapter.setStyle(this.presenter.getTitle());
        return adapter;
    }


    public void search(String searchWord) {
        // A word equal to the stored one, including null against null, skips the reload. This is
        // what lets GiftPagerFragment call this on every page change without reloading.
        if (TextUtils.equals(searchWord, this.presenter.getSearchWord())) {
            return;
        }
        // Otherwise it flags a pending search, empties the adapter, marks the list unloaded, shows
        // loading and loads, and stores the new word last.
        this.searchPending = true;
        this.adapter.clear();
        this.loaded = false;
        this.showLoading();
        this.loadData();
        this.presenter.setSearchWord(searchWord);
    }

    public Bundle createArguments(String categoryId, boolean hasTitle) {
        Bundle bundle = new Bundle();
        // A null or empty id leaves the category key out, as for the fixed first tab in
        // GiftPagerFragment. The title flag and the style string are always written.
        if (!TextUtils.isEmpty(categoryId)) {
            bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), categoryId);
        }
        bundle.putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), hasTitle);
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), App.getAppInstance().getString(R.string.setting_style));
        return bundle;
    }

}
