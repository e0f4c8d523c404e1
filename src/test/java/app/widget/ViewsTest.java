/*
 * Renders the app's custom views into bitmaps and checks pixels, measurements and scroll state.
 * Each test builds its views on the application context. The draw helper at the end measures a
 * view exactly to the given size, lays it out at the origin and draws it onto a fresh ARGB bitmap,
 * so bitmap pixels match view coordinates.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralrivia.cctool.app.App;
import com.ralrivia.cctool.widget.custom.CoordinatorLayout;
import com.ralrivia.cctool.widget.custom.CustomSwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

import app.text.spans.DrawableSpan;
import app.text.spans.LayoutBuilder;
import app.widget.lottie.LoadingAnimationView;
import app.widget.lottie.ProgressBarView;
import app.widget.outline.OutlineTextView;
import lib.core.common.widget.scroll.ScrollContentView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    private final Context context = App.getAppInstance();

    @Test
    public void progressBarFillsItsShareOfTheWidth() {
        ProgressBarView bar = new ProgressBarView(context, null);
        bar.setShaderColor(Color.RED);
        // 30 of 60 is half, so in a 100-pixel-wide bar the fill covers x below 50. Pixel 25 is red
        // and pixel 75 is still transparent.
        bar.setProgress(30, 60);
        Bitmap bitmap = draw(bar, 100, 10);
        assertEquals(Color.RED, bitmap.getPixel(25, 5));
        assertEquals(0, Color.alpha(bitmap.getPixel(75, 5)));
    }

    @Test
    public void coordinatorScrollsItsHeaderAwayDownToTheHeadersMinimumHeight() {
        CoordinatorLayout layout = new CoordinatorLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ScrollContentView header = new ScrollContentView(context);
        header.setMinimumHeight(40);
        layout.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        View content = new View(context);
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        draw(layout, 200, 300);
        // The header is 100 high with a minimum of 40, so it can scroll away by 100 - 40 = 60.
        assertEquals(60, layout.getScrollRange());
        // The content is measured to 300 - 40 = 260, so it fills the space left once the header
        // has collapsed to its minimum.
        assertEquals(260, content.getMeasuredHeight());

        int[] consumed = new int[2];
        // A 100-pixel upward scroll is offered before the child scrolls. The layout takes only its
        // 60-pixel range and reports that in consumed[1], leaving 40 for the child.
        layout.onNestedPreScroll(content, 0, 100, consumed);
        assertEquals(60, layout.getScrollY());
        assertEquals(60, consumed[1]);

        // a fling back up settles the header open; a touch before it runs stops it where it is
        layout.settleScroll(-1);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A second of idle time would be enough for an unstopped settle to move the header.
        // scrollY staying at 60 shows the touch cancelled it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(60, layout.getScrollY());
    }

    @Test
    public void textViewsLayoutsAndSpansBuildAndDraw() {
        OutlineTextView text = new OutlineTextView(context);
        text.setText("礼包");
        draw(text, 100, 40);
        CustomSwipeRefreshLayout refresh = new CustomSwipeRefreshLayout(context);
        refresh.addView(new View(context));
        draw(refresh, 100, 100);

        // Twenty characters at size 20 cannot fit on one 100-pixel line, so with a one-line limit
        // and an end marker the text must be shortened.
        Layout layout = new LayoutBuilder().setText("一二三四五六七八九十一二三四五六七八九十").setTextSize(20)
                .setWidth(100).setMaxLines(1).setHasEnd(true).setEllipsisColor(Color.RED).setStaticLayout(true).build();
        assertEquals(1, layout.getLineCount());
        // Fewer than 20 characters in the laid-out text proves the truncation happened.
        assertTrue(layout.getText().length() < 20);

        // The span's placeholder text is hidden (""): the empty span is dropped from the text
        SpannableStringBuilder builder = new SpannableStringBuilder("a");
        ColorDrawable drawable = new ColorDrawable(Color.BLUE);
        drawable.setBounds(0, 0, 10, 10);
        DrawableSpan span = new DrawableSpan(drawable);
        DrawableSpan.appendSpanNoResize(builder, span);
        assertEquals(0, builder.getSpans(0, builder.length(), DrawableSpan.class).length);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The span still draws when called directly: x 0, top 0, baseline 15 and bottom 20 on a
        // 20x20 bitmap.
        span.draw(new Canvas(bitmap), builder, 0, 1, 0, 0, 15, 20, new Paint());
        // The reported width comes from the drawable's 10-pixel bounds, not from the paint or the
        // text.
        assertEquals(10, span.getSize(new Paint(), builder, 0, 1, null));
        // Pixel (5, 10) falls inside the area the 10x10 blue drawable covers with these arguments.
        assertEquals(Color.BLUE, bitmap.getPixel(5, 10));
    }

    @Test
    public void loadingAnimationDrawsButItsHiddenAssetNameFailsOnTheMainThread() throws Exception {
        LoadingAnimationView view = new LoadingAnimationView(context, null);
        draw(view, 50, 50);
        IllegalStateException failure = null;
        long end = System.currentTimeMillis() + 5000;
        // The asset load fails off the main thread and its error is posted to the main looper. An
        // exception from a posted task surfaces from idleMainLooper, so the loop polls for up to 5
        // s until one appears.
        while (failure == null && System.currentTimeMillis() < end) {
            try {
                ShadowLooper.idleMainLooper();
            } catch (IllegalStateException e) {
                failure = e;
            }
            Thread.sleep(20);
        }
        assertNotNull("the empty asset name fails on the main thread", failure);
        assertTrue(failure.getCause() instanceof FileNotFoundException);
        // A failed load leaves the view with no composition.
        assertNull(view.getComposition());
    }

    private static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs force the requested size whatever the view's own layout params say, so
        // each test controls the dimensions.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
