/*
 * Hosts the main screen, where a bottom navigation bar switches among three fragments that share
 * one container. onCreate builds those fragments and then starts the background work: it fetches
 * the user profile, refreshes the cached car-type and address tables in the local database,
 * registers the stored push device id and asks for location permission so that periodic location
 * fixes can flow into onLocationChanged. Push broadcasts open detail screens, and EventBus events
 * for user changes and push registration re-fetch the profile or re-register the device. The
 * receiver, location client and dialog set up in onCreate are released in onDestroy.
 */
package com.torvera.truck.mobile.biz;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.biz.car.CarSourceDetailAct;
import com.torvera.truck.mobile.biz.home.FindCarFragment;
import com.torvera.truck.mobile.biz.my.MsgDetailActivity;
import com.torvera.truck.mobile.biz.my.MyFragment;
import com.torvera.truck.mobile.biz.service.ServiceFragment;
import com.torvera.truck.mobile.greendao.DaoSession;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.Error;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.AddrRep;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.net.response.CarTypeRep;
import com.torvera.truck.mobile.net.response.DriverUserRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.util.event.PushEvent;
import com.torvera.truck.mobile.util.event.SplashEvent;
import com.torvera.truck.mobile.util.event.UserEvent;
import com.torvera.truck.mobile.widget.MSDialogManager;
import com.lzy.okgo.model.HttpParams;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.Bugly;

import es.dmoral.toasty.Toasty;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import qiu.niorgai.StatusBarCompat;

public class MainActivity extends BaseActivity implements AMapLocationListener {

