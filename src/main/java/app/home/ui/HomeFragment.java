/*
 * Drives the home screen. It binds views from the layout, wires click and search handlers, and
 * fills the screen from the current DownloadLimit held by DownloadPrefs whenever renderContent is
 * called. Through the HomeView interface, the PageLoadPresenter can also call refreshTool to
 * create or refresh a nested GiftPagerFragment, and showUpdateDialog to offer a version download.
 * Text typed into the recharge search field reaches that nested fragment through submitSearch, so
 * refreshTool must have created it before any search runs. A start/stop button toggles the
 * floating tool through the ToolController singleton, but only when overlay permission is granted.
 */
package app.home.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrivia.cctool.app.App;
import com.ralrivia.cctool.widget.icon.RatioImageView;
import com.ralrivia.danke.R;

import app.core.common.StringDecoder;
import app.dialog.UpdateDialog;
import app.core.common.fragment.base.BaseFragment;
import app.gift.detail.GiftPagerFragment;
import app.image.ImageLoader2;
import app.image.ImageLoader;
import app.manager.DialogManager;
import app.download.store.DownloadPrefs;
import app.download.db.DownloadManager;
import app.permission.settings.PermissionSettings;
import app.permission.util.OverlayPermission;
import app.core.common.model.limit.DownloadLimit;
import app.core.common.bean.common.version.VersionInfo;
import app.presenter.PageLoadPresenter;
import app.security.cipher.IntentHelper;
import app.security.cipher.KeyboardHelper;
import app.security.cipher.ShareLauncher;
import app.util.ToastHelper;
import app.text.keys.ParamKeys;
import app.view.home.HomeView;
import tool.control.ToolController;

/**
 * Every view field is assigned in setupView, so setupView must run before renderContent or a
 * search can use them; presenter and activity come from BaseFragment.
 */
public class HomeFragment extends BaseFragment<PageLoadPresenter> implements HomeView {

    /**
     * Request code passed to OverlayPermission when the tool button finds the overlay permission
     * missing.
     */
    private static final int REQUEST_PERMISSION = 1001;

    private RatioImageView headerCover;
    private ImageView subwayIcon;
    private TextView subwayTitle;
    private TextView subwaySubtitle;
    private TextView officialNotice;
    private TextView rechargeNotice;
    private EditText rechargeSearch;
    private View redeemCodeLayout;

    private TextView toolButton;
    /**
     * Created by refreshTool on its first call and reused afterwards; submitSearch uses it
     * directly.
     */
    private GiftPagerFragment toolFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public int getHeaderLayoutId() {
        return 0;
    }

    @Override
    public int getFooterLayoutId() {
        return 0;
    }

    @Override
    public String getPageName() {
        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    @Override
    public boolean onBackPressed() {
        // Debug mode on the App instance is switched off on each back press, before the base class
        // decides whether the event was consumed.
        App.getAppInstance().setDebugMode(false);
        return super.onBackPressed();
    }

    @Override
    public void setupView(LayoutInflater inflater, View view) {
        super.setupView(inflater, view);
        headerCover = view.findViewById(R.id.fragment_home_header_cover);
        subwayIcon = view.findViewById(R.id.fragment_home_subway_icon);
        subwayTitle = view.findViewById(R.id.fragment_home_subway_title);
        subwaySubtitle = view.findViewById(R.id.fragment_home_subway_subtitle);
        officialNotice = view.findViewById(R.id.fragment_home_guanfang_notice);
        rechargeNotice = view.findViewById(R.id.fragment_home_rechange_notice);
        rechargeSearch = view.findViewById(R.id.fragment_home_rechange_search_word);
        redeemCodeLayout = view.findViewById(R.id.fragment_home_rechange_redeem_code_title_layout);

        // Only its click listener is needed, so it is kept local instead of as a field.
        View subwayDownload = view.findViewById(R.id.fragment_home_subway_download);

        toolButton = view.findViewById(R.id.fragment_home_tool);

        subwayDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ParamKeys.setIdValue(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                ShareLauncher.openBrowser(activity, DownloadPrefs.getInstance().getCurrent().getDownloadUrl());
            }
        });

        view.findViewById(R.id.fragment_home_subway_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.refresh();
                ParamKeys.setIdValue(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        });

