package app.ui.fragment.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.common.core.StringDecoder;
import app.common.core.page.base.BaseFragment2;
import app.common.core.view.base.ModelContract;

public class FragmentTabController<M extends ModelContract> extends TitleBarFragment<M> {

    public List<BaseFragment2> fragments = new ArrayList<BaseFragment2>();
    public int                 currentIndex = 0;

    public int getCount() {
        return fragments.size();
    }

    public void addFragment(BaseFragment2 ndFragment) {
        fragments.add(ndFragment);
    }

    public void resumeCurrent() {
        try {
            BaseFragment2 ndFragment = (fragments.get(currentIndex));
            ndFragment.resume();
        } catch (Exception e) {
        }
    }

    public <T extends BaseFragment2> T getCurrentFragment() {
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
            Fragment fragment = (Fragment) fragments.get(currentIndex);
            fragment.onHiddenChanged(hidden);
        } catch (Exception e) {
        }
    }

    public List<BaseFragment2> getFragments() {
        return fragments;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        currentIndex = savedInstanceState.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), currentIndex);
    }
}
