/*
 * Shows a single marker on an AMap map at the coordinates carried by the "order" extra. The map is
 * centered there at zoom 14, and the marker is titled with the order's name. Each activity
 * lifecycle callback is forwarded to the MapView, which it needs in order to create, resume,
 * pause, save and free the map.
 */
package com.torvera.truck.mobile.biz.order;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Order;
import com.torvera.truck.mobile.ui.BaseActivity;

/**
 * The driver's position on the map: the last one the order carries (loc_lat / loc_lng), as
 * OrderDetailActivity opens it with "order" once the driver has a fix.
 */
public class MapScanActivity extends BaseActivity {
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_scan);
        setTitle("司机位置");
        Order order = getIntent().getParcelableExtra("order");
        mapView = findViewById(R.id.map_view);
        // The map view must receive the saved state before getMap is used, so the map is built
        // with it.
        mapView.onCreate(savedInstanceState);
        LatLng position = new LatLng(order.getLoc_lat(), order.getLoc_lng());
        AMap map = mapView.getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
        map.addMarker(new MarkerOptions().position(position).title(order.getName()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The map is torn down before the activity's own onDestroy runs.
        mapView.onDestroy();
        super.onDestroy();
    }
}
