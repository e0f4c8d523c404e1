/*
 * Draws a rounded horizontal progress bar with the percentage centred on it. onLayout caches the
 * bar rectangle, corner radius, usable width and text baseline from the view size and padding.
 * setProgress stores progress and max, then invalidates. onDraw moves the rectangle's right edge
 * to the filled fraction and paints it with the fill paint, which holds either a plain colour or a
 * tiled bitmap shader.
 */
package app.widget.lottie;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import app.core.common.StringDecoder;
import app.util.log.DisplayUtil;

/**
 * 自定义进度条，中间显示百分比文字
 */
public class ProgressBarView extends View {
  
  private Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private RectF barRect = new RectF();
  
  /**
   * Zero means unset, and onDraw treats it as 100.
   */
  private long max;
  private long progress;
  private float cornerRadius;
  private float textBaseline;
  private int barWidth;
  
  public ProgressBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    textPaint.setTextSize(DisplayUtil.dpToPx(13F));
    textPaint.setColor(0xFF4862ED);
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Using 100 in place of a zero max avoids division by zero. Example: barWidth 200, progress 30
    // and max 0 become max 100, so the fill ends 60 px from the left and the text shows 30.
    long max = this.max == 0 ? 100 : this.max;
    // 按进度计算已填充部分的右边界
    barRect.right = barRect.left + barWidth * progress / max;
    canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, shaderPaint);
    
    String percentage = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), progress * 100 / max);
    float textWidth = textPaint.measureText(percentage);
    canvas.drawText(percentage, (getWidth() - textWidth) / 2, textBaseline, textPaint);
  }
  
  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Half the inner height makes both ends of the bar fully round.
    cornerRadius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2F;
    barWidth = getWidth() - getPaddingRight() - getPaddingLeft();
    barRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    // Centres the text vertically. Since ascent is negative, this equals (height − ascent −
    // descent) / 2, which puts the middle of the glyph box at the middle of the view.
    textBaseline = (getHeight() - textPaint.ascent()) / 2F - (textPaint.descent()) / 2F;
  }
  
  /**
   * 进度条
   *
   * @param progress 当前进度
   * @param max      最大进度
   */
  public void setProgress(long progress, long max) {
    this.progress = progress;
    this.max = max;
    invalidate();
  }
  
  public void setShaderColor(int color) {
    shaderPaint.setColor(color);
  }
  
  public void setShaderResId(int resId) {
    // The resource must be a BitmapDrawable, or this cast throws. REPEAT tiles the bitmap along
    // the bar, and CLAMP stretches its edge pixels vertically.
    BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(resId);
    BitmapShader bitmapShader = new BitmapShader(bitmapDrawable.getBitmap(),
            Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
    shaderPaint.setShader(bitmapShader);
  }
  
  public void setShadowLayer(int color) {
    textPaint.setShadowLayer(0.7f, 0.7f, 0.7f, color);
  }

  public void setTextColor(int color) {
    textPaint.setColor(color);
  }

}