    private ServiceFragment serviceFragment;
    private FindCarFragment findCarFragment;
    private MyFragment myFragment;
    /**
     * Switches tabs by showing the chosen fragment and hiding the other two in one committed
     * transaction, so no fragment is recreated. Returning true marks the item as selected, and an
     * unknown item id returns false so the selection stays where it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    tx.show(findCarFragment);
                    tx.hide(myFragment);
                    tx.hide(serviceFragment);
                    tx.commit();
                    return true;
                case R.id.navigation_dashboard:
                    tx.show(serviceFragment);
                    tx.hide(findCarFragment);
                    tx.hide(myFragment);
                    tx.commit();
                    return true;
                case R.id.navigation_my:
                    tx.show(myFragment);
                    tx.hide(findCarFragment);
                    tx.hide(serviceFragment);
                    tx.commit();
                    return true;
            }
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made translucent with dark icons before the layout is inflated.
        StatusBarCompat.translucentStatusBar(this.activity, true);
        StatusBarCompat.changeToLightStatusBar(this.activity);
        setContentView(R.layout.activity_main);
        hideActionbar();
        BottomNavigationView navView = (BottomNavigationView) findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // A null tint list lets the menu icons keep their own colors instead of a uniform tint.
        navView.setItemIconTintList(null);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        // All three tabs are added once and then only shown or hidden, so each keeps its state
        // while switching tabs. Tabs restored with a saved state are dropped for the new ones.
        if (savedInstanceState != null) {
            for (Fragment f : fm.getFragments()) {
                if (f.getId() == R.id.container) tx.remove(f);
            }
        }
        // All three fragments must be added before the transaction commits, because the navigation
        // listener shows and hides these fields and expects each to be attached.
        findCarFragment = new FindCarFragment();
        tx.add(R.id.container, findCarFragment);
        myFragment = new MyFragment();
        serviceFragment = new ServiceFragment();
        tx.add(R.id.container, serviceFragment);
        tx.add(R.id.container, myFragment);
        tx.commit();

        // The filter holds only the push-message action, so the receiver below is called only for
        // that action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("on_push_message_action");
        registerReceiver(receiver, intentFilter);
        // The dialog shown here is dismissed again in onDestroy.
        MSDialogManager.newInstance().showDialog(activity);

        // A device id saved from an earlier push registration is sent at once. A registration that
        // happens later arrives through onPushRegisted instead.
        String deviceId = SPUtil.getString("deviceId");
        if (!TextUtils.isEmpty(deviceId)) {
            registerDevice(deviceId);
        }
        // Selecting home here goes through the navigation listener, which leaves only the find-car
        // fragment visible.
        navView.setSelectedItemId(R.id.navigation_home);
        // The splash event is posted one second after creation and not at once, so the rest of the
        // startup work below has already begun when subscribers react.
        navView.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new SplashEvent());
            }
        }, 1000);
        this.getUserInfo();
        this.getCarModelList();
        this.getAreaList();
        this.initLocation();
    }

    /**
     * Routes a push by its "act" extra. OpenCarSrc and CloseCarSrc open the car source detail with
     * the "cid" extra. DeleteCarSrc, CloseUser and OpenUser open the message detail with the "mid"
     * extra. Any other value starts nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("on_push_message_action".equals(action)) {
                String param = intent.getStringExtra("act");
                if ("OpenCarSrc".equals(param) || "CloseCarSrc".equals(param)) {
                    String cid = intent.getStringExtra("cid");
                    Intent i = new Intent();
                    i.putExtra("cid", cid);
                    i.setClass(activity, CarSourceDetailAct.class);
                    startActivity(i);
                } else if ("DeleteCarSrc".equals(param)) {
                    String mid = intent.getStringExtra("mid");
                    Intent i = new Intent();
                    i.putExtra("mid", mid);
                    i.setClass(activity, MsgDetailActivity.class);
                    startActivity(i);
                } else if("CloseUser".equals(param) || "OpenUser".equals(param)){
                    String mid = intent.getStringExtra("mid");
                    Intent i = new Intent();
                    i.putExtra("mid", mid);
                    i.setClass(activity, MsgDetailActivity.class);
                    startActivity(i);
                }
            } else if ("on_push_message_received_action".equals(action)) {
                SPUtil.save("has_new_push_msg", true);
            }
        }
    };

    /**
     * When the activity is brought back by a new intent, the user profile is fetched again so that
     * the cached user is current.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.getUserInfo();
    }

    /**
     * Skips the request when no token is stored. On code 0 it sets the crash-report user id to the
     * mobile number, stores the user on the application and refreshes the "my" tab. Any other code
     * shows the server message as an error toast.
     */
    public void getUserInfo() {
        if (TextUtils.isEmpty(BaseNet.getTOKEN()))
            return;
        BaseNet.GET("/api/v2/user/info", DriverUserRep.class, new HttpParams(), new DataCallBack<DriverUserRep>() {
            @Override
            public void onSuccess(DriverUserRep response) {
                bar.dismiss();
                if (response.code == 0) {
                    Bugly.setUserId(activity, response.data.getMobile());
                    application.setUser(response.data);
                    if (myFragment != null)
                        myFragment.update();
                } else
                    Toasty.error(activity, response.msg, Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onError(Error error) {
                bar.dismiss();
                super.onError(error);
            }
        });
    }

    /**
     * A logout clears the cached user and refreshes the "my" tab without a network call. Any other
     * user change re-fetches the profile.
     */
    @Override
    public void onUserInfoChangeEvent(UserEvent event) {
        super.onUserInfoChangeEvent(event);
        if (event.isLogout()) {
            application.setUser(null);
            if (myFragment != null)
                myFragment.update();
        } else {
            this.getUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushRegisted(PushEvent event) {
        this.registerDevice(event.getDeviceId());
    }

    /**
     * Sends the push id as "pushid". Like getUserInfo, it does nothing without a token, so a
     * device id that arrives before login is not sent by this call.
     */
    private void registerDevice(String deviceId) {
        if (TextUtils.isEmpty(BaseNet.getTOKEN()))
            return;
        HttpParams params = new HttpParams();
        params.put("pushid", deviceId);
        BaseNet.POST("/api/v2/user/set/pushid", BaseResponse.class, params, new DataCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                int code = response.getCode();
            }

            @Override
            public void onError(Error error) {
                super.onError(error);
            }
        });
    }

    /**
     * The location client is created only after coarse location permission is granted, and the
     * listener is this activity. If the permission is denied, both location fields stay null and
     * the user sees an explanatory toast.
     */
    private void initLocation() {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    mlocationClient = new AMapLocationClient(activity);
                    //初始化定位参数
                    mLocationOption = new AMapLocationClientOption();
                    //设置定位监听
                    mlocationClient.setLocationListener(MainActivity.this);
                    //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    //每分钟定位一次
                    mLocationOption.setInterval(60 * 1000);
                    //设置定位参数
                    mlocationClient.setLocationOption(mLocationOption);
                    mlocationClient.startLocation();
                } else {
                    Toasty.error(activity, "需要获取您的定位权限，以便提供更好的服务").show();
                }
            }
        });
    }

    /**
     * Posts the coordinates as "lat" and "lng". The response is not acted on, and errors go to the
     * base callback.
     */
    private void reportLocation(double lat, double lng) {
        HttpParams params = new HttpParams();
        params.put("lat", lat);
        params.put("lng", lng);
        BaseNet.POST("/api/v2/user/update/loc", BaseResponse.class, params, new DataCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                int code = response.code;
            }

            @Override
            public void onError(Error error) {
                super.onError(error);
            }
        });
    }

    /**
     * Every non-null result is stored on the application, including failed fixes, so readers of
     * currentLocation must check its error code. Only a fix with error code 0 is sent to the
     * server, and only when the stored "type" is 2. Failures are logged with their code and
     * message.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            application.currentLocation = aMapLocation;
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                if(SPUtil.getInt("type") != 2)return;
                double latitude = aMapLocation.getLatitude();
                double longitude = aMapLocation.getLongitude();
                this.reportLocation(latitude, longitude);
            } else {
                Log.e("定位AmapErr", "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Both fields are set only inside the permission callback, which is why onDestroy checks the
     * client for null.
     */
    AMapLocationClientOption mLocationOption;
    //声明AMapLocationClient类对象
    AMapLocationClient mlocationClient;

    /**
     * On code 0 the car-type table is emptied and refilled in a single transaction, so the local
     * copy mirrors the server list. A non-zero code or an error leaves the previous rows in place.
     */
    private void getCarModelList() {
        BaseNet.GET("/api/v2/list/car/types", CarTypeRep.class, new HttpParams(), new DataCallBack<CarTypeRep>() {
            @Override
            public void onSuccess(CarTypeRep response) {
                if (response.code == 0) {
                    DaoSession session = TruckApplication.getmDaoSession();
                    session.getCarTypeDao().deleteAll();
                    session.getCarTypeDao().saveInTx(response.getData());
                }
            }

            @Override
            public void onError(Error error) {
                super.onError(error);
            }
        });
    }

    /**
     * The address table is replaced the same way as the car types: delete all rows, then save the
     * new list in one transaction, and only when the code is 0.
     */
    private void getAreaList() {
        BaseNet.GET("/api/v2/list/addrs", AddrRep.class, new HttpParams(), new DataCallBack<AddrRep>() {
            @Override
            public void onSuccess(AddrRep response) {
                if (response.code == 0) {
                    DaoSession session = TruckApplication.getmDaoSession();
                    session.getAddrDao().deleteAll();
                    session.getAddrDao().saveInTx(response.getData());
                }
            }

            @Override
            public void onError(Error error) {
                super.onError(error);
            }
        });
    }

    /**
     * Undoes the setup from onCreate. It unregisters the push receiver, stops and frees the
     * location client if permission had created one, and dismisses the dialog shown at startup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
        if (mlocationClient != null)
            mlocationClient.onDestroy();
        MSDialogManager.newInstance().dismissDialog();
    }

}
