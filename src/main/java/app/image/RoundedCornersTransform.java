/*
 * Glide bitmap transformation that, when centerCrop is set, first crops the image to the target
 * size and then rounds its corners by radius pixels. equals, hashCode and the disk cache key all
 * use the same ID, radius, corner type and crop flag. Because of that, Glide treats two transforms
 * with equal settings as the same and reuses their cached results.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Rounds the corners the corner type names; centerCrop first crops the image to the target size.
 */
public class RoundedCornersTransform extends BitmapTransformation {

    public enum CornerType {
        ALL
    }

    private static final String ID = RoundedCornersTransform.class.getName();

    private final int radius;
    private final CornerType cornerType;
    private final boolean centerCrop;

    public RoundedCornersTransform(int radius, CornerType cornerType, boolean centerCrop) {
        this.radius = radius;
        this.cornerType = cornerType;
        this.centerCrop = centerCrop;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Without the crop, the source bitmap is rounded at its original size.
        Bitmap source = centerCrop ? TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight) : toTransform;
        // TransformationUtils.roundedCorners rounds all four corners, which matches ALL, the
        // enum's only value.
        return TransformationUtils.roundedCorners(pool, source, radius);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransform)) {
            return false;
        }
        RoundedCornersTransform other = (RoundedCornersTransform) o;
        // Must compare the same fields that hashCode and updateDiskCacheKey use; otherwise Glide
        // could mix up cache entries.
        return other.radius == radius && other.cornerType == cornerType && other.centerCrop == centerCrop;
    }

    @Override
    public int hashCode() {
        return (ID + radius + cornerType + centerCrop).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key is the text ID + radius + cornerType + centerCrop, encoded with Glide's CHARSET.
        // With radius 8, ALL and a crop, the text ends in "8ALLtrue".
        messageDigest.update((ID + radius + cornerType + centerCrop).getBytes(CHARSET));
    }
}
