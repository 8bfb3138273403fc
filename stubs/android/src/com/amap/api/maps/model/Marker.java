package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

/**
 * Plain stand-in for AMap's marker (the map SDK runs on native libraries): a position and a title
 * in its map's list of markers; a change redraws the map view.
 */
public class Marker {
    private final List<Marker> markers;
    private final View mapView;
    private final String title;
    private LatLng position;

    public Marker(List<Marker> markers, View mapView, MarkerOptions options) {
        this.markers = markers;
        this.mapView = mapView;
        this.title = options.getTitle();
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapView.invalidate();
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        markers.remove(this);
        mapView.invalidate();
    }
}
