package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.1, which no registry serves here: pull to refresh around one
 * content child. A downward drag that starts where the content cannot scroll up moves the content
 * down under a text header; let go past the header's height, it refreshes: the header stays,
 * reading "正在刷新...", and the listener is called; finishRefresh() puts the content back.
 * autoRefresh() refreshes without a drag. It is made from XML layouts; it has no load-more footer.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final float DEFAULT_HEADER_HEIGHT_DP = 60;
    /** The content moves by this share of the finger's way, so a pull feels heavy. */
    private static final float DRAG_RATE = 0.5f;
    private static final long MOVE_MS = 250;

    private final TextView header;
    private final int touchSlop;
    private int headerHeight;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private float dragStartY;
    private float offset;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(DEFAULT_HEADER_HEIGHT_DP);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.GRAY);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        header.setVisibility(INVISIBLE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** This stand-in has no load-more, so there is nothing to turn on or off. */
    public void setEnableLoadMore(boolean enabled) {
    }

    /** The header's height in dp, which is also how far a pull must go to refresh. */
    public void setHeaderHeight(float heightDp) {
        headerHeight = dp(heightDp);
        header.getLayoutParams().height = headerHeight;
        header.requestLayout();
        if (refreshing) {
            moveTo(headerHeight);
        }
    }

    /** Shows the refreshing header and calls the listener, unless a refresh is already on. */
    public void autoRefresh() {
        if (!refreshing) {
            startRefresh();
        }
    }

    @Override
    public void finishRefresh() {
        if (refreshing) {
            refreshing = false;
            moveTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!refreshing) {
            trackDrag(event);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        trackDrag(event);
        if (dragging && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setOffset(Math.max(0, (event.getY() - dragStartY) * DRAG_RATE));
        }
        // Taking the touch from its start keeps the rest of it coming when no child wants it.
        return true;
    }

    /** Starts a drag on a downward move past the touch slop, and ends it when the finger lifts. */
    private void trackDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && event.getY() - downY > touchSlop && !contentCanScrollUp(event)) {
                    dragging = true;
                    dragStartY = event.getY();
                    if (animator != null) {
                        animator.cancel();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && offset >= headerHeight) {
                        startRefresh();
                    } else {
                        moveTo(0);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void startRefresh() {
        refreshing = true;
        header.setText("正在刷新...");
        moveTo(headerHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private boolean contentCanScrollUp(MotionEvent event) {
        View content = content();
        return content != null && canScrollUp(content, event.getX() - content.getLeft(),
                event.getY() - content.getTop() - content.getTranslationY());
    }

    /** True if the view, or one of its children under the point, can still scroll up. */
    private static boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float childX = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float childY = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == VISIBLE && childX >= 0 && childY >= 0
                        && childX < child.getWidth() && childY < child.getHeight()
                        && canScrollUp(child, childX, childY)) {
                    return true;
                }
            }
        }
        return false;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void moveTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target).setDuration(MOVE_MS);
        animator.addUpdateListener(a -> setOffset((float) a.getAnimatedValue()));
        animator.start();
    }

    /** Moves the content down by offset pixels, the header's bottom edge with it. */
    private void setOffset(float offset) {
        this.offset = offset;
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        header.setTranslationY(offset - headerHeight);
        header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        if (!refreshing) {
            header.setText(offset >= headerHeight ? "释放立即刷新" : "下拉刷新");
        }
    }

    private int dp(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Off screen there is nothing to show the move: the content goes straight to its place.
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
