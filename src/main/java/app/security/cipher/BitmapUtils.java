/*
 * Makes a scaled copy of a bitmap with rounded corners by painting the source, through a shader,
 * into a rounded rectangle on a new ARGB_8888 bitmap.
 */
package app.security.cipher;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapUtils {

    // The source scaled by scale, drawn inside a rectangle with corners of the given radius
    public static Bitmap createRoundedBitmap(Bitmap source, float scale, int radius) {
        // Each side is scaled, rounded and kept at least 1 pixel, since a zero-sized bitmap cannot
        // be created; 300x200 at scale 0.5 gives 150x100.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Uses the rounded sizes rather than scale, so the image exactly fills the result even
        // after rounding.
        matrix.setScale(width / (float) source.getWidth(), height / (float) source.getHeight());
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return result;
    }
}
