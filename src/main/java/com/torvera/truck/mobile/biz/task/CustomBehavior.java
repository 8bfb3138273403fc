/*
 * Extends the app bar's scroll behavior so that a nested scroll starting while the bar is still
 * flinging stops that fling first. It does so by placing its own OverScroller into a private
 * parent field named mScroller, so this class and the parent work on one scroller.
 */
package com.torvera.truck.mobile.biz.task;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class CustomBehavior extends AppBarLayout.Behavior {

    /**
     * This constructor creates no scroller, so mScroller stays null and onNestedPreScroll skips
     * the abort.
     */
    public CustomBehavior() {

    }

    public CustomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        getParentScroller(context);
    }

    private OverScroller mScroller;

    /**
     * 创建 OverScroller 对象，并通过反射赋值给父父类的 mScroller
     * @param context
     */
    private void getParentScroller(Context context) {
        //已赋值，不用重复去获取
        if (null != mScroller) {
            return;
        }
        mScroller = new OverScroller(context);
        try {
            // The field is looked up two classes above the runtime class. If it is missing or
            // cannot be set, the exception is ignored and mScroller is not shared with the parent.
            Field field = this.getClass().getSuperclass().getSuperclass().getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, mScroller);
        } catch (Exception e) {

        }

    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        //停止正在进行的惯性滑动
        if (null != mScroller && mScroller.computeScrollOffset()) {
            mScroller.abortAnimation();
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        ev.getActionMasked();
        return super.onTouchEvent(parent, child, ev);
    }

}
