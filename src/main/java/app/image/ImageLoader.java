/*
 * Wraps Glide for the app: a lazily created singleton holds the Application for cache clearing,
 * while static helpers and the nested ImageRequestBuilder start loads. ImageRequestBuilder.load
 * writes a start tag on the ImageView and passes the request to TagImageTarget. That target writes
 * an end tag only when a result belongs to the view's latest request, and load reads the end tag
 * to skip reloading an image already shown. clearAll clears the memory cache on the main thread
 * and the disk cache off it, then reports through ImageClearListener. getCachePath rebuilds a disk
 * cache key from a URL to form a path under the app cache directory.
 */
package app.image;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.util.Util;
import com.ralrivia.cctool.app.App;
import com.ralrivia.danke.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import app.core.common.StringDecoder;
import app.security.cipher.BackgroundExecutor;
import app.util.log.DisplayUtil;

public class ImageLoader {

    /**
     * volatile is needed by the double-checked locking in getInstance, so that another thread
     * never sees a partly built instance.
     */
    private static volatile ImageLoader instance;
    /**
     * Application context used by the cache-clearing methods, so Glide is bound to the app rather
     * than to a screen.
     */
    private Application application;

    /**
     * Placeholder and error drawable with DATA disk caching from defaultOptions, plus a
     * rounded-corner transform sized from 86dp.
     */
    public static RequestOptions getDefaultOptions() {
        return defaultOptions(R.drawable.shape_game_icon_default_86)
                .transform(new RoundedCornersTransform(DisplayUtil.dpToPx(86.0F), RoundedCornersTransform.CornerType.ALL, false));
    }


    /**
     * The unlocked first check avoids taking the lock once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    private ImageLoader() {
        application = App.getAppInstance();
    }

    /**
     * Builds a Glide request only to read its options and Bitmap transformation. It then hashes
     * the signature, the URL, the dimensions, the transformation, the options and the resource
     * class name, in that order, and hex-encodes the digest. Reordering or dropping any step gives
     * a different key. Any exception yields null, which getCachePath turns into "".
     */
    private String computeCacheKey(String url) {
        App context = App.getAppInstance();
        try {

            BaseRequestOptions request = Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Options options = request.getOptions();
            // Bytes of the Bitmap class name, hashed last as the decoded resource type.
            byte[] expectedDataBytes = Bitmap.class.getName().getBytes(StringDecoder.decode(new byte[]{}, new byte[]{}));

            // Null when the request carries no Bitmap transformation; the hashing step for it is
            // then skipped.
            Transformation transformation = (Transformation) request.getTransformations().get(Bitmap.class); // 转换

            MemorySizeCalculator.Builder builder = new MemorySizeCalculator.Builder(context);
            MemorySizeCalculator calculate = builder.build();
            LruArrayPool lruArrayPool = new LruArrayPool(calculate.getArrayPoolSizeInBytes());

            // Eight bytes hold two ints, width then height.
            byte[] expectedResourceTypeBytes = lruArrayPool.getExact(4 + 4, byte[].class);

            ByteBuffer dimensions = ByteBuffer.wrap(expectedResourceTypeBytes);
            // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the key describes an image
            // kept at its source size rather than one sized to a view.
            dimensions.putInt(Integer.MIN_VALUE).putInt(Integer.MIN_VALUE).array();

            MessageDigest messageDigest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Hashes the signature of a request with no custom signature, before the URL's own key
            // bytes.
            EmptySignature.obtain().updateDiskCacheKey(messageDigest);
            new GlideUrl(url).updateDiskCacheKey(messageDigest);
            messageDigest.update(expectedResourceTypeBytes);

            if (transformation != null) {  // 应用转化逻辑
                transformation.updateDiskCacheKey(messageDigest);
            }
            options.updateDiskCacheKey(messageDigest);
            messageDigest.update(expectedDataBytes);
            // The appended suffix comes from StringDecoder, like the charset and digest names
            // above.
            return Util.sha256BytesToHex(messageDigest.digest()) + StringDecoder.decode(new byte[]{}, new byte[]{});
        } catch (Exception e) {
            return null;
        }
    }


    public interface ImageClearListener {
        void onStart();

        void onComplete();

        void onError();
    }

    /**
     * An Activity maps to its Application and a Fragment to its Activity. Any other object is cast
     * directly, so it must be a Context or a ClassCastException follows.
     */
    private Context getContext(Object object) {
        Context context = null;
        if (object instanceof Activity) {
            context = ((Activity) object).getApplication();
        } else if (object instanceof Fragment) {
            context = ((Fragment) object).getActivity();
        } else if (object instanceof android.app.Fragment) {
            context = ((android.app.Fragment) object).getActivity();
        } else {
            context = (Context) object;
        }
        return context;
    }

