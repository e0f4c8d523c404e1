/*
 * A ViewPager adapter that builds a fresh ImageView for each page the pager asks for, loads that
 * picture's url into it, and removes the view when the page is destroyed. The view itself is the
 * page's key, which isViewFromObject compares by identity. The list is kept as passed, so getCount
 * follows its size.
 */
package app.tool.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import app.image.ImageLoader2;
import app.tool.core.bean.gift.GiftPicture;

/**
 * Pages of pictures; a tap on one is told to the listener.
 */
public class PictureAdapter extends PagerAdapter {
    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    private final Context context;
    private final List<GiftPicture> pictures;
    private final OnImageClickListener listener;

    /**
     * listener may be null; taps are then ignored.
     */
    public PictureAdapter(Context context, List<GiftPicture> pictures, OnImageClickListener listener) {
        this.context = context;
        this.pictures = pictures;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        // FIT_CENTER shows the whole picture at its own aspect ratio inside the page.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the page's index in pictures, fixed when this view was built.
                    listener.onImageClick(position);
                }
            }
        });
        ImageLoader2.loadImageSimple(pictures.get(position).url, imageView);
        // Added at match-parent width and height so the picture fills its page.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
