/*
 * Lets the user pick a place from a typed address plus a marker placed by tapping the map. Each
 * tap moves a single marker, which is created on the first tap and reused after that. The marker
 * field is the shared state that the confirm button reads. Confirm requires both the address and
 * the marker, then returns a Location built from the address and the marker's coordinates with
 * RESULT_OK. Each activity lifecycle callback is forwarded to the MapView.
 */
package com.torvera.truck.mobile.biz.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Location;
import com.torvera.truck.mobile.ui.BaseActivity;

import es.dmoral.toasty.Toasty;

/**
 * Picks a place for PublishTaskAct: the user types the address and taps its position on the map;
 * "确定" hands both back as the "location" extra.
 */
public class MapActivity extends BaseActivity {
    private MapView mapView;
    private EditText addrEt;
    /**
     * Null until the first tap on the map; confirm refuses while it is null.
     */
    private Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setTitle("选择地址");
        addrEt = findViewById(R.id.addr_et);
        mapView = findViewById(R.id.map_view);
        // Must come before getMap, so the map is built with any saved state.
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();
        // Opens on the last fix of the device, when there is one.
        if (application.currentLocation != null && application.currentLocation.getErrorCode() == 0) {
            // Zoom 15 around the fix; without one the map keeps its default view.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(application.currentLocation.getLatitude(), application.currentLocation.getLongitude()), 15));
        }
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (marker == null) {
                    // The first tap creates the marker and later taps only move it, so at most one
                    // marker exists.
                    marker = aMap.addMarker(new MarkerOptions().position(latLng));
                } else {
                    marker.setPosition(latLng);
                }
            }
        });
        getRightTv().setText("确定");
        getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String addr = addrEt.getText().toString().trim();
                // The address is trimmed, so input of only spaces counts as empty.
                if (TextUtils.isEmpty(addr)) {
                    Toasty.error(activity, "请输入地址").show();
                    return;
                }
                if (marker == null) {
                    Toasty.error(activity, "请在地图上点选位置").show();
                    return;
                }
                Intent intent = new Intent();
                // The caller reads the picked place from the "location" extra.
                intent.putExtra("location", new Location(addr, marker.getPosition().latitude, marker.getPosition().longitude));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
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
        super.onDestroy();
        mapView.onDestroy();
    }
}
