/*
 * Screen that shows one gift pack, with SearchResultFragment as its presenter. The presenter's
 * load ends in calls to setGiftPack and onLoadFinished, through the GiftDetailView contract.
 * setGiftPack fills the views, or shows the error view when the pack is null; tapping the error
 * view reloads. Tapping a picture opens the full-screen PictureFragment at that picture.
 */
package app.gift.detail;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralrivia.cctool.activity.BaseActivity;
import com.ralrivia.danke.R;

import app.common.core.view.search.GiftDetailView;
import app.core.common.StringDecoder;
import app.core.common.fragment.base.BaseFragment;
import app.navigation.IntentLauncher;
import app.security.cipher.DateFormatter;
import app.tool.core.adapter.PictureAdapter;
import app.ui.fragment.search.SearchResultFragment;
import gift.model.GiftPack;

/**
 * One gift pack: its name, code, date, description and pictures (a tap opens them full screen).
 */
public class GiftDetailFragment extends BaseFragment<SearchResultFragment> implements GiftDetailView, PictureAdapter.OnImageClickListener {
    private TextView nameView;
    private TextView codeView;
    private TextView dateView;
    private TextView descView;
    private ViewPager pictureView;
    private GiftPack pack;

    /**
     * Builds an Intent aimed at BaseActivity that carries the gift id, and passes it to
     * IntentLauncher together with this fragment class.
     */
    public static void openGiftDetail(Context context, String id) {
        Intent intent = new Intent();
        intent.setClass(context, BaseActivity.class);
        // the key SearchResultFragment reads the id under
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), id);
        IntentLauncher.launchWithIntent(context, GiftDetailFragment.class, intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gift_detail;
    }

    @Override
    public String getPageName() {
        // The page name is the simple class name, "GiftDetailFragment".
        return getClass().getSimpleName();
    }

    @Override
    public void setupView(LayoutInflater inflater, View view) {
        super.setupView(inflater, view);
        nameView = view.findViewById(R.id.fragment_gift_detail_name);
        codeView = view.findViewById(R.id.fragment_gift_detail_code);
        dateView = view.findViewById(R.id.fragment_gift_detail_date);
        descView = view.findViewById(R.id.fragment_gift_detail_desc);
        pictureView = view.findViewById(R.id.fragment_gift_detail_pictures);
    }

    @Override
    public void initData() {
        // The spinner request comes before super.initData() starts presenter.loadData().
        showLoading();
        super.initData();
    }

    @Override
    public void onLoadFinished() {
        hideLoading();
    }

    @Override
    public void setGiftPack(GiftPack pack) {
        // The pack is stored even when it is null. onImageClick reads it later.
        this.pack = pack;
        if (pack == null) {
            showErrorView();
            return;
        }
        nameView.setText(pack.giftPackName);
        codeView.setText(pack.giftPackCardCode);
        dateView.setText(DateFormatter.formatSmartTime(pack.updateTimeMillis));
        // A non-empty rich description is rendered as HTML; otherwise the plain description is
        // shown.
        descView.setText(TextUtils.isEmpty(pack.richDescription) ? pack.giftPackDescription : Html.fromHtml(pack.richDescription));
        // A null or empty picture list hides the pager, and no adapter is created for it.
        boolean hasPictures = pack.staticPics != null && !pack.staticPics.isEmpty();
        pictureView.setVisibility(hasPictures ? View.VISIBLE : View.GONE);
        if (hasPictures) {
            pictureView.setAdapter(new PictureAdapter(context, pack.staticPics, this));
        }
    }

    @Override
    public void onImageClick(int position) {
        // Only called from the adapter that setGiftPack built, so pack and its picture list are
        // set.
        PictureFragment.start(context, pack.staticPics, position);
    }
}
