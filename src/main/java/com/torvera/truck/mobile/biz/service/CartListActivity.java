/*
 * Lists the user's saved vehicles fetched from the server, lets the user delete one, and returns a
 * tapped one to the caller through the adapter. The list created here is shared with the adapter,
 * so each fetch and removal edits it in place and then notifies the adapter. Pull-to-refresh, and
 * the automatic refresh at start, reach getCarList through onRefresh; the adapter calls delete
 * after the user confirms. navi opens the AMap route page for a given car, registering this
 * activity as a navigation callback whose methods do nothing.
 */
package com.torvera.truck.mobile.biz.service;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.CarInfo;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.net.response.CarInfoRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class CartListActivity extends BaseActivity implements INaviInfoCallback, OnRefreshListener {

    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    CarListAdapter adapter;
    List<CarInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_list);
        setTitle("已保存车辆");

        list = new ArrayList<>();
        adapter = new CarListAdapter(list, this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is offered; getCarList replaces the whole list each time.
        refreshLayout.setEnableLoadMore(false);
        // Starts the first load by firing the refresh listener, which calls getCarList; the
        // spinner stays until one of its callbacks finishes it.
        refreshLayout.autoRefresh();
    }

    private void getCarList(){

        BaseNet.GET("/api/v2/user/list/car/info", CarInfoRep.class, new HttpParams(), new DataCallBack<CarInfoRep>() {
            @Override
            public void onSuccess(CarInfoRep carInfoRep) {
                // Finished before the response is checked so the spinner stops even when the
                // result is rejected.
                refreshLayout.finishRefresh();
                if(carInfoRep.getCode() == 0 && carInfoRep.getData().getItems() != null){
                    // Clearing and refilling the same list, rather than assigning a new one, keeps
                    // the adapter's reference valid. A non-zero code or null items leaves the
                    // shown cars unchanged.
                    list.removeAll(list);
                    list.addAll(carInfoRep.getData().getItems());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                refreshLayout.finishRefresh();
                super.onError(error);
            }
        });
    }

    public void delete(final CarInfo carInfo, final int position){
        // The progress indicator from the base activity stays up until either callback dismisses
        // it.
        bar.show();
        HttpParams httpParams = new HttpParams();
        httpParams.put("id", carInfo.getId());
        BaseNet.POST("/api/v2/user/remove/car/info", BaseResponse.class, httpParams, new DataCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                bar.dismiss();
                if(baseResponse.getCode() == 0){
                    // 列表可能已变动，按对象重新定位
                    int index = list.indexOf(carInfo);
                    if(index >= 0){
                        // Removing by index and notifying only that index takes a single row away
                        // instead of rebinding them all.
                        list.remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                bar.dismiss();
                super.onError(error);
            }
        });
    }

    public void navi(CarInfo carInfo){

        // Copies the car's number, type, axles, mass, load and dimensions into the SDK's vehicle
        // description.
        AMapCarInfo aMapCarInfo = new AMapCarInfo();
        aMapCarInfo.setCarNumber(carInfo.getNumber());
        aMapCarInfo.setCarType(carInfo.getType());
        aMapCarInfo.setVehicleAxis(carInfo.getAxles());
        aMapCarInfo.setVehicleWeight(carInfo.getMass());
        aMapCarInfo.setVehicleLoad(carInfo.getLoad());
        aMapCarInfo.setVehicleWidth(carInfo.getWidth());
        aMapCarInfo.setVehicleHeight(carInfo.getHeight());
        aMapCarInfo.setVehicleLength(carInfo.getLength());
        aMapCarInfo.setRestriction(true);//设置是否躲避限行，true-躲避，false不躲避
        // The first three arguments are passed as null; the page opens in driver mode on its route
        // view.
        AmapNaviParams params = new AmapNaviParams(null, null, null, AmapNaviType.DRIVER, AmapPageType.ROUTE);
        params.setUseInnerVoice(true);/*    * 是否使用内置语音播报    */
        params.setCarInfo(aMapCarInfo);/*    * 导航车辆类型及信息*/
        // The application context launches the page, and this activity receives its callbacks.
        AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, this);

    }

    /**
     * The callbacks below return null views and ignore every event, so the route page supplies no
     * custom view and reports nothing back to this screen.
     */
    @Override
    public View getCustomNaviBottomView() {
        return null;
    }

    @Override
    public View getCustomNaviView() {
        return null;
    }

    @Override
    public View getCustomMiddleView() {
        return null;
    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onArriveDestination(boolean b) {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onStopSpeaking() {

    }

    @Override
    public void onReCalculateRoute(int i) {

    }

    @Override
    public void onExitPage(int i) {

    }

    @Override
    public void onStrategyChanged(int i) {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getCarList();
    }
}
