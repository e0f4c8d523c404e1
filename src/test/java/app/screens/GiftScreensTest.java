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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.core.common.StringDecoder;
import app.core.common.model.limit.DownloadLimit;
import app.download.store.DownloadPrefs;
import app.gift.detail.GiftDetailFragment;
import app.gift.detail.GiftPagerFragment;
import app.gift.detail.GiftTabFragment;
import app.gift.detail.PictureFragment;
import app.security.cipher.DateFormatter;
import app.testing.TestHost;
import app.tool.core.bean.gift.GiftPicture;
import stub.server.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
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

    /** A list of category 1 (what a tab is given under the hidden key), once its first page is shown. */
    private GiftTabFragment categoryOne() {
        GiftTabFragment tab = Screens.host(new GiftTabFragment(), Screens.args("1"));
        tab.resume();
        TestHost.waitFor(() -> tab.listView.getChildCount() == 3);
        return tab;
    }

    @Test
    public void giftTabs() throws Exception {
        GiftPagerFragment pager = Screens.pager(Screens.home());
        assertEquals("[最新, 新手礼包, 节日礼包, 直播礼包]", Screens.texts(pager.tabStrip).toString());
        GiftTabFragment festival = (GiftTabFragment) pager.model.getFragments().get(2);
        assertFalse(festival.loaded);
        pager.tabStrip.getChildAt(2).performClick();
        assertEquals(2, pager.viewPager.getCurrentItem());
        assertTrue(festival.loaded);
        // its arguments' hidden keys collide: the category id is overwritten by the style "0", an empty page
        assertEquals("0", festival.model.getTitle());
        TestHost.waitFor(() -> festival.getView().findViewById(R.id.layout_recycleview_empty).isShown());
        assertEquals(festival.getEmptyText(), Screens.text(festival.getView(), R.id.layout_recycleview_empty));
        // the config, saved under the same hidden key as the categories, breaks the tabs read after it
        DownloadPrefs.getInstance().saveCurrent(DownloadPrefs.getInstance().getCurrent());
        assertThrows(JSONException.class, pager::onRefresh);

        GiftTabFragment one = categoryOne();
        View first = one.listView.getChildAt(0);
        assertEquals("新手启航礼包", Screens.text(first, R.id.fragment_gift_item_reward));
        assertEquals("新注册玩家专享", Screens.text(first, R.id.fragment_gift_item_desc));
        assertEquals(DateFormatter.formatSmartTime(1704067200000L), Screens.text(first, R.id.fragment_gift_item_date));
        assertEquals("2张", Screens.text(first, R.id.fragment_gift_item_img_num));
        assertEquals("金币x1000", Screens.text(first, R.id.fragment_gift_item_img_label));
        assertEquals(View.VISIBLE, first.findViewById(R.id.fragment_gift_item_img).getVisibility());
        assertEquals(View.GONE, one.listView.getChildAt(1).findViewById(R.id.fragment_gift_item_img).getVisibility());
    }

    @Test
    public void giftItemActions() {
        DownloadLimit config = new DownloadLimit();
        config.maxCount = 1;
        DownloadPrefs.getInstance().saveCurrent(config);
        DownloadPrefs.getInstance().saveCount(0);
        GiftTabFragment tab = categoryOne();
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

        ArrayList<GiftPicture> list = new ArrayList<>(detail.model.getListPresenter().staticPics);
        PictureFragment picture = Screens.host(new PictureFragment(), Screens.args(list));
        androidx.viewpager.widget.ViewPager pager = picture.getView().findViewById(R.id.layout_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        // "n/m" is formatted with a hidden pattern: it shows ""
        assertEquals("", Screens.text(picture.getView(), R.id.fragment_picture_index));
    }
}
