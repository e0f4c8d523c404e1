/*
 * Extends SwipeRefreshLayout with two behaviours. When needStop is set, small vertical drags are
 * not intercepted. During nested pre-scroll, the progress view is hidden while progress is zero,
 * read through reflection on two private superclass fields. The fields are looked up once at
 * construction, and lookup or access errors are printed rather than thrown.
 */
package com.ralrivia.cctool.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import app.core.common.StringDecoder;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private boolean needStop;
    private float initialTouchY;
    private int touchSlop;

    // 反射字段：用于访问父类私有成员
    private Field progressField;
    private Field progressViewField;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
        initReflection();
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReflection();
    }

    /**
     * 初始化反射资源
     */
    private void initReflection() {
        try {
            // The slop is read before the field lookups, so it is still set if either lookup
            // throws. A failed lookup leaves its Field null, and the later get then throws inside
            // onNestedPreScroll's catch.
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

            progressField = SwipeRefreshLayout.class.getDeclaredField(StringDecoder.decode(new byte[]{}, new byte[]{}));
            progressField.setAccessible(true);
            progressViewField = SwipeRefreshLayout.class.getDeclaredField(StringDecoder.decode(new byte[]{}, new byte[]{}));
            progressViewField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super is always called first, so the parent keeps tracking the gesture even when false
        // is returned below.
        boolean res = super.onInterceptTouchEvent(ev);
        if (needStop) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initialTouchY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentTouchY = ev.getY();
                    // The threshold is the system slop plus 100 pixels: with a slop of 16, any
                    // vertical move under 116 pixels from the down point is left to the children.
                    if (Math.abs(currentTouchY - initialTouchY) < touchSlop + 100) {
                        return false;
                    }
                    break;
            }
        }
        return res;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(target, dx, dy, consumed);
        try {
            // 仅在progress为0时隐藏progressView
            if (0 == (float) progressField.get(this)) {
                ((View) progressViewField.get(this)).setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    // 开启后，纵向移动未超过阈值时不拦截触摸事件
    public void setNeedStop(boolean needStop) {
        this.needStop = needStop;
    }
}
