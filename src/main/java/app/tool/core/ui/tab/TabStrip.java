/*
 * Builds one TextView per title in a horizontal row and reports clicks by index to the listener. A
 * click does not change the current tab itself: the owner does that through setCurrentTab, which
 * also recolours the tabs.
 */
package app.tool.core.ui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrivia.danke.R;

/**
 * A row of tab titles; the current one is shown in the primary colour.
 */
public class TabStrip extends LinearLayout {
    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    private OnTabClickListener listener;
    private int currentTab;

    public TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void setStringArray(String[] titles) {
        removeAllViews();
        // A horizontal padding of 12dp on each tab, converted to pixels for this screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            // Copied into a final local so each tab's click listener keeps its own index.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabClick(index);
                    }
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Keeps the previous current tab across a rebuild, clamped to the last new tab: current 4
        // with 3 titles becomes 2, and no titles gives 0.
        setCurrentTab(Math.min(currentTab, Math.max(0, titles.length - 1)));
    }

    public void setCurrentTab(int index) {
        currentTab = index;
        // The tab at index gets the primary colour, all others the dark text colour; an index
        // outside the tabs leaves every tab dark.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == index ? R.color.color_primary : R.color.color_text_dark));
        }
    }

    public int getTabLeft(int index) {
        // Left edge in the strip's own coordinates; index must be within 0 and the tab count minus
        // one, or getChildAt returns null.
        return getChildAt(index).getLeft();
    }
}
