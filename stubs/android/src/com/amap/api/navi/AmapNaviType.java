package com.amap.api.navi;

/** Plain stand-in for AMap's kinds of navigation (the SDK runs on native libraries). */
public enum AmapNaviType {
    DRIVER
}