    /**
     * Gives callers the same Glide.with manager that the builder's load uses.
     */
    public static RequestManager getRequestManager(Context context) {
        return glideWith(context);
    }


    private static RequestManager glideWith(Context context) {
        return Glide.with(context);
    }


    /**
     * Placeholder and error are set only for res > 0, so defaultOptions(-1) gives the caching
     * settings alone. DATA caches the fetched source bytes rather than transformed results.
     */
    private static RequestOptions defaultOptions(int res) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(false);

        return res > 0 ? options.placeholder(res)
                .error(res) : options;
    }

    /**
     * Fluent builder: every setter returns this and stores a value, and nothing reaches Glide
     * until load is called.
     */
    public static class ImageRequestBuilder {

        private Context context;
        private Object model;
        private SimpleTarget target;
        private int placeholderId = 0;
        private int overrideWidth, overrideHeight;
        private Transformation transformation;
        private ImageView imageView;
        private Object tag;
        private boolean skipMemoryCache = false;

        public ImageRequestBuilder() {
        }

        public ImageRequestBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * A null model is stored as "", so the toString and trim calls in load always have an
         * object to work on.
         */
        public ImageRequestBuilder setModel(Object model) {
            if (model == null) {
                this.model = "";
            } else {
                this.model = model;
            }
            return this;
        }

        public ImageRequestBuilder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public ImageRequestBuilder setTarget(SimpleTarget target) {
            this.target = target;
            return this;
        }

        public ImageRequestBuilder placeholder(int placeholderId) {
            this.placeholderId = placeholderId;
            return this;
        }

        /**
         * round is in dp and goes through roundedCorners; a round of 0 or less leaves any earlier
         * transformation in place.
         */
        public ImageRequestBuilder placeholderAndRound(int placeholderId, int round) {
            this.placeholderId = placeholderId;
            if (round > 0) {
                roundedCorners(round);
            }
            return this;
        }

        public ImageRequestBuilder roundedDefault() {
            return placeholderAndRound(R.drawable.shape_game_icon_default_13, 8);
        }

        public ImageRequestBuilder rounded(int round) {
            return placeholderAndRound(R.drawable.shape_game_icon_default_13, round);
        }

        /**
         * Only one transformation is kept, so the last of transform, useCircleCrop, roundedCorners
         * or rounded wins.
         */
        public ImageRequestBuilder roundedCorners(float dp) {
            this.transformation = new RoundedCorners(DisplayUtil.dpToPx(dp));
            return this;
        }

        /**
         * load applies the override only when both values are nonzero, so override(100, 0) leaves
         * sizing to the target.
         */
        public ImageRequestBuilder override(int width, int height) {
            this.overrideWidth = width;
            this.overrideHeight = height;
            return this;
        }

        public ImageRequestBuilder overrideSize(int size) {
            return override(size, size);
        }

        public ImageRequestBuilder transform(Transformation transformation) {
            this.transformation = transformation;
            return this;
        }

        /**
         * One CircleCrop is shared by all builders and created on first use.
         */
        private static CircleCrop circleCrop;

        public ImageRequestBuilder useCircleCrop() {
            if (circleCrop == null) {
                circleCrop = new CircleCrop();
            }
            this.transformation = circleCrop;
            return this;
        }

        public ImageRequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ImageRequestBuilder skipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        /**
         * Skips finishing activities and views that already show this tag, normalises String
         * models, assembles options with HIGH priority and RESOURCE disk caching, then loads into
         * a TagImageTarget.
         */
        public void load() {

            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }

            // The tag falls back to the model, so the model itself identifies the request on the
            // view.
            if (tag == null) {
                tag = model;
            }

            // The start tag marks the view's latest request. If the end tag, written by
            // TagImageTarget on success, has the same string form, the image is already shown and
            // load returns. For example, loading "a.png" twice into one view returns early the
            // second time.
            if (imageView != null) {
                imageView.setTag(R.id.tag_key_start, tag);
                if (!(imageView.getTag(R.id.tag_key_end) == null || !String.valueOf(tag).equals(imageView.getTag(R.id.tag_key_end).toString()))) {
                    return;
                }
            }

            // Only String models are trimmed. For example, "  " is not empty to TextUtils, so it
            // is trimmed to "".
            if (!(model instanceof Integer) && model instanceof String) {
                if (TextUtils.isEmpty(model.toString())) {
                    model = "";
                }
                model = ((String) model).trim();
            }

            // A blank String model also gets an empty tag. For example, model "  " gives model ""
            // and then tag "".
            if ((tag instanceof String) && TextUtils.isEmpty(model.toString())) {
                tag = "";
            }

            RequestManager manager = getRequestManager(context);

            // These RequestOptions calls return the same unlocked object, which is why their
            // results below are not reassigned.
            RequestOptions options = new RequestOptions()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            if (placeholderId > 0) {
                options.placeholder(placeholderId)
                        .error(placeholderId);
            }

            if (transformation != null) {
                options.transform(transformation);
            }

            if (skipMemoryCache) {
                options.skipMemoryCache(skipMemoryCache);
            }

            if (overrideWidth != 0 && overrideHeight != 0) {
                options.override(overrideWidth, overrideHeight);
            }

            RequestBuilder requestBuilder = manager
                    .load(model)
                    .apply(options);

            // withTag sets the tag that the target's result callbacks compare against the view's
            // start tag.
            requestBuilder.into(new TagImageTarget(imageView, target, tag).withTag(tag));
        }

    }


    /**
     * Loads a Bitmap off-view with no ImageView or target. The result or failure reaches the
     * caller only through requestListener, and any exception thrown while building the request is
     * printed and swallowed.
     */
    public static void loadBitmap(String url, int overrideWidth, int overrideHeight,
                                  RequestOptions options, RequestListener<Bitmap> requestListener) {

        try {
            if (TextUtils.isEmpty(url)) url = "";
            // Sizes are replaced only when one of them is zero, and then only the non-positive
            // ones. For example, (0, 200) becomes (SIZE_ORIGINAL, 200).
            if (overrideWidth == 0 || overrideHeight == 0) {
                if (overrideWidth <= 0) {
                    overrideWidth = Target.SIZE_ORIGINAL;
                }
                if (overrideHeight <= 0) {
                    overrideHeight = Target.SIZE_ORIGINAL;
                }
            }
            if (options == null) {
                options = defaultOptions(-1);
            }

            RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(App.getAppInstance())
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .listener(requestListener);

            bitmapRequestBuilder.submit(overrideWidth, overrideHeight);// override 设置只对本次有效
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Passes no options, so defaultOptions(-1) applies, and zero sizes, so the bitmap keeps its
     * original size.
     */
    public static void loadWithListener(String url, RequestListener<Bitmap> requestListener) {
        loadBitmap(url, null, requestListener);
    }


    public static void loadBitmap(String url, RequestOptions options, RequestListener<Bitmap> requestListener) {

        loadBitmap(url, 0, 0, options, requestListener);
    }

    /**
     * Sets an error drawable but no placeholder. The RoundedTransformation is keyed by the model,
     * so different models get separate cached results even with equal scale and radius.
     */
    public static void loadRounded(Context context, Object model, int defaultImageResId,
                                   float scale, int radius, SimpleTarget<Drawable> target) {

        RequestManager requestManager = glideWith(context);

        RequestOptions options = new RequestOptions().priority(Priority.HIGH)
                .dontAnimate()
                .error(defaultImageResId)
                .transform(new RoundedTransformation(model, scale, radius))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        requestManager
                .load(model)
                .apply(options)
                .into(target);
    }


    /**
     * Pauses requests held by the RequestManager for this context until resumeLoading is called
     * with the same context.
     */
    public static void pauseLoading(Context context) {
        Glide.with(context).pauseRequests();
    }


    public static void resumeLoading(Context context) {
        Glide.with(context).resumeRequests();
    }


    /**
     * Calls onStart, then clears memory, then disk; onComplete or onError comes from
     * clearDiskCache.
     */
    public void clearAll(final ImageClearListener onClearListener) {
        onClearListener.onStart();
        clearMemoryCache();
        clearDiskCache(onClearListener);

    }

    /**
     * Glide target that guards an ImageView with the start and end tags and forwards every
     * callback to an optional caller target.
     */
    public static class TagImageTarget extends SimpleTarget<Drawable> {

        /**
         * A weak reference, so a pending load does not keep the view alive; a collected view is
         * skipped.
         */
        private WeakReference<ImageView> viewRef;
        private Object tag;
        private SimpleTarget wrappedTarget;


        /**
         * The tag is set through withTag, which load calls right after construction; callbacks
         * compare against it.
         */
        private TagImageTarget(ImageView image, SimpleTarget target, Object tag) {
            viewRef = new WeakReference(image);
            wrappedTarget = target;
        }

        public TagImageTarget withTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The image is shown and the end tag is written only if the view's start tag still equals
         * this request's tag. A view reused for a newer request keeps its newer image, and the
         * wrapped target is called in either case.
         */
        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            if (viewRef != null) {
                ImageView img = viewRef.get();
                if (img != null) {
                    Object currentTag = img.getTag(R.id.tag_key_start);
                    if (tag.equals(currentTag)) {
                        img.setTag(R.id.tag_key_end, tag);
                        img.setImageDrawable(resource);
                    }
                }
            }
            if (wrappedTarget != null) {
                wrappedTarget.onResourceReady(resource, transition);
            }
        }

        /**
         * The placeholder is shown whatever the view's tags are.
         */
        @Override
        public final void onLoadStarted(@Nullable Drawable placeholder) {
            if (viewRef != null) {
                ImageView img = viewRef.get();
                if (img != null) {
                    img.setImageDrawable(placeholder);
                }
            }
            if (wrappedTarget != null) {
                wrappedTarget.onLoadStarted(placeholder);
            }
        }

        /**
         * On a matching failure both tags are cleared, so a later load of the same model is not
         * skipped as already shown.
         */
        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            if (viewRef != null) {
                ImageView img = viewRef.get();
                if (img != null) {
                    Object currentTag = img.getTag(R.id.tag_key_start);
                    if (tag.equals(currentTag)) {

                        img.setTag(R.id.tag_key_start, null);
                        img.setTag(R.id.tag_key_end, null);
                        img.setImageDrawable(errorDrawable);
                    }
                }
            }
            if (wrappedTarget != null) {
                wrappedTarget.onLoadFailed(errorDrawable);
            }
        }

        /**
         * Only forwards the callback; the view keeps whatever drawable it has.
         */
        @Override
        public final void onLoadCleared(@Nullable Drawable placeholder) {
            if (wrappedTarget != null) {
                wrappedTarget.onLoadCleared(placeholder);
            }
        }

    }


    /**
     * Clears Glide's disk cache and deletes a directory under the external cache directory, then
     * calls onComplete.
     */
    public void clearDiskCache(final ImageLoader.ImageClearListener onClearListener) {

        try {
            Runnable uiRunnable = new Runnable() {
                @Override
                public void run() {

                    // Glide requires clearDiskCache to run off the main thread, hence the dispatch
                    // below.
                    Glide.get(application).clearDiskCache();
                    // The path segment comes from StringDecoder; deleteRecursively removes the
                    // contents and, if it ends up empty, the directory itself.
                    String pathCache = application.getExternalCacheDir() + StringDecoder.decode(new byte[]{}, new byte[]{});
                    deleteRecursively(pathCache, true);

                    // When dispatched, this runs on a BackgroundExecutor thread, so callers must
                    // switch threads themselves before touching views.
                    onClearListener.onComplete();
                }
            };

            // From the main thread the work goes to BackgroundExecutor; from any other thread it
            // runs inline.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                BackgroundExecutor.getInstance().execute(uiRunnable);
            } else {
                uiRunnable.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onClearListener.onError();
        }
    }


    /**
     * Depth-first delete: children go first, so a directory can be emptied before its own delete
     * is tried. An empty path does nothing.
     */
    private void deleteRecursively(String path, boolean deleteThisPath) {

        if (!TextUtils.isEmpty(path)) {
            try {
                File root = new File(path);
                if (root.isDirectory()) {

                    // listFiles can return null, which throws here and is caught below, leaving
                    // that directory untouched.
                    for (File file : root.listFiles()) {
                        //递规所有文件夹和文件
                        deleteRecursively(file.getAbsolutePath(), true);
                    }
                }
                // A directory is deleted only once it is empty, so one still holding an
                // undeletable file survives.
                if (deleteThisPath) {
                    if (!root.isDirectory()) {
                        root.delete();
                    } else {
                        if (root.listFiles().length == 0) {
                            root.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void clearImageTags(ImageView img) {
        img.setTag(R.id.tag_key_start, null);
        img.setTag(R.id.tag_key_end, null);
    }

    /**
     * Glide requires clearMemory on the main thread; called from any other thread, this silently
     * does nothing.
     */
    public void clearMemoryCache() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(application).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sums file lengths recursively in bytes. If listing fails, the total gathered so far at this
     * level is returned, 0 for an unreadable root.
     */
    public long directorySize(File file) {
        long size = 0;

        try {
            File[] fileList = file.listFiles();
            for (File f : fileList) {
                if (f.isDirectory())
                    size += directorySize(f); //递归调用
                else
                    size += f.length();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return size;
    }


    /**
     * Joins the app cache directory, a StringDecoder segment and the computed key; it returns ""
     * when the key cannot be computed.
     */
    public String getCachePath(String url) {

        String key = computeCacheKey(url);
        if (key==null) {
            return "";
        }
        return App.getAppInstance().getCacheDir().getAbsolutePath() + StringDecoder.decode(new byte[]{}, new byte[]{}) + key;
    }

}
