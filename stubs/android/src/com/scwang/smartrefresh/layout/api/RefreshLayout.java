package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's interface, as its refresh listener receives it: the listener
 * ends the refresh through it.
 */
public interface RefreshLayout {
    /**
     * The library's returns the layout; this returns nothing.
     */
    void finishRefresh();
}
