package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** Plain stand-in for AMap's camera move (the map SDK runs on native libraries). */
public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