        view.findViewById(R.id.fragment_home_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.recordFailure();
            }
        });

        view.findViewById(R.id.fragment_home_douyin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadLimit model = DownloadPrefs.getInstance().getCurrent();
                ParamKeys.setIdValue(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Copies the current model's douyin code to the clipboard, then formats the same
                // code into the toast text so the user sees what was copied.
                IntentHelper.copyToClipboard(activity, model.douyinCode, false);
                ToastHelper.getInstance().showToast(App.getAppInstance().getString(R.string.toast_copy_douyin, model.douyinCode));
            }
        });

        view.findViewById(R.id.fragment_home_kuaishou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadLimit model = DownloadPrefs.getInstance().getCurrent();
                ParamKeys.setIdValue(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Same flow as the douyin button, using the kuaishou code and its own toast
                // string.
                IntentHelper.copyToClipboard(activity, model.kuaishouCode, false);
                ToastHelper.getInstance().showToast(App.getAppInstance().getString(R.string.toast_copy_kuaishou, model.kuaishouCode));
            }
        });

        rechargeSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field re-runs the search with an empty keyword
                if (TextUtils.isEmpty(s))
                    submitSearch();
            }
        });

        rechargeSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled and consumed; returning false for
                // other actions leaves them to the EditText's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.fragment_home_rechange_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });

        toolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text always names the action the next click performs: after stopping
                // it offers start, and after starting it offers close.
                if (ToolController.getInstance().isToolRunning()) {
                    ToolController.getInstance().stopTool();
                    toolButton.setText(R.string.text_start_tool);
                } else {
                    // Without overlay permission the tool is not started on this click; the
                    // permission request is launched and the button text stays unchanged.
                    if (!PermissionSettings.hasOverlayPermission(activity)) {
                        OverlayPermission.requestOverlayPermission(activity, REQUEST_PERMISSION);
                        return;
                    }
                    ToolController.getInstance().startTool();
                    toolButton.setText(R.string.text_close_tool);
                }

            }
        });
    }

    /**
     * Shared by the search button, the keyboard search action and the clear-text watcher, so all
     * three paths send the same trimmed keyword and hide the keyboard.
     */
    private void submitSearch() {
        // Trimming strips surrounding spaces, e.g. "  abc " becomes "abc" and input of only spaces
        // becomes an empty keyword.
        String value = rechargeSearch.getText().toString().trim();
        // Hands the keyword to the nested pager fragment; this class does no searching of its own.
        toolFragment.updateKeyword(value);
        ParamKeys.setIdValue(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        KeyboardHelper.instance.hideKeyboardFromActivity(activity);
    }

    @Override
    public void showUpdateDialog(final VersionInfo model) {
        final UpdateDialog dialog = new UpdateDialog(activity);
        // Touching outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.dlg_update_title);
        // A null message becomes an empty string; otherwise the message is parsed as HTML so
        // server markup shows as styled text.
        dialog.setMessage(model.message == null ? "" : Html.fromHtml(model.message));
        // The negative button gets no listener here, so its behaviour is whatever UpdateDialog
        // does by default.
        dialog.setNegativeButton(R.string.dlg_cancel);
        dialog.setPositiveButton(R.string.dlg_goto_update);
        dialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive button passes the whole VersionInfo to DownloadManager to start the
                // update download.
                DownloadManager.getInstance().startDownload(model);
            }
        });
        DialogManager.getInstance().showDialog(activity, dialog);
    }

    @Override
    public void refreshTool() {
        // The first call builds the pager fragment, gives it a single boolean argument set to
        // false, initialises its data and attaches it in layout_frame. Later calls only refresh
        // the existing instance, so its arguments are set just once.
        if (toolFragment == null) {
            toolFragment = new GiftPagerFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
            toolFragment.setArguments(bundle);
            // initData runs before showFragment attaches the fragment.
            toolFragment.initData();
            showFragment(R.id.layout_frame, toolFragment);
        } else {
            toolFragment.onRefresh();
        }
    }

    @Override
    public void renderContent() {
        DownloadLimit model = DownloadPrefs.getInstance().getCurrent();
        // When there is no current model, nothing is rendered and the tool button's visibility
        // stays as it was.
        if (model == null)
            return;
        // The tool button becomes visible only once a model is available.
        toolButton.setVisibility(View.VISIBLE);
        // Each text falls back to a string resource when its model field is null or empty.
        subwayTitle.setText(TextUtils.isEmpty(model.title) ? App.getAppInstance().getString(R.string.text_game_name) : model.title);
        subwaySubtitle.setText(TextUtils.isEmpty(model.subtitle) ? App.getAppInstance().getString(R.string.text_game_download_notice) : model.subtitle);
        // The official notice parses only the server text as HTML and shows its fallback as plain
        // text. The recharge notice below passes both the server text and the fallback through
        // Html.fromHtml, so its fallback resource may contain markup.
        officialNotice.setText(TextUtils.isEmpty(model.officialNotice) ? App.getAppInstance().getString(R.string.text_game_guanfang_notice) : Html.fromHtml(model.officialNotice));
        rechargeNotice.setText(Html.fromHtml(TextUtils.isEmpty(model.rechargeNotice) ? App.getAppInstance().getString(R.string.text_game_rechange_notice) : model.rechargeNotice));
        // The icon URL also serves as the request tag; the subway icon drawable is the
        // placeholder, with a corner radius of 0.
        new ImageLoader.ImageRequestBuilder()
                .setContext(activity)
                .placeholderAndRound(R.drawable.icon_subway, 0)
                .setModel(model.iconUrl)
                .tag(model.iconUrl)
                .setImageView(subwayIcon)
                .load();
        // An empty cover URL skips loading, leaving whatever headerCover already shows.
        if (!TextUtils.isEmpty(model.coverUrl)) {
            ImageLoader2.loadDefaultImage(model.coverUrl, headerCover);
        }

        // An empty search word leaves the user's current text in place. A non-empty one replaces
        // it without running a search, because the watcher only reacts when the text becomes
        // empty.
        if (!TextUtils.isEmpty(model.searchWord))
            rechargeSearch.setText(model.searchWord);
    }
}
