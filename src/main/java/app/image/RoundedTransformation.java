/*
 * Glide BitmapTransformation that crops a padding off each side of a bitmap and passes the result
 * to BitmapUtils.createRoundedBitmap with the given scale and radius. equals and
 * updateDiskCacheKey both depend on scale, radius, padding and the string form of key. Glide
 * therefore reuses a cached result only for matching settings and the same model.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ralrivia.cctool.app.App;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import app.core.common.StringDecoder;
import app.security.cipher.BitmapUtils;
import app.util.log.DisplayUtil;

public class RoundedTransformation extends BitmapTransformation {

    private Object key;
    private float scale;
    private int radius;
    private int padding;

    private static final int version = 1;
    private static final String keyPrefix = "";
    /**
     * Computed when the class loads, from the App instance, so App must exist before any
     * RoundedTransformation is used.
     */
    private static final String cacheId = App.getAppInstance().getPackageName() + StringDecoder.decode(new byte[]{}, new byte[]{}) + keyPrefix;

    private static final byte[] cacheIdBytes = cacheId.getBytes(Key.CHARSET);

    public RoundedTransformation(Object key, float scale, int radius) {
        this(key, scale, radius, DisplayUtil.dpToPx(20.0F));
    }

    public RoundedTransformation(Object key, float scale, int radius, int padding) {
        this.scale = scale;
        this.radius = radius;
        this.key = key;
        this.padding = padding;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RoundedTransformation) {
            RoundedTransformation tr = (RoundedTransformation) o;
            return (tr.radius == radius && tr.scale == scale && tr.padding == padding && String.valueOf(tr.key).equals(String.valueOf(key)));
        }
        return false;
    }

    /**
     * Every instance shares one hash, and equals separates them. This stays consistent because
     * equal instances always hash alike.
     */
    @Override
    public int hashCode() {
        return cacheId.hashCode();
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Each axis is cropped only if the padding leaves a positive size. For example, a 100x60
        // bitmap with padding 40 gets x=40 and width 20, but keeps y=0 and height 60.
        if (padding > 0) {
            int x = 0;
            int y = 0;
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();

            width = toTransform.getWidth() - this.padding * 2;
            if (width <= 0) {
                x = 0;
                width = toTransform.getWidth();
            } else {
                x = this.padding;
            }

            height = toTransform.getHeight() - this.padding * 2;
            if (height <= 0) {
                y = 0;
                height = toTransform.getHeight();
            } else {
                y = this.padding;
            }
            toTransform = Bitmap.createBitmap(toTransform, x, y, width, height, null, true);
        }
        return BitmapUtils.createRoundedBitmap(toTransform, scale, radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(cacheIdBytes);
        // Twelve bytes hold the float scale and the two ints radius and padding, in that order.
        messageDigest.update(ByteBuffer.allocate(12).putFloat(scale).putInt(radius).putInt(padding).array());
        messageDigest.update(String.valueOf(key).getBytes(CHARSET));
    }
}
