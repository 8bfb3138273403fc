/*
 * Collects a truck's plate and dimensions, optionally filled from a saved truck, then opens AMap's
 * route page for that truck. The start and end come from intent extras read once in onCreate,
 * while the form fields are read only when navigation is tapped. Picking a truck is a round trip
 * through CartListActivity under request code 1000, and the reply is copied into the form.
 * Navigation first posts the truck to the server and then, without waiting for the reply, opens
 * the route page.
 */
package com.torvera.truck.mobile.biz.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.model.AMapCarInfo;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.CarInfo;
import com.torvera.truck.mobile.bean.Location;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.lzy.okgo.model.HttpParams;

import es.dmoral.toasty.Toasty;

/**
 * Truck navigation: the truck's parameters, typed or picked from the saved trucks
 * (CartListActivity), go to AMap's truck route page. It starts at "lat"/"lng" (the driver's
 * position; 0 when unknown, and the route page then starts at the device's position) and ends at
 * "location"; without one the user picks the end on the route page. The truck is saved for the
 * user before the page opens.
 */
public class SetTrunkParamsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The eight form fields, in the order of both the server fields and the AMapCarInfo setters
     * they fill.
     */
    EditText numberEt, typeEt, axlesEt, massEt, loadEt, widthEt, heightEt, lengthEt;
    double lat, lng;
    Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_trunk_params);
        setTitle("货车导航");

        // 0 is the default when an extra is absent, and navi treats 0 in either coordinate as no
        // start.
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        location = getIntent().getParcelableExtra("location");
        TextView destTv = (TextView) findViewById(R.id.dest_tv);
        // Shows the destination address, or a note that the end will be chosen on the route page.
        destTv.setText(location != null ? location.getAddr() : "未指定，在路线页选择");

        numberEt = (EditText) findViewById(R.id.number_et);
        typeEt = (EditText) findViewById(R.id.type_et);
        axlesEt = (EditText) findViewById(R.id.axles_et);
        massEt = (EditText) findViewById(R.id.mass_et);
        loadEt = (EditText) findViewById(R.id.load_et);
        widthEt = (EditText) findViewById(R.id.width_et);
        heightEt = (EditText) findViewById(R.id.height_et);
        lengthEt = (EditText) findViewById(R.id.length_et);
        findViewById(R.id.pick_car_btn).setOnClickListener(this);
        findViewById(R.id.navi_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pick_car_btn) {
            // onActivityResult checks request code 1000 to know that the reply is a picked truck.
            startActivityForResult(new Intent(activity, CartListActivity.class), 1000);
        } else {
            navi();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request leaves the form as it was typed.
        if (requestCode != 1000 || resultCode != RESULT_OK) return;
        // The picked truck arrives as the "info" extra, and each of its fields overwrites the
        // matching form field.
        CarInfo carInfo = data.getParcelableExtra("info");
        numberEt.setText(carInfo.getNumber());
        typeEt.setText(carInfo.getType());
        axlesEt.setText(carInfo.getAxles());
        massEt.setText(carInfo.getMass());
        loadEt.setText(carInfo.getLoad());
        widthEt.setText(carInfo.getWidth());
        heightEt.setText(carInfo.getHeight());
        lengthEt.setText(carInfo.getLength());
    }

    private void navi() {
        String number = numberEt.getText().toString().trim();
        // Only the plate is required. The other fields may be empty and are then sent as empty
        // strings.
        if (TextUtils.isEmpty(number)) {
            Toasty.warning(activity, "请输入车牌号").show();
            return;
        }
        // Saved as the user's truck (one per number), so that it can be picked next time.
        HttpParams httpParams = new HttpParams();
        httpParams.put("number", number);
        httpParams.put("type", typeEt.getText().toString());
        httpParams.put("axles", axlesEt.getText().toString());
        httpParams.put("mass", massEt.getText().toString());
        httpParams.put("load", loadEt.getText().toString());
        httpParams.put("width", widthEt.getText().toString());
        httpParams.put("height", heightEt.getText().toString());
        httpParams.put("length", lengthEt.getText().toString());
        // The save does not block navigation. The empty callback leaves the reply to
        // DataCallBack's own handling, and the route page opens whatever the outcome.
        BaseNet.POST("/api/v2/user/submit/car/info", BaseResponse.class, httpParams, new DataCallBack<BaseResponse>() {
        });

        AMapCarInfo aMapCarInfo = new AMapCarInfo();
        aMapCarInfo.setCarNumber(number);
        aMapCarInfo.setCarType(typeEt.getText().toString());
        aMapCarInfo.setVehicleAxis(axlesEt.getText().toString());
        aMapCarInfo.setVehicleWeight(massEt.getText().toString());
        aMapCarInfo.setVehicleLoad(loadEt.getText().toString());
        aMapCarInfo.setVehicleWidth(widthEt.getText().toString());
        aMapCarInfo.setVehicleHeight(heightEt.getText().toString());
        aMapCarInfo.setVehicleLength(lengthEt.getText().toString());
        aMapCarInfo.setRestriction(true);//设置是否躲避限行，true-躲避，false不躲避
        // A position is dropped when either coordinate is exactly 0. For example, lat 31.2 with
        // lng 0 gives a null start, the same as missing extras.
        Poi start = lat == 0 || lng == 0 ? null : new Poi("我的位置", new LatLng(lat, lng), "");
        Poi end = location == null ? null : new Poi(location.getAddr(), new LatLng(location.getLat(), location.getLng()), "");
        // No waypoints are passed. AmapPageType.ROUTE opens the route-planning page rather than
        // starting guidance directly.
        AmapNaviParams params = new AmapNaviParams(start, null, end, AmapNaviType.DRIVER, AmapPageType.ROUTE);
        params.setUseInnerVoice(true);
        params.setCarInfo(aMapCarInfo);
        // Launched from the application context. The null listener means no navigation callbacks
        // come back to this screen.
        AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, null);
    }
}
