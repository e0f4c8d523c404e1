/*
 * Keeps an ordered list of child fragments and the index of the one currently shown, and forwards
 * resume and hidden-state changes to that child. The index is set on its own and is restored from
 * a saved Bundle. Each access to the current child catches any exception, so an index that is out
 * of range does nothing or yields null.
 */
package app.ui.fragment.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.core.common.StringDecoder;
import app.common.core.view.base.PresenterContract;

public class FragmentTabController<M extends PresenterContract> extends TitleBarFragment<M> {

    public List<app.core.common.fragment.base.BaseFragment> fragments = new ArrayList<app.core.common.fragment.base.BaseFragment>();
    public int                 currentIndex = 0;

    public int getCount() {
        return fragments.size();
    }

    public void addFragment(app.core.common.fragment.base.BaseFragment fragment) {
        fragments.add(fragment);
    }

    /**
     * Only the child at currentIndex is resumed, and the others are left alone.
     */
    public void resumeCurrent() {
        try {
            app.core.common.fragment.base.BaseFragment fragment = fragments.get(currentIndex);
            fragment.resume();
        } catch (Exception e) {
        }
    }

    /**
     * T is erased, so a child of the wrong type passes here and fails with a ClassCastException at
     * the caller's assignment instead.
     */
    public <T extends app.core.common.fragment.base.BaseFragment> T getCurrentFragment() {
        try {
            return (T) fragments.get(currentIndex);
        } catch (Exception e) {
        }
        return null;
    }

    public void clearFragments(){
        fragments.clear();
    }
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void onCurrentHiddenChanged(boolean hidden) {
        try {
            Fragment fragment = fragments.get(currentIndex);
            fragment.onHiddenChanged(hidden);
        } catch (Exception e) {
        }
    }

    public List<app.core.common.fragment.base.BaseFragment> getFragments() {
        return fragments;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Runs after super.restoreState and keeps the current index when the key is absent.
        currentIndex = savedInstanceState.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), currentIndex);
    }
}
