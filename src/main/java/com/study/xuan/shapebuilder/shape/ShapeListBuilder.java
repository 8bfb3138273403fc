/*
 * Builds a StateListDrawable from drawables keyed by state arrays and sets it as a view's
 * background. The default drawable is added only in build, after every other state, so it acts as
 * the fallback.
 */
package com.study.xuan.shapebuilder.shape;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

/**
 * ShapeListBuilder
 */
public class ShapeListBuilder {
    private StateListDrawable drawable;
    private Drawable mTemplate;

    public ShapeListBuilder(Drawable mTemplate) {
        this.mTemplate = mTemplate;
        drawable = new StateListDrawable();
    }

    public static ShapeListBuilder create(Drawable defaultDrawable) {
        return new ShapeListBuilder(defaultDrawable);
    }

    /**
     * StateListDrawable uses the first entry whose states match, so shapes added earlier take
     * priority.
     */
    public ShapeListBuilder addShape(Drawable shape, int... statusArray) {
        drawable.addState(statusArray, shape);
        return this;
    }

    public void build(View target) {
        // An empty state array matches any state; adding it last makes the template the fallback.
        addShape(mTemplate);
        // setBackground exists from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            target.setBackground(drawable);
        } else {
            target.setBackgroundDrawable(drawable);
        }
    }

}
