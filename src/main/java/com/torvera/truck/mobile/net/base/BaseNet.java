/*
 * Sends form POSTs, JSON POSTs and form GETs to API_URL plus a path, with headers from initHeader,
 * bodies turned into the requested class by JsonConvert, network work on the IO scheduler and
 * callbacks on the Android main thread. For form POST and GET, a BaseResponse body with code 1000
 * or 1002 ends the session: stored preferences and TOKEN are cleared, onError gets code 1000, a
 * dialog is shown and a logout UserEvent is posted. TOKEN is shared static state, filled lazily by
 * initHeader and emptied by setTOKEN(null). The JSON POST skips both the code check and crash
 * reporting.
 */
package com.torvera.truck.mobile.net.base;

import android.text.TextUtils;

import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.Error;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.util.BaseKit;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.util.event.UserEvent;
import com.torvera.truck.mobile.widget.RoleDialogManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.tencent.bugly.crashreport.CrashReport;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

public class BaseNet {
    /**
     * Paths are joined with no separator, so url "/login" yields the property value, or the
     * default base, directly followed by "/login".
     */
    public static final String API_URL = System.getProperty("api.url", "https://api.service.example");
    public static boolean isFrist = true;
    /**
     * Held in memory only; a null or empty value makes the next initHeader reload it from the
     * "token" preference.
     */
    static String TOKEN;

    /**
     * classOfT tells JsonConvert which type to build from the body; form values are sent as
     * request parameters.
     */
    public static <T> void POST(String url, Class classOfT, HttpParams form, DataCallBack<T> mCallBack) {
        OkGo.<T>post(API_URL + url)
                .headers(initHeader())
                .params(form)
                .converter(new JsonConvert<T>(classOfT))
                .adapt(new ObservableResponse<T>())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.lzy.okgo.model.Response<T>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull com.lzy.okgo.model.Response<T> response) {
                        Object o = response.body();
                        // Only bodies that parse to BaseResponse get a code check; any other type
                        // goes straight to onSuccess.
                        if(o instanceof BaseResponse){
                            BaseResponse resp = (BaseResponse) o;
                            // Only 1000 and 1002 are treated as a lost session; every other code,
                            // error codes included, reaches onSuccess, so callers must inspect
                            // resp.code themselves.
                            if(resp.code != 1000 && resp.code != 1002){
                                mCallBack.onSuccess(response.body());
                            }else{
                                Toasty.error(BaseKit.getApplication(), resp.msg).show();
                                // Preferences are cleaned and TOKEN nulled before onError runs, so
                                // any request a callback starts will rebuild its header from the
                                // cleaned store.
                                SPUtil.clean();
                                Error error = new Error();
                                // Set to 1000 even when the server sent 1002, so callbacks cannot
                                // tell the two cases apart.
                                error.setCode(1000);
                                error.setMessage(resp.msg);
                                setTOKEN(null);
                                mCallBack.onError(error);
                                // The dialog is attached to whatever activity the application
                                // records as current at this moment.
                                RoleDialogManager.newInstance().showDialog(BaseKit.getApplication().currentActivity, resp.msg);
                                UserEvent userEvent = new UserEvent();
                                userEvent.setLogout(true);
                                // Subscribers to UserEvent on the default bus learn of the logout
                                // here, after the caller's onError has already run.
                                EventBus.getDefault().post(userEvent);
                            }
                        }else {
                            mCallBack.onSuccess(response.body());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // 1、上报异常
                        CrashReport.postCatchedException(e);
                        // 2、打印异常
                        e.printStackTrace();
                        Error error = new Error();
                        // A failed DNS lookup is given a fixed network-failure message; any other
                        // throwable passes its own message, which may be null.
                        if(e instanceof UnknownHostException){
                            error.setMessage("网络连接失败");
                        }else {
                            error.setMessage(e.getMessage());
                        }
                        mCallBack.onError(error);
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * Sends the string as a JSON body; every body, whatever its code, goes to onSuccess, and
     * failures are only printed, not reported to CrashReport.
     */
    public static <T> void POST(String url, Class classOfT, String json, DataCallBack<T> mCallBack) {
        OkGo.<T>post(API_URL + url)
                .headers(initHeader())
                .upJson(json)
                .converter(new JsonConvert<T>(classOfT))
                .adapt(new ObservableResponse<T>())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.lzy.okgo.model.Response<T>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull com.lzy.okgo.model.Response<T> response) {
                        mCallBack.onSuccess(response.body());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        Error error = new Error();
                        if(e instanceof UnknownHostException){
                            error.setMessage("网络连接失败");
                        }else {
                            error.setMessage(e.getMessage());
                        }
                        mCallBack.onError(error);
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }


    /**
     * Same flow as the form POST, with form values sent as query parameters and the same 1000/1002
     * logout handling.
     */
    public static <T> void GET(String url, Class classOfT, HttpParams form, DataCallBack<T> mCallBack) {
        OkGo.<T>get(API_URL + url)
                .headers(initHeader())
                .params(form)
                .converter(new JsonConvert<T>(classOfT))
                .adapt(new ObservableResponse<T>())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.lzy.okgo.model.Response<T>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull com.lzy.okgo.model.Response<T> response) {
                        Object o = response.body();
                        if(o instanceof BaseResponse){
                            BaseResponse resp = (BaseResponse) o;
                            if(resp.code != 1000 && resp.code != 1002){
                                mCallBack.onSuccess(response.body());
                            }else{
                                Toasty.error(BaseKit.getApplication(), resp.msg).show();
                                SPUtil.clean();
                                Error error = new Error();
                                error.setCode(1000);
                                error.setMessage(resp.msg);
                                setTOKEN(null);
                                mCallBack.onError(error);
                                RoleDialogManager.newInstance().showDialog(BaseKit.getApplication().currentActivity, resp.msg);
                                UserEvent userEvent = new UserEvent();
                                userEvent.setLogout(true);
                                EventBus.getDefault().post(userEvent);
                            }
                        }else {
                            mCallBack.onSuccess(response.body());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // 1、上报异常
                        CrashReport.postCatchedException(e);
                        // 2、打印异常
                        e.printStackTrace();
                        Error error = new Error();
                        if(e instanceof UnknownHostException){
                            error.setMessage("网络连接失败");
                        }else {
                            error.setMessage(e.getMessage());
                        }
                        mCallBack.onError(error);
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }


    public static String getTOKEN() {
        return TOKEN;
    }

    /**
     * Changes only the in-memory copy; the stored "token" preference is left as it is.
     */
    public static void setTOKEN(String TOKEN) {
        BaseNet.TOKEN = TOKEN;
    }

    /**
     * Builds a fresh header set per request; the Content-Type here is JSON even for the form POST
     * and GET calls.
     */
    private static HttpHeaders initHeader(){
        HttpHeaders httpHeaders= new HttpHeaders();
        httpHeaders.put("Content-Type", "application/json; charset=UTF-8");
        //压缩
        httpHeaders.put("Accept-Encoding", "gzip, deflate");
        httpHeaders.put("Connection", "keep-alive");
        httpHeaders.put("Accept", "application/json");
        // TextUtils.isEmpty covers both null and "", so after setTOKEN(null) the next request
        // rereads the preference, and the header is still added even if that read returns nothing.
        if(TextUtils.isEmpty(TOKEN)){
            TOKEN = SPUtil.getString("token");
        }
        httpHeaders.put("X-Access-Token",TOKEN);

        return httpHeaders;
    }
}
