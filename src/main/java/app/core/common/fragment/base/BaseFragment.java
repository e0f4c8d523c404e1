/*
 * Builds each screen around a presenter that it creates from its own generic type argument. The
 * sequence runs from onAttach to onCreate to onCreateView. onAttach sets up the presenter and a
 * main-thread Handler. onCreate forwards to the presenter. onCreateView puts the page together and
 * then starts the first load. The Handler hides the loading view when the MSG_LOADING_FINISHED
 * message arrives. The content view sits beneath the shared loading and error views. Tapping the
 * error view reloads the page. Subclasses override the empty hooks to find their views, read their
 * arguments and react to events.
 */
package app.core.common.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralrivia.danke.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import app.common.core.view.base.PresenterContract;
import app.ui.fragment.base.ContextFragment;
import app.ui.fragment.base.TitleBarFragment;

/**
 * A screen: a Fragment that creates its presenter (its type argument), hands it the context, a Handler,
 * itself as the presenter's view and its arguments, and drives it. Its page is the title bar (when the
 * presenter gives one), the header, the content of {@link #getLayoutId()} with a loading and an error
 * view over it, and the footer.
 */
public abstract class BaseFragment<P extends TitleBarFragment> extends Fragment implements PresenterContract {
    /**
     * Set in onAttach; null before the fragment is attached.
     */
    public Activity activity;
    public Context context;
    public P presenter;
    public Handler handler;
    /**
     * Inflated only when the presenter's getTitleLayout() is non-zero, so it stays null otherwise
     * and the title methods then do nothing.
     */
    private View titleBar;
    private View loadingView;
    private View errorView;

    public abstract int getLayoutId();

    public abstract String getPageName();

    /**
     * Zero means no header; any other value is inflated and placed just below the title bar.
     */
    public int getHeaderLayoutId() {
        return 0;
    }

    public int getFooterLayoutId() {
        return 0;
    }

    /**
     * commitAllowingStateLoss lets a transaction go through even after the state has been saved,
     * at the cost of losing it if the state is later restored.
     */
    public static void commitTransaction(FragmentTransaction transaction) {
        transaction.commitAllowingStateLoss();
    }

    /**
     * Creates the presenter and hands it what it needs; called once the arguments are set.
     */
    public void initFragment() {
        // Makes repeat calls harmless: onAttach always calls this, and it may already have run on
        // an earlier call.
        if (presenter != null) {
            return;
        }
        // Returning false for any other message lets the Handler process it in the usual way.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                if (msg.what == ContextFragment.MSG_LOADING_FINISHED) {
                    hideLoading();
                    return true;
                }
                return false;
            }
        });
        presenter = createPresenter();
        presenter.setHandler(handler);
        // If this runs before attachment, getContext() is still null; onAttach then passes the
        // real context again.
        presenter.setContext(getContext());
        presenter.setView(this);
        Bundle arguments = getArguments();
        // The presenter never gets a null Bundle; a fragment with no arguments gets an empty one.
        presenter.restoreState(arguments != null ? arguments : new Bundle());
    }

    /**
     * Walks up from the concrete class and uses the first generic superclass argument that is a
     * TitleBarFragment class. For GiftDetailFragment extends BaseFragment<SearchResultFragment>,
     * the first step finds SearchResultFragment and creates it through its no-arg constructor. An
     * argument that is a type variable, as in a generic subclass, is skipped. If no match is
     * found, a plain TitleBarFragment is used. A failing constructor becomes an
     * IllegalStateException.
     */
    private P createPresenter() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && TitleBarFragment.class.isAssignableFrom((Class<?>) arg)) {
                        try {
                            return (P) ((Class<?>) arg).getDeclaredConstructor().newInstance();
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
        return (P) new TitleBarFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
        initFragment();
        presenter.setContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter is non-null here because onAttach runs before onCreate and creates it.
        presenter.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup page = (ViewGroup) inflater.inflate(R.layout.layout_base_page, container, false);
        ViewGroup content = page.findViewById(R.id.base_page_content);
        // The title bar takes index 0 and advances index, so the header goes at 1 when there is a
        // title bar and at 0 when there is none. The footer is appended last.
        int index = 0;
        if (presenter.getTitleLayout() != 0) {
            titleBar = inflater.inflate(presenter.getTitleLayout(), page, false);
            page.addView(titleBar, index++);
        }
        if (getHeaderLayoutId() != 0) {
            page.addView(inflater.inflate(getHeaderLayoutId(), page, false), index);
        }
        if (getFooterLayoutId() != 0) {
            page.addView(inflater.inflate(getFooterLayoutId(), page, false));
        }
        View view = inflater.inflate(getLayoutId(), content, false);
        // Index 0 draws the content first, below the loading and error views that the page layout
        // already holds.
        content.addView(view, 0);
        loadingView = page.findViewById(R.id.base_page_loading);
        errorView = page.findViewById(R.id.base_page_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                if (isWebContent()) {
                    // a web page loads its URL in initData(), as it did the first time
                    showLoading();
                    initData();
                } else {
                    onReload();
                }
            }
        });
        // The order matters: views are found, then the title is filled, then arguments are read,
        // and only then does initData load, so the load can use all three.
        setupView(inflater, view);
        setupTitle();
        loadArguments();
        if (isWebContent()) {
            showLoading();
        }
        initData();
        return page;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /** Finds the views of the content. */
    public void setupView(LayoutInflater inflater, View view) {
    }

    /**
     * The title text comes from presenter.getKey(), and the back arrow sends the press to the
     * activity.
     */
    public void setupTitle() {
        if (titleBar == null) {
            return;
        }
        ((TextView) titleBar.findViewById(R.id.actionbar_title_text)).setText(presenter.getKey());
        titleBar.findViewById(R.id.actionbar_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public void hideTitleBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    public void loadArguments() {
    }

    /** Loads the first data of the page. */
    public void initData() {
        onReload();
    }

    /** Loads the data again (also when the error view is tapped). */
    public void onReload() {
        presenter.loadData();
    }

    public void onDataChanged() {
    }

    /** Told when the page becomes the current one of a pager. */
    public void resume() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void handleNewIntent(Intent intent) {
    }

    public boolean isWebContent() {
        return false;
    }

    /**
     * Does nothing before onCreateView has found the views, and shows the spinner only while the
     * presenter reports that it is loading; it also hides the error view.
     */
    public void showLoading() {
        if (loadingView != null && presenter.isLoading()) {
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the spinner first, so only the error view is left in sight; tapping that view triggers
     * a reload.
     */
    public void showErrorView() {
        hideLoading();
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the child fragment manager, so the new fragment replaces whatever is in containerId
     * inside this page.
     */
    public void showFragment(int containerId, Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        commitTransaction(transaction);
    }

    public void finishPage() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Needs initFragment to have run, because that is where handler is created.
     */
    public void postToMainThread(Runnable task) {
        handler.post(task);
    }

    public void runDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
