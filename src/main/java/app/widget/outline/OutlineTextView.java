/*
 * Text view that paints its own text instead of using the TextView default. onDraw measures the
 * text, resets the origin x and y to 0, calls the drawBackground hook with the text width and
 * padded content size, then draws the whole text at (x, y) in the colour for the current drawable
 * state. The other members are helpers for subclasses: reflection writes into a drawable's field,
 * and calculators position a compound drawable next to the text.
 */
package app.widget.outline;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.reflect.Field;

import app.core.common.StringDecoder;

public class OutlineTextView extends AppCompatTextView {

  public OutlineTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public OutlineTextView(Context context) {
    super(context);
  }

  // 通过反射写入 Drawable 的私有字段
  public void applyDrawableWidth(Drawable drawable, int width){
    setFieldValue(drawable, drawable.getClass(), StringDecoder.decode(new byte[]{}, new byte[]{}), width);
  }

  // 通过反射写入 Drawable 的私有字段
  public void setDrawableWidth(Drawable drawable, int width) {
    setFieldValue(drawable, drawable.getClass(), StringDecoder.decode(new byte[]{}, new byte[]{}), width);
  }

  /**
   * getDeclaredField searches only the exact class given, not its superclasses. Any failure, such
   * as a missing field or wrong value type, is printed and the call returns normally.
   */
  public void setFieldValue(Object object, Class<?> clazz, String fieldName, Object value) {
    try {
      final Field field = clazz.getDeclaredField(fieldName);
      field.setAccessible(true);
      field.set(object, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public int computeBottomY(Drawable compoundDrawable) {
    // Gives the top edge for a drawable that sits against the view's bottom.
    return getHeight() - compoundDrawable.getIntrinsicHeight();
  }

  public Drawable getCompoundDrawable(int index){
    return getCompoundDrawables()[index];
  }

  public ColorStateList getTextColor(){
    return getTextColors();
  }

  public int[] getState(){
    return getDrawableState();
  }

  public void applyTextPaint(Paint paint, ColorStateList textColorNormal){
    // Updates the view's own paint size, then sets the given paint to the colour for the current
    // state, falling back to the default colour.
    getPaint().setTextSize(getTextSize());
    paint.setColor(
            textColorNormal.getColorForState(
                    getState(), textColorNormal.getDefaultColor()));
  }

  public int computeCenteredX(Drawable compoundDrawable, float textWidth) {
    // Example: width 300, text 100, padding 10 and drawable 40 give x = 75, the left edge that
    // centres drawable, gap and text as one block.
    return (int) ((getWidth() - textWidth - getCompoundDrawablePadding() - compoundDrawable.getIntrinsicWidth()) / 2f);
  }

  /***
   * 去设置内容区域，默认不做处理
   */
  public void drawBackground(Canvas canvas, float textWidth, int width, int height) {
  }

  public int y;
  public int x;

  /***
   * 重绘
   */
  @Override
  public void onDraw(Canvas canvas) {
    float textWidth = getPaint().measureText(getText().toString());
    // x and y are reset on every frame, so a subclass's drawBackground must set them. At y 0 the
    // baseline sits on the view's top edge, and the text would draw above the view.
    x = 0;
    y = 0;
    // 绘制内容
    drawBackground(canvas, textWidth, getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
    drawText(canvas);
  }

  public void drawText(Canvas canvas){
    if (getText() != null) {
      applyTextPaint(getPaint(), getTextColor());
      canvas.drawText(getText(), 0, getText().length(), this.x, this.y, getPaint());
    }
  }

}
