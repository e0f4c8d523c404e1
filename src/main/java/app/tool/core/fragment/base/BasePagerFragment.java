/*
 * Wires a ViewPager and a TabStrip to a tab-controller presenter that owns the page fragments and
 * the current index. Tab clicks and page swipes both end in onPageSelected, which stores the index
 * in the presenter, highlights the tab and calls the presenter's resumeCurrent. Pages are added
 * through addFragment, which initializes each fragment before the presenter holds it.
 */
package app.tool.core.fragment.base;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralrivia.danke.R;

import app.core.common.fragment.base.BaseFragment;
import app.tool.core.ui.tab.TabStrip;
import app.ui.fragment.base.FragmentTabController;

/**
 * A screen of tabs over a pager of screens; its presenter holds the pages.
 */
public abstract class BasePagerFragment<P extends FragmentTabController> extends BaseFragment<P> {
    public ViewPager viewPager;
    public TabStrip tabStrip;
    public PagerAdapter adapter;

    @Override
    public void setupView(LayoutInflater inflater, View view) {
        super.setupView(inflater, view);
        viewPager = view.findViewById(R.id.layout_viewpager);
        tabStrip = view.findViewById(R.id.fragment_gift_tab_strip);
        // With this behaviour only the shown page reaches the resumed state; pages beside it stay
        // started.
        adapter = new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return (Fragment) presenter.getFragments().get(position);
            }

            @Override
            public int getCount() {
                return presenter.getCount();
            }

            @Override
            public int getItemPosition(Object object) {
                // A fragment no longer in the presenter's list reports POSITION_NONE, so the pager
                // drops its page on the next data change; others report their current index.
                int index = presenter.getFragments().indexOf(object);
                return index < 0 ? POSITION_NONE : index;
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                BasePagerFragment.this.onPageSelected(position);
            }
        });
        tabStrip.setOnTabClickListener(new TabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                setCurrentPage(index);
            }
        });
    }

    public void addFragment(BaseFragment fragment) {
        fragment.initFragment();
        presenter.addFragment(fragment);
    }

    public void setCurrentPage(int index) {
        // Choosing the page already shown fires no page-change event, so onPageSelected is called
        // directly; otherwise the pager's listener calls it after the jump, made without
        // animation.
        if (viewPager.getCurrentItem() == index) {
            onPageSelected(index);
        } else {
            viewPager.setCurrentItem(index, false);
        }
    }

    public void setCurrentTab(int index) {
        tabStrip.setCurrentTab(index);
    }

    public void onPageSelected(int position) {
        presenter.setCurrentIndex(position);
        setCurrentTab(position);
        presenter.resumeCurrent();
    }

    public void onRefresh() {
    }
}
