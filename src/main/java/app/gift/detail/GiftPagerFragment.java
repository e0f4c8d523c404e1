/*
 * Builds a tabbed pager of gift lists: a fixed first tab with no category, then one tab per item
 * loaded from DownloadPrefs, titled with that item's name. Both setupView and onRefresh rebuild
 * the tabs through setTabs, which resets the presenter's fragments, the tab strip titles, the
 * adapter and the selection to page 0. One keyword field is shared: updateKeyword stores it, and
 * onPageSelected hands it to whichever tab becomes visible.
 */
package app.gift.detail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrivia.cctool.widget.custom.BasicHorizontalScrollView;
import com.ralrivia.danke.R;

import java.util.ArrayList;
import java.util.List;

import app.core.common.StringDecoder;
import app.core.common.model.DownloadItem;
import app.download.store.DownloadPrefs;
import app.tool.core.fragment.base.BasePagerFragment;
import app.ui.fragment.base.BaseFragment;
import app.ui.fragment.base.FragmentTabController;
import app.tool.core.view.gift.GiftPagerView;

public class GiftPagerFragment extends BasePagerFragment<FragmentTabController> implements GiftPagerView {
    private BasicHorizontalScrollView tabScrollView;
    /**
     * Current search term, null when none; cleared on refresh and passed to each tab as it is
     * selected.
     */
    private String keyword;

    @Override
    public String getPageName() {
        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gift_pager;
    }

    @Override
    public void setupView(LayoutInflater inflater, View parent) {
        super.setupView(inflater, parent);
        // Must be found before setTabs runs, because setTabs shows or hides this view.
        tabScrollView = parent.findViewById(R.id.fragment_gift_tab_scroll);
        setTabs(DownloadPrefs.getInstance().loadItems());
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRefresh() {
        // Cleared before rebuilding, so the tab selected next is searched with null rather than
        // the old term.
        this.keyword = null;
        setTabs(DownloadPrefs.getInstance().loadItems());
    }

    @Override
    public void onPageSelected(final int position) {
        // Every fragment added in setTabs is a GiftTabFragment, so the cast matches. A failed
        // lookup or cast is dropped so that the page change still goes ahead.
        try {
            ((GiftTabFragment) presenter.getFragments().get(position)).search(keyword);
        } catch (Exception e) {
        }
        super.onPageSelected(position);
        try {
            // Scroll the tab bar to the selected tab
            this.runDelayed(new Runnable() {
                @Override
                public void run() {
                    // position is final so the Runnable can capture it; the tab's left edge is
                    // read when the delayed call runs, 150 ms later.
                    tabScrollView.smoothScrollTo(tabStrip.getTabLeft(position), 0);
                }
            }, 150);
        }catch (Exception e){
        }
    }

    private void setTabs(List<DownloadItem> categories) {
        List<String> titleArray = new ArrayList<>();
        // The fixed tab is added first so it sits at index 0, matching the first title; fragments
        // and titles then stay index-aligned. For example, two categories give three fragments and
        // the titles new, name1, name2.
        this.presenter.clearFragments();
        addNewTab();
        titleArray.add(getString(R.string.text_new));
        if (BaseFragment.isListNotEmpty(categories)) {
            for (DownloadItem category : categories) {
                GiftTabFragment fragment = new GiftTabFragment();
                fragment.setArguments(fragment.createArguments(String.valueOf(category.id), false));
                this.addFragment(fragment);
                titleArray.add(category.name);
            }
            tabScrollView.setVisibility(View.VISIBLE);
        } else {
            // With no categories only the fixed tab exists, so the tab bar is hidden.
            tabScrollView.setVisibility(View.GONE);
        }
        this.tabStrip.setStringArray(titleArray.toArray(new String[]{}));

        adapter.notifyDataSetChanged();

        // A limit equal to the tab count (3 in the example above) keeps every tab's page alive
        // instead of recreating it on swipe.
        this.viewPager.setOffscreenPageLimit(titleArray.size());

        setCurrentPage(0);
        this.setCurrentTab(0);
    }


    private void addNewTab() {
        GiftTabFragment fragment = new GiftTabFragment();
        fragment.setArguments(fragment.createArguments(null, false));
        this.addFragment(fragment);
    }

    public void updateKeyword(String keyword) {
        // TextUtils.equals treats two nulls as equal, so a repeated or still-absent keyword does
        // nothing.
        if (TextUtils.equals(keyword, this.keyword)) {
            return;
        }
        this.keyword = keyword;
        int currentItem = this.viewPager.getCurrentItem();
        // On another page it switches to page 0 instead of searching here; onPageSelected passes
        // the keyword to the tab that becomes selected. On page 0 no page change occurs, so the
        // search runs directly.
        if (currentItem != 0) {
            setCurrentPage(0);
            setCurrentTab(0);
        } else {
            ((GiftTabFragment) this.presenter.getFragments().get(currentItem)).search(this.keyword);
        }
    }
}
