/*
 * Drives the home screen, reached through Screens.home(), against a stub server started for each
 * test. It covers the texts and pictures taken from the served config, the update dialogs, and the
 * buttons for download, refresh, the debug switch, copying account ids and back-to-exit. It also
 * covers the search field that feeds the first gift tab. The checks read view texts, started
 * intents, the clipboard, toasts and the state held in DownloadPrefs.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralrivia.danke.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.common.model.DownloadItem;
import app.core.common.model.limit.DownloadLimit;
import app.dialog.UpdateDialog;
import com.ralrivia.cctool.app.App;
import app.download.store.DownloadPrefs;
import app.gift.detail.GiftPagerFragment;
import app.gift.detail.GiftTabFragment;
import app.home.ui.HomeFragment;
import app.testing.TestHost;
import gift.model.GiftPack;
import stub.server.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private ApiStubServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeShowsGameConfigAndOffersUpdate() throws Exception {
        // Starts InitActivity and returns once the gift pager has its view.
        HomeFragment home = Screens.home();
        View view = home.getView();
        // These texts come from the config the server served, not from string resources.
        assertEquals("星海物语", Screens.text(view, R.id.fragment_home_subway_title));
        assertEquals("每日礼包码汇总", Screens.text(view, R.id.fragment_home_subway_subtitle));
        assertEquals("官方礼包码每周一更新，请及时领取。", Screens.text(view, R.id.fragment_home_guanfang_notice));
        assertEquals("充值请认准官方渠道，谨防上当受骗。", Screens.text(view, R.id.fragment_home_rechange_notice));
        assertEquals("星海物语礼包", Screens.text(view, R.id.fragment_home_rechange_search_word));
        home.renderContent(); // the picture loads it starts are checked before their threads answer
        // The icon's start tag holds the URL whose load was started, so the expected value is the
        // server's base URL plus the file path.
        assertEquals(server.baseUrl() + "files/icon.gif", view.findViewById(R.id.fragment_home_subway_icon).getTag(R.id.tag_key_start));
        // A Glide target tag on the cover shows that a Glide load was bound to it.
        assertNotNull(view.findViewById(R.id.fragment_home_header_cover).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        assertEquals(View.VISIBLE, view.findViewById(R.id.fragment_home_tool).getVisibility());
        // the version answer and the config (versionCode 2 above the app's 0) each offer the update
        int updates = 0;
        // Counts every shown dialog, not just the latest, because both update offers stay
        // recorded.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            updates += dialog instanceof UpdateDialog ? 1 : 0;
        }
        assertEquals(2, updates);

        // An empty DownloadLimit replaces the served config, so the next render falls back to the
        // string resources checked below.
        DownloadPrefs.getInstance().saveCurrent(new DownloadLimit());
        home.renderContent();
        assertEquals(home.getString(R.string.text_game_name), Screens.text(view, R.id.fragment_home_subway_title));
        assertEquals(home.getString(R.string.text_game_download_notice), Screens.text(view, R.id.fragment_home_subway_subtitle));
        assertEquals(home.getString(R.string.text_game_guanfang_notice), Screens.text(view, R.id.fragment_home_guanfang_notice));
        assertEquals(home.getString(R.string.text_game_rechange_notice), Screens.text(view, R.id.fragment_home_rechange_notice));
        // The texts gathered include the tab bar's "首页" label.
        assertTrue(Screens.texts(view).contains("首页"));
    }

    @Test
    public void homeButtons() throws Exception {
        HomeFragment home = Screens.home();
        View view = home.getView();
        Activity activity = home.getActivity();
        // The download button opens the served APK URL with ACTION_VIEW.
        view.findViewById(R.id.fragment_home_subway_download).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl() + "files/game.apk", browser.getDataString());

        // refresh: the categories again (the tabs come back from two to four); the config only in debug mode
        DownloadPrefs.getInstance().saveItems(Collections.singletonList(new DownloadItem()));
        // With one saved item in DownloadPrefs, the rebuilt pager's adapter holds two tabs.
        Screens.pager(home).onRefresh();
        assertEquals(2, Screens.pager(home).adapter.getCount());
        // Kept so that assertSame can show that refresh outside debug mode leaves the config
        // object in place.
        DownloadLimit config = DownloadPrefs.getInstance().getCurrent();
        view.findViewById(R.id.fragment_home_subway_refresh).performClick();
        TestHost.waitFor(() -> Screens.pager(home).adapter.getCount() == 4);
        assertSame(config, DownloadPrefs.getInstance().getCurrent());

        // Checked before each click: debug mode is still off before clicks 1 to 10 and is on only
        // after the tenth.
        for (int i = 0; i < 10; i++) {
            assertFalse(App.getAppInstance().isDebugMode());
            view.findViewById(R.id.fragment_home_test).performClick();
        }
        assertTrue(App.getAppInstance().isDebugMode());
        view.findViewById(R.id.fragment_home_subway_refresh).performClick();
        // In debug mode, refresh also fetches the config and stores a new object, so the reference
        // changes.
        TestHost.waitFor(() -> DownloadPrefs.getInstance().getCurrent() != config);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each account button copies its id to the clipboard and toasts the copied value.
        view.findViewById(R.id.fragment_home_douyin).performClick();
        assertEquals("XH2024DY", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("已复制抖音号：XH2024DY", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.fragment_home_kuaishou).performClick();
        assertEquals("XH2024KS", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("已复制快手号：XH2024KS", ShadowToast.getTextOfLatestToast());

        // The first back press only toasts and does not finish; it also turns debug mode off, as
        // the check two lines down shows.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.toast_exit_one_more_time), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(App.getAppInstance().isDebugMode());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchReachesTheGiftList() throws Exception {
        // The search test spans the home field and the pager's first tab.
        HomeFragment home = Screens.home();
        GiftPagerFragment pager = Screens.pager(home);
        EditText field = home.getView().findViewById(R.id.fragment_home_rechange_search_word);
        // The pager starts on tab 2, so the switch to tab 0 made by searching can be seen.
        pager.viewPager.setCurrentItem(2);
        field.setText("春节");
        // The button moves the pager to the first tab, gives that tab the word, and shows its
        // loading view until the answer arrives.
        home.getView().findViewById(R.id.fragment_home_rechange_search_btn).performClick();
        assertEquals(0, pager.viewPager.getCurrentItem());
        GiftTabFragment first = (GiftTabFragment) pager.presenter.getFragments().get(0);
        assertEquals("春节", first.presenter.getSearchWord());
        View loading = first.getView().findViewById(R.id.base_page_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // the word narrows the list to the packs that hold it
        TestHost.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("[春节限定礼包, 新春直播礼包]", names(first));

        field.setText("新手");
        // The keyboard's search action starts a search the same way the button does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("新手", first.presenter.getSearchWord());
        TestHost.waitFor(() -> names(first).equals("[新手启航礼包, 新手成长礼包]"));
        // Clearing the field resets the search word at once, without a search action, and the tab
        // reloads its unfiltered first page of three packs.
        field.setText("");
        assertEquals("", first.presenter.getSearchWord());
        TestHost.waitFor(() -> first.adapter.getItemCount() == 3);
    }

    /**
     * Adapter item names in order, as one list string for comparing in a single assertion.
     */
    private static String names(GiftTabFragment tab) {
        List<String> names = new ArrayList<>();
        for (GiftPack pack : tab.adapter.items) {
            names.add(pack.giftPackName);
        }
        return names.toString();
    }
}
