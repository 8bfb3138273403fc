package com.amap.api.navi.model;

/**
 * Plain stand-in for AMap's navigation position (the SDK runs on native libraries): only its type
 * is used, in INaviInfoCallback.onLocationChange.
 */
public class AMapNaviLocation {
}
