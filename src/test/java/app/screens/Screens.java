package app.screens;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrivia.cctool.activity.BaseActivity;
import com.ralrivia.cctool.activity.InitActivity;

import org.robolectric.Robolectric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.core.common.StringDecoder;
import app.core.common.fragment.base.BaseFragment;
import app.gift.detail.GiftPagerFragment;
import app.home.ui.HomeFragment;
import app.testing.TestHost;

/** Hosts screens as the app does, for the screen tests. */
final class Screens {
    /** The one extras key the screens read: hidden, so every value they are given sits under it. */
    static Bundle args(Serializable value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(StringDecoder.decode(new byte[]{}, new byte[]{}), value);
        return bundle;
    }

    /** Adds the screen to a BaseActivity the way BaseActivity.onCreate adds the one its intent names. */
    static <F extends BaseFragment> F host(F fragment, Bundle arguments) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        fragment.setArguments(arguments);
        fragment.initFragment();
        activity.fragment = fragment;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Starts the app and waits until the home screen holds its gift tabs. */
    static HomeFragment home() throws ReflectiveOperationException {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        HomeFragment home = (HomeFragment) activity.fragment;
        TestHost.waitFor(() -> pager(home) != null && pager(home).getView() != null);
        return home;
    }

    static GiftPagerFragment pager(HomeFragment home) {
        List<?> children = home.getChildFragmentManager().getFragments();
        return children.isEmpty() ? null : (GiftPagerFragment) children.get(0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    static List<String> texts(View view) {
        return texts(view, new ArrayList<>());
    }
}
