package com.amap.api.maps.model;

/** Plain stand-in for AMap's map position (the map SDK runs on native libraries). */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
