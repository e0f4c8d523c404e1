/*
 * Shows a swipeable pager of gift pictures with an index label built from a decoded format
 * pattern. start packs the list and the starting position into an Intent and opens this fragment
 * in BaseActivity through IntentLauncher; loadArguments reads them back into pictures and
 * currentPosition. setupView builds the PictureAdapter over the pictures list, and onPageSelected
 * and onReload keep currentPosition and the label in step.
 */
package app.gift.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralrivia.cctool.activity.BaseActivity;
import com.ralrivia.danke.R;

import java.util.ArrayList;
import java.util.List;

import app.core.common.StringDecoder;
import app.tool.core.adapter.PictureAdapter;
import app.tool.core.bean.gift.GiftPicture;
import app.core.common.fragment.base.BaseFragment;
import app.navigation.IntentLauncher;

public class PictureFragment extends BaseFragment implements PictureAdapter.OnImageClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    /**
     * Index of the shown page; starts from the argument, default 0.
     */
    private int currentPosition;
    private TextView indexText;
    /**
     * Filled in place by loadArguments with addAll and never reassigned.
     */
    private List<GiftPicture> pictures = new ArrayList<>();
    private PictureAdapter pictureAdapter;

    @Override
    public void onDataChanged() {

    }

    @Override
    public String getPageName() {
        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    /**
     * position is the zero-based picture to open first; the list goes in as a Serializable
     * ArrayList extra, next to a false flag and a 0 under their own keys.
     */
    public static void start(Context context, ArrayList<GiftPicture> pictures, int position) {
        Intent intent = new Intent();
        intent.setClass(context, BaseActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), pictures);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), position);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
        IntentLauncher.launchWithIntent(context, PictureFragment.class, intent);
    }

    @Override
    public void loadArguments() {
        super.loadArguments();

        Bundle arguments = getArguments();
        // A missing list leaves pictures empty; a missing position falls back to 0.
        List<GiftPicture> pictureList = (List<GiftPicture>) arguments.getSerializable(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (pictureList != null) {
            pictures.addAll(pictureList);
        }
        this.currentPosition = arguments.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);

        // Uses viewPager, so setupView must already have run.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void setupView(LayoutInflater inflater, View parent) {
        super.setupView(inflater, parent);
        this.viewPager = parent.findViewById(R.id.layout_viewpager);
        this.indexText = parent.findViewById(R.id.fragment_picture_index);

        // The adapter gets the pictures list and this fragment as its click listener; onImageClick
        // does nothing.
        this.pictureAdapter = new PictureAdapter(this.context, this.pictures, this);
        this.viewPager.setAdapter(this.pictureAdapter);
        this.viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void setupTitle() {
        hideTitleBar();
    }

    @Override
    public void onPageSelected(int position) {
        updateIndex(position);
    }

    @Override
    public void onImageClick(int position) {

    }

    @Override
    public void onReload() {
        super.onReload();

        // The label is refreshed before the adapter is notified, so pictures added in
        // loadArguments appear with a matching count.
        this.updateIndex(this.currentPosition);
        pictureAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    private void updateIndex(int position) {
        currentPosition = position;
        // The shown index is 1-based: on page index 2 of 5 pictures the pattern gets 3 and 5.
        this.indexText.setText(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), position + 1, pictures.size()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture;
    }
}
