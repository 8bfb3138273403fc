package com.amap.api.navi;

import android.content.Context;

/**
 * Plain stand-in for AMap's navigation page, whose SDK runs on native libraries no registry here
 * serves: showRouteActivity keeps what it was given and opens no map.
 */
public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    /** What the last showRouteActivity was given. */
    public Context shownContext;
    public AmapNaviParams shownParams;
    public INaviInfoCallback shownCallback;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        shownContext = context;
        shownParams = params;
        shownCallback = callback;
    }
}
