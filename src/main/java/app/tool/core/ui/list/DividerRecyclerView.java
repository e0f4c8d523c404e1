/*
 * The gaps are item offsets from a decoration added in the constructor. Each setter stores its
 * value and invalidates the decorations so the offsets are measured again.
 */
package app.tool.core.ui.list;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView leaving gaps between its items: dividerHeight below each row, dividerWidth between
 * the columns of a grid (with drawCenter, only between columns, not at the edges). Sizes in dp.
 */
public class DividerRecyclerView extends RecyclerView {
    private float dividerWidth;
    private float dividerHeight;
    private boolean drawCenter;

    public DividerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // Every item gets the bottom gap, the last row included.
                outRect.bottom = dp(dividerHeight);
                if (getLayoutManager() instanceof GridLayoutManager) {
                    int columns = ((GridLayoutManager) getLayoutManager()).getSpanCount();
                    // Adapter position modulo span count equals the column only while every item
                    // spans one column.
                    int column = parent.getChildAdapterPosition(view) % columns;
                    int gap = dp(dividerWidth);
                    if (drawCenter) {
                        // Each item gives up two-thirds of the gap when there are 3 columns, so
                        // widths stay equal: with a 12px gap, columns get left/right 0/8, 4/4 and
                        // 8/0, leaving 12px between neighbours and none at the edges.
                        outRect.left = column * gap / columns;
                        outRect.right = gap - (column + 1) * gap / columns;
                    } else {
                        // With 3 columns and a 12px gap, columns get 12/4, 8/8 and 4/12: 12px at
                        // both edges and between neighbours.
                        outRect.left = gap - column * gap / columns;
                        outRect.right = (column + 1) * gap / columns;
                    }
                }
            }
        });
    }

    private int dp(float value) {
        // dp is converted with the screen's display metrics and truncated to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setDividerWidth(float dividerWidth) {
        this.dividerWidth = dividerWidth;
        invalidateItemDecorations();
    }

    public void setDividerHeight(float dividerHeight) {
        this.dividerHeight = dividerHeight;
        invalidateItemDecorations();
    }

    public void setDrawCenter(boolean drawCenter) {
        this.drawCenter = drawCenter;
        invalidateItemDecorations();
    }
}
