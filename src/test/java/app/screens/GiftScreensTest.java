package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.ralrivia.cctool.activity.BaseActivity;
import com.ralrivia.danke.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.core.common.StringDecoder;
import app.core.common.model.limit.DownloadLimit;
import app.download.store.DownloadPrefs;
import app.gift.detail.GiftDetailFragment;
import app.gift.detail.GiftPagerFragment;
import app.gift.detail.GiftTabFragment;
import app.gift.detail.PictureFragment;
import app.testing.TestHost;
import app.tool.core.bean.gift.GiftPicture;
import stub.server.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi") // the home screen leaves its gift list room to show packs
public class GiftScreensTest {
    private ApiStubServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home screen's first tab (最新), once its first page is shown. */
    private static GiftTabFragment firstTab(GiftPagerFragment pager) {
        GiftTabFragment tab = (GiftTabFragment) pager.presenter.getFragments().get(0);
        TestHost.waitFor(() -> tab.listView.getChildCount() == 3);
        return tab;
    }

    /** Scrolls the list back a little, then to its end, as a finger does. */
    private static void scrollToEnd(GiftTabFragment tab) {
        tab.listView.scrollBy(0, -1);
        tab.listView.scrollBy(0, 1_000_000);
    }

    @Test
    public void giftTabsListPacksPageByPage() throws Exception {
        GiftPagerFragment pager = Screens.pager(Screens.home());
        assertEquals("[最新, 新手礼包, 节日礼包, 直播礼包]", Screens.texts(pager.tabStrip).toString());
        GiftTabFragment tab = firstTab(pager);
        // the style is compared with hidden style names (all ""): the empty style is the two-column one
        assertEquals(2, tab.getSelectedType());
        View first = tab.listView.getChildAt(0);
        assertEquals("新手启航礼包", Screens.text(first, R.id.fragment_gift_item_reward));
        assertEquals("2张", Screens.text(first, R.id.fragment_gift_item_img_num));
        assertEquals("金币x1000", Screens.text(first, R.id.fragment_gift_item_img_label));
        assertEquals(View.VISIBLE, first.findViewById(R.id.fragment_gift_item_img).getVisibility());
        assertEquals(View.GONE, tab.listView.getChildAt(1).findViewById(R.id.fragment_gift_item_img).getVisibility());

        // at its end the list asks for the next page, once while it is on its way (3 packs a page)
        scrollToEnd(tab);
        scrollToEnd(tab);
        assertEquals(2, tab.presenter.page);
        TestHost.waitFor(() -> tab.adapter.getItemCount() == 6);
        assertEquals("新手启航礼包", Screens.text(tab.listView.getChildAt(0), R.id.fragment_gift_item_reward));
        // a page that fails is asked for again at the next scroll
        server.stop();
        scrollToEnd(tab);
        TestHost.waitFor(() -> !tab.presenter.loading);
        assertEquals(2, tab.presenter.page);
        server = TestHost.startServer();
        scrollToEnd(tab);
        TestHost.waitFor(() -> tab.adapter.getItemCount() == 8);
        // the fourth page is empty: the list ends and asks no more
        scrollToEnd(tab);
        TestHost.waitFor(() -> tab.presenter.ended);
        scrollToEnd(tab);
        assertFalse(tab.presenter.loading);
        assertEquals(4, tab.presenter.page);
        assertEquals(8, tab.adapter.getItemCount());
        // loaded again (a new search), the list pages on from its first page
        tab.search("礼包");
        TestHost.waitFor(() -> tab.adapter.getItemCount() == 3 && tab.listView.getChildCount() == 3);
        scrollToEnd(tab);
        TestHost.waitFor(() -> tab.adapter.getItemCount() == 6);

        // another tab loads when it is chosen; its hidden keys leave it the (empty) style as its category
        GiftTabFragment festival = (GiftTabFragment) pager.presenter.getFragments().get(2);
        assertFalse(festival.loaded);
        pager.tabStrip.getChildAt(2).performClick();
        assertEquals(2, pager.viewPager.getCurrentItem());
        assertEquals("", festival.presenter.getTitle());
        TestHost.waitFor(() -> festival.adapter.getItemCount() == 3);
        // the config, saved under the same hidden key as the categories, breaks the tabs read after it
        DownloadPrefs.getInstance().saveCurrent(DownloadPrefs.getInstance().getCurrent());
        assertThrows(JSONException.class, pager::onRefresh);
    }

    @Test
    public void giftItemActions() throws Exception {
        GiftTabFragment tab = firstTab(Screens.pager(Screens.home()));
        DownloadLimit config = new DownloadLimit();
        config.maxCount = 1;
        DownloadPrefs.getInstance().saveCurrent(config);
        DownloadPrefs.getInstance().saveCount(0);
        TextView copy = tab.listView.getChildAt(0).findViewById(R.id.fragment_gift_item_copy);
        assertEquals(tab.getString(R.string.text_copy_code), copy.getText().toString());
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) tab.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("XSQH1001", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals(1, DownloadPrefs.getInstance().getCount());
        copy.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the config is saved under the count's (hidden, empty) key: the count is then read from a string
        DownloadPrefs.getInstance().saveCurrent(config);
        assertThrows(ClassCastException.class, copy::performClick);

        tab.listView.getChildAt(0).performClick();
        Intent detail = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), detail.getComponent().getClassName());
        // IntentLauncher puts id, class name and title under one hidden key: the title "" is all that stays
        assertEquals("", detail.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{})));
        assertNull(Robolectric.buildActivity(BaseActivity.class, detail).setup().get().fragment);
    }

    @Test
    public void giftDetailAndPictures() {
        GiftDetailFragment detail = Screens.host(new GiftDetailFragment(), Screens.args("101"));
        TestHost.waitFor(() -> "新手启航礼包".equals(Screens.text(detail.getView(), R.id.fragment_gift_detail_name)));
        assertEquals("XSQH1001", Screens.text(detail.getView(), R.id.fragment_gift_detail_code));
        assertEquals("新注册玩家专享", Screens.text(detail.getView(), R.id.fragment_gift_detail_desc).trim());
        androidx.viewpager.widget.ViewPager pictures = detail.getView().findViewById(R.id.fragment_gift_detail_pictures);
        assertEquals(2, pictures.getAdapter().getCount());
        ((View) pictures.getAdapter().instantiateItem(pictures, 1)).performClick();
        Intent start = shadowOf(detail.getActivity()).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), start.getComponent().getClassName());

        ArrayList<GiftPicture> list = new ArrayList<>(detail.presenter.getGiftPack().staticPics);
        PictureFragment picture = Screens.host(new PictureFragment(), Screens.args(list));
        androidx.viewpager.widget.ViewPager pager = picture.getView().findViewById(R.id.layout_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        // "n/m" is formatted with a hidden pattern: it shows ""
        assertEquals("", Screens.text(picture.getView(), R.id.fragment_picture_index));
    }
}
