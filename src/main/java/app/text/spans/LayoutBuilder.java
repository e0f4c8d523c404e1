/*
 * Fluent builder that turns a character sequence and text styling into an Android Layout of fixed
 * width. Setters only record values; build applies them to one shared TextPaint, lays the text
 * out, and, when the result has more lines than maxLines, cuts the text on the last allowed line,
 * optionally appends an end marker, and lays it out again. build also writes the shortened text
 * back into the builder, so a second call starts from that text rather than the original.
 */
package app.text.spans;

import android.graphics.Paint;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import app.core.common.StringDecoder;
import app.util.log.SpanUtils;

public class LayoutBuilder {
    public static final String DEFAULT_END_TEXT = StringDecoder.decode(new byte[]{}, new byte[]{});
    private float textSize = 0;
    private int textColor = 0;
    private int ellipsisColor = 0;
    private boolean fakeBold = false;
    private int width = 0;
    private float shadowDx,shadowDy,shadowRadius;
    private int shadowColor;
    private float spacingMult = 1.0f;
    private float spacingAdd = 0.0f;
    /**
     * Integer.MAX_VALUE keeps the line count check in build from ever truncating.
     */
    private int maxLines = Integer.MAX_VALUE;
    private boolean hasEnd = false;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    /**
     * One paint instance is reused by every build and passed to each layout created, so settings
     * applied to it, including a shadow layer, carry over to later builds.
     */
    private TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = null;
    private CharSequence endText = null;
    private boolean marquee = false;
    private boolean staticLayout = false;
    public LayoutBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public LayoutBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public LayoutBuilder setShadow(float radius,float dx,float dy,int shadowColor) {
        this.shadowRadius = radius;
        this.shadowDx = dx;
        this.shadowDy = dy;
        this.shadowColor = shadowColor;
        return this;
    }

    public LayoutBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public LayoutBuilder setSpacingAdd(float spacingAdd) {
        this.spacingAdd = spacingAdd;
        return this;
    }

    public LayoutBuilder setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public LayoutBuilder setStaticLayout(boolean staticLayout) {
        this.staticLayout = staticLayout;
        return this;
    }

    public LayoutBuilder setEllipsisColor(int textEllipseColor) {
        this.ellipsisColor = textEllipseColor;
        return this;
    }

    public LayoutBuilder setHasEnd(boolean hasEnd) {
        this.hasEnd = hasEnd;
        return this;
    }

    public LayoutBuilder setFakeBold(boolean fakeBoldText) {
        this.fakeBold = fakeBoldText;
        return this;
    }

    public LayoutBuilder setMarquee(boolean marquee) {
        this.marquee = marquee;
        return this;
    }

    public LayoutBuilder setText(CharSequence source) {
        this.text = source;
        return this;
    }

    public Layout build() {
        // A null text is replaced by an empty string so the layout constructors always receive a
        // sequence.
        if(text == null) {
            text = "";
        }
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setFakeBoldText(fakeBold);
        Layout layout;
        // The flag chooses only the first layout; a truncated result is always rebuilt as a
        // StaticLayout further down.
        if(staticLayout) {
            layout = new StaticLayout(text,paint,width,alignment,spacingMult,spacingAdd,false);
        }else{
            layout = new DynamicLayout(text,paint,width,alignment,spacingMult,spacingAdd,false);
        }

        //if need end
        if(layout.getLineCount() > maxLines) {
            if(hasEnd) {
                //gen end text
                int offset = 0;
                // A null or empty custom end text falls back to DEFAULT_END_TEXT, both for
                // measuring and for appending.
                boolean custom = !TextUtils.isEmpty(endText);
                int floor = maxLines - 1;
                if(custom) {
                    // The cut point is the character offset on line maxLines - 1 nearest to the
                    // width minus the end text's measured width; with width 200 and a 30 pixel end
                    // text it is taken at x = 170, leaving room for the marker.
                    offset = layout.getOffsetForHorizontal(floor,width - paint.measureText(endText,0,endText.length()));
                }else{
                    offset = layout.getOffsetForHorizontal(floor,width - paint.measureText(DEFAULT_END_TEXT));
                }

                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(text.subSequence(0,offset));
                // An ellipsisColor of 0 means no color span is added, so the marker is drawn in
                // the paint's text color.
                if(ellipsisColor != 0) {
                    int start = builder.length();
                    builder.append(custom ? endText : DEFAULT_END_TEXT);
                    int end = builder.length();

                    SpanUtils.setSpan(builder, new ForegroundColorSpan(ellipsisColor),start,end);
                }else{
                    builder.append(custom ? endText : DEFAULT_END_TEXT);
                }
                text = builder;
            }else{
                // Without an end marker the text is cut where the last allowed line reaches the
                // full width.
                int offset = layout.getOffsetForHorizontal(maxLines - 1,width);
                text = text.subSequence(0,offset);
            }
            layout = new StaticLayout(text,paint,width,alignment,spacingMult,spacingAdd,false);
        }

        // The shadow is set only when some value is positive, so negative offsets alone add none;
        // it is applied after layout to the same paint the layout was given.
        if(shadowDx > 0 || shadowDy > 0 || shadowRadius > 0) {
            paint.setShadowLayer(shadowRadius,shadowDx, this.shadowDy, shadowColor);
        }
        return layout;
    }

    public LayoutBuilder setSpacingMult(float spacingmult) {
        this.spacingMult = spacingmult;
        return this;
    }

    public LayoutBuilder setEndText(CharSequence endSequence) {
        this.endText = endSequence;
        return this;
    }
}
