/*
 * Lays out a scrollable header (child 0, a ScrollContentView) above a content view (child 1) and
 * scrolls the whole layout vertically between 0 and scrollRange, the header's scroll height, so
 * the header collapses as the content moves up. Drags on this view are tracked in
 * onInterceptTouchEvent and onTouchEvent, while drags from an inner scrolling view arrive through
 * the nested-scrolling parent callbacks. In both paths the layout consumes what fits in its range
 * and passes the rest to its own nested-scrolling parent through childHelper. Flings do not coast:
 * settleScroll animates to fully collapsed (scrollRange) or fully expanded (0). Each scroll change
 * is pushed to the header and to the optional ScrollChangeListener.
 */
package com.ralrivia.cctool.widget.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.Px;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.ScrollerCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import app.core.common.StringDecoder;
import app.util.log.SpanUtils;
import lib.core.common.widget.scroll.ScrollContentView;

public class CoordinatorLayout extends LinearLayout implements NestedScrollingChild,
        NestedScrollingParent {

    /**
     * Header child, re-read from index 0 on every measure and layout pass; onScrollChanged uses it
     * to mirror scrollY.
     */
    public ScrollContentView scrollContent;
    /**
     * Id of the pointer whose Y drives scrolling, or INVALID_POINTER when no gesture is tracked.
     */
    public int                      activePointerId = INVALID_POINTER;
    /**
     * Obtained when a gesture starts and recycled on up, on cancel or when a child disallows
     * interception, so it is null between gestures.
     */
    public VelocityTracker          velocityTracker;
    /**
     * Becomes true once vertical movement passes touchSlop, or at down if the scroller was still
     * running; while true, moves are intercepted and scroll this layout.
     */
    public boolean                  isBeingDragged;
    /**
     * Y of the active pointer at the last processed event, corrected by any window shift the outer
     * nested-scrolling parent applied.
     */
    public int                      lastMotionY;
    public int                      touchSlop;
    public int                      minFlingVelocity;
    public int                      maxFlingVelocity;
    /**
     * Only checked for an unfinished scroll at down and used for springBack on release; the settle
     * animation itself runs through scrollAnimator.
     */
    public     ScrollerCompat       scroller;
    public    ScrollChangeListener scrollChangeListener;
    /**
     * Running sum, for the current gesture, of the window offsets reported by the outer parent; it
     * is added to the event copy fed to the velocity tracker.
     */
    public int nestedYOffset;
    /**
     * Last vertical amount this layout scrolled itself by, written by scrollAndConsume and
     * onNestedPreScroll.
     */
    public int     lastScrollDelta;
    /**
     * Maximum scrollY, taken from the header's scroll height in onMeasure and onLayout.
     */
    public int     scrollRange;
    public final   NestedScrollingParentHelper  parentHelper;
    public final   NestedScrollingChildHelper   childHelper;
    /**
     * Reused output buffer for childHelper calls; index 1 receives the Y shift of this view in its
     * window.
     */
    public final   int[]                        scrollOffset   =
            new int[2];
    /**
     * Reused output buffer; index 1 receives the Y distance the outer parent consumed in
     * pre-scroll.
     */
    public final   int[]                        scrollConsumed =
            new int[2];
    /**
     * Delayed settle posted by onInterceptTouchEvent after a fast release; removed before other
     * settles so two do not run.
     */
    private FlingRunnable flingRunnable;
    /**
     * Running settle animation; cancelled when a new one starts or when a finger goes down in
     * onInterceptTouchEvent.
     */
    private ValueAnimator scrollAnimator;
    /**
     * Whether the inner child consumed any distance in the latest onNestedScroll; onNestedFling
     * expands the header only when it did not.
     */
    private boolean       nestedScrollConsumed;

    public CoordinatorLayout(Context context) {
        this(context, null);
    }

    /**
     * Animates scrollY from its current value to position, replacing any running animation;
     * expanding to 0 uses fast-out-slow-in, any other target fast-out-linear-in.
     */
    private void animateScrollTo(int position) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        ValueAnimator animator = scrollAnimator = new ValueAnimator();
        animator.setIntValues(getScrollY(), position);
        if (position == 0) {
            animator.setInterpolator(new FastOutSlowInInterpolator());
        } else {
            animator.setInterpolator(new FastOutLinearInInterpolator());
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                       @Override
                                       public void onAnimationUpdate(ValueAnimator animation) {
                                           try {
                                               // setIntValues makes the animated value an Integer,
                                               // so parsing its text yields the same number; a
                                               // failure only skips that frame.
                                               int animatedValue =
                                                       Integer.parseInt(animation.getAnimatedValue()
                                                                                 .toString());
                                               // Going through scrollTo means each frame also
                                               // reaches the listener and onScrollChanged.
                                               CoordinatorLayout.this.scrollTo(0, animatedValue);
                                           } catch (Exception e) {
                                               e.printStackTrace();
                                           }
                                       }
                                   }
        );
        animator.start();
    }


    /**
     * 清除累计计算滚动速度的VelocityTracker实例
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Scrolls by as much of dyUnconsumed as keeps scrollY in [0, scrollRange] and returns
     * {scrolled, leftover}; the incoming dyConsumed is overwritten. Example: scrollY 80, range
     * 100, dyUnconsumed 50 gives scroll 130, so 20 is scrolled and 30 left; dyUnconsumed -100
     * gives scroll -20, so -80 is scrolled and -20 left.
     */
    private int[] scrollAndConsume(int dyConsumed, int dyUnconsumed) {
        // 滑动父布局来移动自身，剩下的一部分滑动距离交给孙子布局处理
        int[] consumed = new int[2];
        int scroll = getScrollY() + dyUnconsumed;
        if (scroll >= 0 && scroll <= scrollRange) {
            dyConsumed = dyUnconsumed;
            dyUnconsumed = 0;
        } else if (scroll < 0) {
            dyConsumed = -getScrollY();
            dyUnconsumed -= dyConsumed;
        } else {
            int maxScroll = scrollRange - getScrollY();
            dyConsumed = maxScroll;
            dyUnconsumed -= maxScroll;
        }
        lastScrollDelta = dyConsumed;
        scrollBy(0, dyConsumed);
        consumed[0] = dyConsumed;
        consumed[1] = dyUnconsumed;
        return consumed;
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * When the lifted pointer is the active one, tracking moves to another pointer (index 1 if
     * index 0 lifted, else index 0) at its current Y, so the switch causes no jump.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == this.activePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            this.lastMotionY = (int) ev.getY(newPointerIndex);
            this.activePointerId = ev.getPointerId(newPointerIndex);
            if (this.velocityTracker != null) {
                // Velocity history belonged to the old pointer, so it is cleared.
                this.velocityTracker.clear();
            }
        }
    }

    /**
     * 嵌套滑动调度
     *
     * @param velocityY 嵌套滑动 y 方向上的速度
     */
    private void dispatchVerticalFling(int velocityY) {
        // velocityY is positive when scrollY would grow. canFling is false only at the end the
        // fling heads to, e.g. scrollY 0 with negative velocity or scrollY equal to the range with
        // positive velocity.
        int currentY = getScrollY();
        boolean canFling = (currentY > 0 || velocityY > 0) && (currentY < getScrollRange() ||
                velocityY < 0);
        // The outer parent sees the pre-fling first; only if it declines is the fling reported
        // and, when possible, settled here.
        if (!dispatchNestedPreFling(0, velocityY)) {
            dispatchNestedFling(0, velocityY, canFling);
            if (canFling) {
                settleScroll(velocityY);
            }
        }
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                                                offsetInWindow
        );
    }

    @Override
    public int getNestedScrollAxes() {
        // Axes of the nested scroll accepted from an inner child; onInterceptTouchEvent checks it
        // so it does not take a drag while the child scrolls vertically.
        return parentHelper.getNestedScrollAxes();
    }


    public int getScrollRange() {
        return scrollRange;
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    /**
     * Snaps to an end instead of coasting: positive velocity collapses to scrollRange, zero or
     * negative expands to 0.
     */
    public void settleScroll(int velocityY) {
        removeCallbacks(flingRunnable); // Post fling前先移除Posting FlingRunnable
        animateScrollTo(velocityY > 0 ? scrollRange : 0);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending settle is removed only when SpanUtils.isValid accepts the context.
        if (SpanUtils.isValid(getContext())) {
            removeCallbacks(flingRunnable); // 移除待执行的 FlingRunnable
        }
    }

    /**
     * 判断是否触发MotionEvent.ACTION_MOVE事件<br/> onInterceptTouchEvent() 是传递事件，onTouchEvent()
     * 是消费事件，所以在onInterceptTouchEvent()中拦截后就不会去调用子View的onTouchEvent()
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (!isEnabled()) {
                return super.onInterceptTouchEvent(ev);
            }
            int action = ev.getAction();
            // Once dragging, every further move is intercepted without checking the slop again.
            if (action == MotionEvent.ACTION_MOVE && this.isBeingDragged) {
                return true;
            } else {
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // A finger down stops the settle animation so the layout stays where it is
                        // touched.
                        if (scrollAnimator != null) {
                            scrollAnimator.cancel();
                        }
                        ensureVelocityTracker();
                        this.lastMotionY = (int) ev.getY();
                        this.activePointerId = ev.getPointerId(0);
                        // A scroller still running at down means the touch caught a moving layout,
                        // so dragging starts at once.
                        this.scroller.computeScrollOffset();
                        this.isBeingDragged = !this.scroller.isFinished();
                        this.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int activePointerId = this.activePointerId;
                        if (activePointerId != INVALID_POINTER) {
                            int activePointerIdx = ev.findPointerIndex(activePointerId);
                            if (activePointerIdx == INVALID_POINTER) {
                                Log.e(
                                        TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) +
                                                activePointerId +
                                                StringDecoder.decode(new byte[]{}, new byte[]{})
                                );
                                break;
                            } else {
                                int y = (int) ev.getY(activePointerIdx);
                                int yDiff = Math.abs(y - this.lastMotionY);
                                // Dragging starts only past touchSlop and only while no vertical
                                // nested scroll is accepted from an inner child, so the child
                                // keeps its own drags.
                                if (yDiff > this.touchSlop &&
                                        (getNestedScrollAxes() & ViewCompat.SCROLL_AXIS_VERTICAL) ==
                                                0) {
                                    this.isBeingDragged = true;
                                    this.lastMotionY = y;
                                    this.nestedYOffset = 0;
                                    ViewParent parent = this.getParent();
                                    if (parent != null) {
                                        // Keeps ancestors from taking the rest of the gesture.
                                        parent.requestDisallowInterceptTouchEvent(true);
                                    }
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        this.isBeingDragged = false;
                        this.activePointerId = INVALID_POINTER;
                        // Velocity is in pixels per second, capped at maxFlingVelocity; a release
                        // faster than minFlingVelocity posts a settle 20 ms later with the sign
                        // flipped, so a finger moving up collapses the header.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        if (Math.abs(velocityTracker.getYVelocity()) > minFlingVelocity) {
                            flingRunnable = new FlingRunnable();
                            flingRunnable.setVelocity((int) -velocityTracker.getYVelocity());
                            this.postDelayed(flingRunnable, 20);
                        } // 释放VelocityTracker

                        recycleVelocityTracker();
                        // springBack returns true when scrollY is outside [0, scrollRange], and a
                        // new animation frame is then requested.
                        if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0,
                                                getScrollRange()
                        )) {
                            ViewCompat.postInvalidateOnAnimation(CoordinatorLayout.this);
                        }
                        stopNestedScroll();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        onSecondaryPointerUp(ev);
                        break;
                }
                // Every intercepted event feeds the tracker so the release velocity covers the
                // whole gesture.
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                return this.isBeingDragged;
            }
        } catch (Exception e) {

            // On any exception the event is left to the children.
            return false;
        }
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header is laid out at the top at its measured height and the content directly below,
        // so scrolling by up to scrollRange slides both up together.
        scrollContent = (ScrollContentView) getChildAt(0);
        int headHeight = 0;
        if (scrollContent != null) {
            headHeight = scrollContent.getMeasuredHeight();
            scrollContent.layout(0, 0, getWidth(), headHeight);
            scrollRange = scrollContent.getScrollHeight();
        }
        View content = getChildAt(1);
        // Expects a second child to exist at index 1.
        content.layout(0, headHeight, getWidth(), headHeight + content.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // paddingOffset is the part of the header still visible when fully collapsed; the content
        // is measured exactly to the layout height minus it. Example: layout 1000, header 300 with
        // scroll height 200 gives offset 100 and content 900, which fills the view once scrolled
        // by 200.
        int paddingOffset = 0;
        scrollContent = (ScrollContentView) getChildAt(0);
        if (scrollContent != null) {
            scrollRange = scrollContent.getScrollHeight();
            paddingOffset = scrollContent.getMeasuredHeight() - scrollRange;
        }
        getChildAt(1).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - paddingOffset,MeasureSpec.EXACTLY
        ));
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // A downward fling (velocityY < 0) expands the header only when the inner child consumed
        // nothing in its last nested scroll; returning false leaves the fling to the child.
        if (!nestedScrollConsumed && velocityY < 0) {
            animateScrollTo(0);
        }
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Cancels a pending delayed settle, collapses fully on an upward fling unless scrollY is
        // 0, then lets the outer parent say whether it took the fling.
        removeCallbacks(flingRunnable); // Post fling前先移除Posting FlingRunnable

        if (velocityY > 0 && getScrollY() != 0) {
            animateScrollTo(scrollRange);
        }
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Only upward movement is taken before the child: the outer parent goes first, then this
        // layout collapses by the rest, capped at scrollRange; downward movement reaches the child
        // first and returns through onNestedScroll. Example: scrollY 150, range 200, dy 80 with
        // none taken outside scrolls 50 here and leaves 30 for the child.
        if (dy >= 0) {
            dispatchNestedPreScroll(dx, dy, consumed, null);
            int dyUnconsumed = dy - consumed[1];
            int scroll = getScrollY() + dyUnconsumed;
            if (scroll > scrollRange) { // 当父布局完全展开时，要把后续滑动事件传递给子布局
                dyUnconsumed = scrollRange - getScrollY();
            }
            lastScrollDelta = dyUnconsumed;
            scrollBy(0, dyUnconsumed);
            consumed[1] += dyUnconsumed;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        // Leftover distance from the child moves this layout within its range, and what still
        // remains goes to the outer parent.
        nestedScrollConsumed = dyConsumed != 0;
        int[] consumed = scrollAndConsume(dyConsumed, dyUnconsumed);
        dispatchNestedScroll(0, consumed[0], 0, consumed[1], null);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Accepts any nested scroll with a vertical component.
        return ((axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
        // Also starts a nested scroll with this view's own parent so leftovers can be passed
        // upward.
        startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
    }


    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Keeps the header in step with scrollY and reports progress as (scrollY, scrollRange);
        // scrollContent is set by the first measure.
        scrollContent.setScrollPosition(getScrollY());
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollProgress(getScrollY(), scrollRange);
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        // Ends the scroll accepted from the child and the one this view started with its parent.
        parentHelper.onStopNestedScroll(target);
        stopNestedScroll();
    }

    /**
     * 响应触屏滑动事件
     *
     * @return 是否消费并处理了该滑动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (!isEnabled()) {
                return super.onTouchEvent(ev);
            }
            ensureVelocityTracker();
            // The copy is shifted by nestedYOffset before entering the velocity tracker, while the
            // original event keeps raw coordinates for the drag math; the copy is recycled at the
            // end.
            MotionEvent vtev = MotionEvent.obtain(ev);
            int actionMasked = MotionEventCompat.getActionMasked(ev);
            // Offsets from an earlier gesture must not carry over.
            if (actionMasked == MotionEvent.ACTION_DOWN) { // 按下时重置嵌套滑动位移的累计值
                nestedYOffset = 0;
            }
            vtev.offsetLocation(0f, nestedYOffset);
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN: {
                    if (getChildCount() == 0) {
                        return false;
                    }
                    isBeingDragged = !scroller.isFinished();
                    if (isBeingDragged) {
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    // 手指按下时取消滑动动画
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    lastMotionY = (int) ev.getY();
                    activePointerId = ev.getPointerId(0);
                    startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int activePointerIndex = ev.findPointerIndex(activePointerId);
                    if (activePointerIndex == INVALID_POINTER) {
                        Log.e(
                                TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) +
                                        activePointerId +
                                        StringDecoder.decode(new byte[]{}, new byte[]{})
                        );
                        break;
                    }
                    int y = (int) ev.getY(activePointerIndex);
                    int deltaY = lastMotionY - y;
                    // The outer parent may take part of deltaY and move this view first; its
                    // window shift is added to the running offset so later deltas stay consistent.
                    if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                        deltaY -= scrollConsumed[1];
                        vtev.offsetLocation(0f, scrollOffset[1]);
                        nestedYOffset += scrollOffset[1];
                    }
                    if (!isBeingDragged && Math.abs(deltaY) > touchSlop) {
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        isBeingDragged = true;
                        // Removing the slop from the first delta keeps the content from jumping by
                        // that distance when dragging starts.
                        if (deltaY > 0) {
                            deltaY -= touchSlop;
                        } else {
                            deltaY += touchSlop;
                        }
                    }
                    if (isBeingDragged) {
                        // Stored relative to the window shift just applied so the next delta is
                        // measured from the same frame.
                        lastMotionY = y - scrollOffset[1];
                        int oldY = getScrollY();
                        // Scrolls within [0, scrollRange]; the part that did not fit is then
                        // offered to the outer parent.
                        scrollAndConsume(0, deltaY);
                        int scrolledDeltaY = getScrollY() - oldY;
                        int unconsumedY = deltaY - scrolledDeltaY;
                        if (dispatchNestedScroll(0, scrolledDeltaY, 0, unconsumedY, scrollOffset)) {
                            lastMotionY -= scrollOffset[1];
                            vtev.offsetLocation(0F, scrollOffset[1]);
                            nestedYOffset += scrollOffset[1];
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (isBeingDragged) {
                        final VelocityTracker velocityTracker = this.velocityTracker;
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        // Negated so a finger moving up gives positive velocity and collapses the
                        // header.
                        int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(
                                velocityTracker, activePointerId
                        );
                        if (Math.abs(initialVelocity) > minFlingVelocity) {
                            dispatchVerticalFling(-initialVelocity);
                        }
                    }
                    activePointerId = INVALID_POINTER;
                    isBeingDragged = false;
                    recycleVelocityTracker();
                    stopNestedScroll();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = INVALID_POINTER;
                    isBeingDragged = false;
                    recycleVelocityTracker();
                    stopNestedScroll();
                    break;
                // A newly added finger takes over tracking from its own Y.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    final int index = MotionEventCompat.getActionIndex(ev);
                    lastMotionY = (int) ev.getY(index);
                    activePointerId = ev.getPointerId(index);
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                    onSecondaryPointerUp(ev);
                    // After a possible switch, lastMotionY is re-read from the pointer now active.
                    lastMotionY = (int) ev.getY(ev.findPointerIndex(activePointerId));
                    break;
            }
            if (velocityTracker != null) {
                velocityTracker.addMovement(vtev);
            }
            vtev.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Claims the event in every case except disabled and no-child, even after an exception, so
        // the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // When a child claims the gesture this layout stops seeing its moves, so the partial
        // velocity history is dropped.
        if (disallowIntercept) {
            recycleVelocityTracker();
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Passes null for the view argument of onScrollChange along with the new and old coordinates.
     */
    @Override
    public void scrollTo(@Px int x, @Px int y) {
        int oldX = getScrollX();
        int oldY = getScrollY();
        super.scrollTo(x, y);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChange(null, x, y, oldX, oldY);
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    public void setScrollChangeListener(ScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    {
        // Runs before the constructor body, so the scroller exists before any event arrives.
        scroller = ScrollerCompat.create(getContext(), null);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Touch slop and fling velocity limits come from the platform and scale with display density.
     */
    public CoordinatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        this.touchSlop = vc.getScaledTouchSlop();
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.parentHelper = new NestedScrollingParentHelper(this);
        this.childHelper = new NestedScrollingChildHelper(this);
        // Nested scrolling as a child is turned on so unconsumed distance and flings can reach
        // this view's parent.
        setNestedScrollingEnabled(true);
    }


    /**
     * Delayed task that settles with the stored velocity, using the sign rule of settleScroll.
     */
    public class FlingRunnable implements Runnable {

        private int velocity;

        private FlingRunnable() {
        }

        public void setVelocity(int velocity) {
            this.velocity = velocity;
        }

        @Override
        public void run() {
            settleScroll(velocity);
        }
    }

    /**
     * Base class with empty callbacks: onScrollProgress receives (scrollY, scrollRange) after each
     * scroll change, and onScrollChange is called from scrollTo with a null view.
     */
    public static class ScrollChangeListener implements NestedScrollView.OnScrollChangeListener {

        /**
         * 滚动执行百分比
         *
         * @param y   当前滚动的 y 位置
         * @param max 最大滚动值
         */
        public void onScrollProgress(int y, int max) {

        }

        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                                   int oldScrollY
        ) {

        }
    }


    public static final String TAG = StringDecoder.decode(new byte[]{
                                                                           }, new byte[]{
    }
    );
    /**
     * Marks no active pointer; it is also compared with findPointerIndex, which returns -1 for an
     * absent id.
     */
    public static final int    INVALID_POINTER = -1;

}
