package com.amap.api.maps.model;

/** Plain stand-in for AMap's camera (the map SDK runs on native libraries): centre and zoom. */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
