/*
 * Static helpers around Glide. The option builders return RequestOptions that cache the original
 * fetched data on disk, keep memory caching on, and may add a placeholder. The loaders apply those
 * options either to a request that fills an ImageView or to a background submit that reports only
 * to a RequestListener. Most overloads funnel into loadSized, loadBitmapSized, loadImageFull or
 * loadImageAdaptive. These turn a null or empty address into the empty string, use default options
 * when given null, and catch, print and swallow any exception. Background loads use the
 * application context, while view loads use the view's own context.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralrivia.cctool.app.App;
import com.ralrivia.danke.R;
import app.core.common.StringDecoder;
import app.util.log.DisplayUtil;

import java.io.File;
import java.util.Objects;

/**
 * Holds no state, so every call builds fresh options or a fresh request.
 */
public final class ImageLoader2 {

    public static RequestOptions roundedCornerOptions(int placeholderResId, int cornerRadius) {
        // Rounds all four corners with the given radius, on top of the placeholder and cache
        // settings from buildOptions.
        return buildOptions(placeholderResId).transform(new RoundedCornersTransform(cornerRadius, RoundedCornersTransform.CornerType.ALL, false));
    }

    public static RequestOptions sizedOptions(int width, int height) {
        // The -1 id adds no placeholder, and override fixes the decode size in pixels.
        return buildOptions(-1).override(width, height);
    }

    public static RequestOptions defaultOptions() {
        // The same color resource serves as both placeholder and error image.
        return buildOptions(R.color.color_text_gray);
    }

    public static void loadImage(String url, ImageView imageView, RequestOptions options) {
        // Delegates with no listener, so wrap-content views take the background-load branch in
        // loadImageAdaptive.
        loadImageAdaptive(url, imageView, options, null);
    }

    public static RequestOptions placeholderOptions() {
        // Returns options equivalent to defaultOptions and defaultPlaceholderOptions.
        return resourceOptions(R.color.color_text_gray);
    }

    public static void loadBitmap(String url, RequestOptions options, RequestListener<Bitmap> listener) {
        // Width and height of 0 make loadBitmapSized request the original size.
        loadBitmapSized(url, 0, 0, options, listener);
    }

    public static void clearDiskCache() {
        // Glide requires this call to run off the main thread.
        Glide.get(App.getAppInstance()).clearDiskCache();
    }

