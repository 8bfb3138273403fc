package com.amap.api.navi;

/** Plain stand-in for AMap's navigation page kinds (the SDK runs on native libraries). */
public enum AmapPageType {
    ROUTE
}
