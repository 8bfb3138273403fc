package com.torvera.truck.mobile.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The media grid of the publish screen, which sizes it to hold its rows (refreshHeight).
 */
public class MyGridLayoutManager extends GridLayoutManager {

    /**
     * Adds nothing to GridLayoutManager. The spanCount argument is the number of columns.
     */
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
