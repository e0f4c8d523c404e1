/*
 * Image span that keeps its own reference to a drawable and places it vertically against the
 * surrounding text. The static append helpers add placeholder text to an Editable and pass the
 * span over that range to SpanUtils.setSpan, optionally sizing the drawable to its intrinsic size
 * first. During layout, getSize reports the drawable's width and may enlarge the line's font
 * metrics so a tall drawable fits; draw then translates the canvas to a vertically centered
 * position and draws it. Both read the drawable's current bounds, so setBounds or auto-sizing must
 * happen before layout.
 */
package app.text.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.style.ImageSpan;

import app.core.common.StringDecoder;
import app.util.log.SpanUtils;

public class DrawableSpan extends ImageSpan {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final String placeholder = StringDecoder.decode(new byte[]{}, new byte[]{});
    private boolean small = false;
    private Object tag;
    private Drawable drawable;
    public DrawableSpan(Drawable d) {
        this(d, ALIGN_BASELINE);
    }

    /**
     * Returns without touching the builder when span is null. The range starts at the builder's
     * old length: with 5 characters already present it runs from 5 to 5 plus the placeholder
     * length.
     */
    public static void appendSpan(Editable builder,DrawableSpan span,boolean autoSize) {
        if(span == null) return;

        // Auto-size gives the drawable bounds equal to its intrinsic size; without it the existing
        // bounds are kept, and getSize and draw both depend on them.
        if(autoSize) {
            span.drawable.setBounds(0,0, span.drawable.getIntrinsicWidth(),span.drawable.getIntrinsicHeight());
        }
        int start = builder.length();
        builder.append(placeholder);
        SpanUtils.setSpan(builder,span,start,start + placeholder.length());
    }

    public static void appendDrawable(Editable builder,Drawable drawable){
        DrawableSpan span = new DrawableSpan(drawable);
        DrawableSpan.appendSpan(builder,span,true);
    }



    public static void appendSpanNoResize(Editable builder,DrawableSpan span){
        DrawableSpan.appendSpan(builder,span,false);
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    public DrawableSpan setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public DrawableSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);

        // Keeps the field in step with the drawable given to the superclass, because appendSpan
        // and setBounds read the field directly.
        this.setDrawable(d);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = this.getDrawable();
        canvas.save();
        Paint.FontMetrics fm = paint.getFontMetrics();

        int dHeight = drawable.getBounds().height();
        int vSpace = bottom - top;
        // Offset of the text ascent from the line top
        float drawableAscent = y - top;
        drawableAscent += fm.ascent;
        float drawableDescent;
        float drawableHeight;

        // Center the drawable in the line box when it is at least as tall, else on the text
        if (vSpace <= dHeight) {
            drawableAscent = (vSpace - drawable.getBounds().height()) / 2 + top;
        } else {
            drawableDescent = fm.descent - fm.ascent;
            drawableHeight = drawableDescent;
            // Here top + drawableAscent equals y + ascent, the top of the glyphs; with y 30, top
            // 0, ascent -20, descent 5 and a 15 pixel drawable the result is 10 / 2 + 10 = 15.
            if (drawableHeight > dHeight) {
                drawableAscent = (drawableHeight - dHeight) / 2.0f + (top + drawableAscent);
            } else {
                drawableAscent = (drawableHeight - dHeight) / 2.0f + (drawableAscent + top);
                // A negative result is replaced by the line top so the drawable does not start
                // above zero.
                if (drawableAscent < 0.0f) {
                    drawableAscent = top;
                }
            }
        }

        canvas.translate(x, drawableAscent);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        if (drawable != null) {
            return drawable;
        }
        return super.getDrawable();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetrics fme = paint.getFontMetrics();
            float fontHeight = fme.bottom - fme.top;
            float drHeight = rect.bottom - rect.top;

            // Example: a 40 pixel drawable with a 20 pixel font height gives top and ascent
            // -(int)25.5 = -25 and bottom and descent (int)15.5 = 15, a 40 pixel line raised by a
            // quarter of the font height.
            if (fontHeight < rect.height()) {
                fm.top = fm.ascent = -(int)(drHeight/2+fontHeight/4+0.5f);
                fm.bottom = fm.descent = (int)(drHeight/2-fontHeight/4+0.5f);
            } else {
                // Otherwise the paint's float metrics are copied, each with 0.5 added before the
                // cast truncates toward zero.
                fm.ascent = (int)(fme.ascent+0.5f);
                fm.top = (int) (fme.top+0.5f);
                fm.bottom = (int)(fme.bottom+0.5f);
                fm.descent = (int)(fme.descent+0.5f);
            }
        }

        // The reported width is the bounds' right edge, which equals the drawable width only when
        // its left edge is 0.
        return rect.right;
    }

    public Object getTag() {
        return tag;
    }

    public DrawableSpan setBounds(int left, int top, int right, int bottom) {
        drawable.setBounds(left, top, right, bottom);
        return this;
    }

    public DrawableSpan setTag(Object tag) {
        this.tag = tag;
        return this;
    }
}