    public static void loadSized(String url, int width, int height, RequestOptions options, RequestListener listener) {
        try {
            // A null address becomes "" so the contains checks below cannot throw.
            String normalizedUrl = TextUtils.isEmpty(url) ? "" : url;
            int targetWidth = width;
            int targetHeight = height;
            // Non-positive sides become SIZE_ORIGINAL only when a side is exactly zero, so (0,
            // 300) becomes (SIZE_ORIGINAL, 300), while (-5, 300) is passed on unchanged.
            if (targetWidth == 0 || targetHeight == 0) {
                if (targetWidth <= 0) {
                    targetWidth = Target.SIZE_ORIGINAL;
                }
                if (targetHeight <= 0) {
                    targetHeight = Target.SIZE_ORIGINAL;
                }
            }
            if (options == null) {
                // With no options given, the request has no placeholder or error image.
                options = buildOptions(-1);
            }
            // The application context keeps the request independent of any screen's lifecycle. The
            // address is decoded as a GIF when it contains either decoded marker string, otherwise
            // as a bitmap. The future returned by submit is dropped, so results arrive only
            // through the listener.
            RequestManager manager = Glide.with(App.getAppInstance());
            (normalizedUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || normalizedUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    ? manager.asGif() : manager.asBitmap()).load(normalizedUrl).apply(options).listener(listener).submit(targetWidth, targetHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadFile(File file, ImageView view, RequestOptions options) {
        // Has no try block, so a failure to start the request propagates to the caller.
        Glide.with(view.getContext()).load(file).apply(options).into(view);
    }

    public static void loadImageSimple(String url, ImageView view) {
        // Null options end up as no-placeholder options in loadImageAdaptive.
        loadImage(url, view, null);
    }

    public static void loadBitmapSized(String url, int width, int height, RequestOptions options, RequestListener<Bitmap> listener) {
        try {
            String imageUrl = TextUtils.isEmpty(url) ? "" : url;
            int reqWidth = width;
            int reqHeight = height;
            // Same size rule as loadSized: (0, 0) becomes the original size on both sides.
            if (reqWidth == 0 || reqHeight == 0) {
                if (reqWidth <= 0) {
                    reqWidth = Target.SIZE_ORIGINAL;
                }
                if (reqHeight <= 0) {
                    reqHeight = Target.SIZE_ORIGINAL;
                }
            }
            if (options == null) {
                options = buildOptions(-1);
            }
            // Always decodes as a bitmap and skips the GIF check used in loadSized.
            Glide.with(App.getAppInstance()).asBitmap().load(imageUrl).apply(options).listener(listener).submit(reqWidth, reqHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RequestOptions defaultPlaceholderOptions() {
        return resourceOptions(R.color.color_text_gray);
    }

    public static void loadBitmapWithListener(String url, RequestListener<Bitmap> listener) {
        // Chains through loadBitmap to loadBitmapSized with original size and no placeholder.
        loadBitmap(url, null, listener);
    }

    public static void loadWithOptions(String url, RequestOptions options, RequestListener listener) {
        // Zero sizes make loadSized request the original size.
        loadSized(url, 0, 0, options, listener);
    }

    private static RequestOptions buildOptions(int placeholderDrawableId) {
        // DATA caches the source bytes rather than transformed results, so different transforms of
        // one address share a disk entry.
        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
                .skipMemoryCache(false);
        // Ids of zero or below, such as the -1 passed internally, skip both placeholder and error.
        // A positive id is used for both.
        if (placeholderDrawableId > 0) {
            return options.placeholder(placeholderDrawableId).error(placeholderDrawableId);
        }
        return options;
    }

    public static RequestOptions resourceOptions(int placeholderDrawableId) {
        return buildOptions(placeholderDrawableId);
    }

    public static void clearMemory() {
        // Glide requires this call to run on the main thread.
        Glide.get(App.getAppInstance()).clearMemory();
    }

    public static void loadWithListener(String url, RequestListener listener) {
        // Passes null options, so loadSized falls back to no placeholder.
        loadWithOptions(url, null, listener);
    }

    public static RequestOptions roundedOptions(int placeholderResId, int cornerRadius, RoundedCornersTransform.CornerType cornerType) {
        // Like roundedCornerOptions, but only the corners chosen by cornerType are rounded.
        return buildOptions(placeholderResId).transform(new RoundedCornersTransform(cornerRadius, cornerType, false));
    }

    public static void loadImageWithOptions(String url, ImageView view, RequestOptions options) {
        // Null options later become the default icon as placeholder and error inside
        // loadImageFull.
        loadImageFull(url, view, options, null);
    }

    public static void loadDefaultImage(String url, ImageView view) {
        loadImageWithOptions(url, view, null);
    }

    public static void loadIconThumbnail(Context context, String url, RequestListener<Bitmap> listener) {
        try {
            // For example, a screen 1080 px wide gives itemWidth 360 and itemHeight 360 * 180 /
            // 220 = 294, with integer division dropping the fraction.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int itemWidth = screenWidth / 3;
            int itemHeight = itemWidth * 180 / 220;
            // Any exception from reading the display metrics is caught below, so the listener is
            // then never called.
            loadSized(url, itemWidth, itemHeight, defaultOptions(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RequestOptions circleOptions() {
        // Crops to a circle with no placeholder.
        return buildOptions(-1).circleCrop();
    }

    public static void loadImageFull(String url, ImageView imageView, RequestOptions options, RequestListener<Object> listener) {
        try {
            String imageUrl = TextUtils.isEmpty(url) ? "" : url;
            // The view's context ties the request to the lifecycle of the screen that owns the
            // view.
            RequestManager manager = Glide.with(imageView.getContext());
            byte[] patternBytes = {44, -125, 107, -126};
            // The address is treated as animated when it contains either decoded marker string,
            // and that choice picks both the decoder and the resize rule below.
            boolean isGif = imageUrl.contains(StringDecoder.decode(patternBytes, new byte[]{}))
                    || imageUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{}));
            RequestBuilder builder;
            if (isGif) {
                builder = manager.asGif().load(imageUrl);
            } else {
                builder = manager.asBitmap().load(imageUrl);
            }
            if (options == null) {
                // With no options given, the default icon shows while loading and on failure.
                options = buildOptions(R.drawable.icon_default);
            }
            if (isGif) {
                // Small square animated images are decoded at a fixed size
                imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Measuring with UNSPECIFIED gives the view's natural size from its current
                // content and padding, not its laid-out size.
                int measuredHeight = imageView.getMeasuredHeight();
                int measuredWidth = imageView.getMeasuredWidth();
                // A view that measures 0 by 0 falls back to the options' override size.
                if (measuredWidth == 0 && measuredHeight == 0) {
                    measuredWidth = options.getOverrideWidth();
                    measuredHeight = options.getOverrideHeight();
                }
                // A square at or under 140 dp is forced to a 140 dp square. At a density where 140
                // dp is 420 px, a 100 by 100 px view decodes at 420 by 420 px. Non-square or
                // larger views keep their options.
                if (measuredWidth == measuredHeight && measuredWidth <= DisplayUtil.dpToPx(140.0f)) {
                    options = options.override(DisplayUtil.dpToPx(140.0f), DisplayUtil.dpToPx(140.0f));
                }
            }
            builder.apply(options).addListener(listener).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageAdaptive(String url, final ImageView imageView, RequestOptions options, final RequestListener<Bitmap> listener) {
        try {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Missing layout params or wrap-content on either side mean the view cannot supply a
            // target size, so the bitmap is loaded in the background at original size instead.
            if (layoutParams == null || layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT || layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Wrap-content views get the bitmap set manually once it is loaded, unless the view was since asked for another address
                imageView.setTag(R.id.tag_key_start, url);
                // Goes through loadBitmap, so the load uses the application context and the
                // original size, and null options become no placeholder.
                loadBitmap(url, options, new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException glideException, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (listener != null) {
                            return listener.onLoadFailed(glideException, model, target, isFirstResource);
                        }
                        // Returning false lets Glide continue its normal failure handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Posting queues setImageBitmap on the view's UI thread.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (Objects.equals(url, imageView.getTag(R.id.tag_key_start))) {
                                    imageView.setImageBitmap(resource);
                                }
                            }
                        });
                        if (listener != null) {
                            return listener.onResourceReady(resource, model, target, dataSource, isFirstResource);
                        }
                        // As above, false leaves Glide's normal handling of the result in place.
                        return false;
                    }
                });
                // Returning here keeps the fixed-size path from also loading into the same view.
                return;
            }
            String imageUrl = TextUtils.isEmpty(url) ? "" : url;
            if (options == null) {
                options = buildOptions(-1);
            }
            // Views with fixed sizes let Glide size and set the bitmap itself. A null listener
            // just means no callback.
            Glide.with(imageView.getContext()).asBitmap().load(imageUrl).apply(options).listener(listener).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
