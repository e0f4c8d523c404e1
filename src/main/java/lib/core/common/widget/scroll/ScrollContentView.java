package lib.core.common.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The header of a CoordinatorLayout: it scrolls away until its minimum height is left.
 */
public class ScrollContentView extends FrameLayout {

    private int scrollPosition;

    public ScrollContentView(Context context) {
        super(context);
    }

    public ScrollContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // How far the parent may scroll this header away
    public int getScrollHeight() {
        return Math.max(0, getMeasuredHeight() - getMinimumHeight());
    }

    // The parent's current scroll offset
    public void setScrollPosition(int position) {
        this.scrollPosition = position;
    }
}
