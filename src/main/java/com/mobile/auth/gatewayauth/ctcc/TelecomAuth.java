/*
 * Telecom carrier authentication built on BaseAuth, with nearly every operation implemented
 * natively. Callers obtain an instance through the static native factory, since the constructor is
 * private. The constructor stores the context, listener, app credentials and timeout, tags the
 * vendor name, and immediately calls the native a() hook. The Java-side failure path fills the
 * shared monitor struct with end time, elapsed milliseconds and failure result, then reports it
 * through NativeAuthClient. After that it notifies the pre-login listener with the "CTCC" key when
 * actionType is 4. For any other action type it sends the token listener a JSON-encoded TokenRet.
 */
package com.mobile.auth.gatewayauth.ctcc;

import android.content.Context;

import cn.com.chinatelecom.gateway.lib.PreCodeListener;
import cn.com.chinatelecom.gateway.lib.o;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.BaseAuth;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.authcore.NativeAuthClient;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.utils.TimeUtils;

/**
 * 电信认证，主要方法实现位于本地库中
 */
public class TelecomAuth extends BaseAuth {

    private static TelecomAuth instance = null;
    private o preCodeHandler;
    private PreCodeListener preCodeListener;
    static {
        System.loadLibrary("alicomphonenumberauthsdk-release_alijtca_plus");
    }
    private TelecomAuth(Context context,TokenResultListener listener, String appId, String appSecret, int timeout){
        this.context = context;
        this.tokenListener = listener;
        this.appId = appId;
        this.appSecret = appSecret;
        this.timeout = timeout;
        // This vendor name is copied into every TokenRet built on the failure path.
        this.vendorName = "ct_sjl";
        // Runs the native a() hook last, after every field it may read has been assigned.
        a();
    }

    /**
     * 记录失败结果并通知对应的监听器
     */
    private void notifyTokenFailed(String failRet, String code, String msg) {
        monitorStruct.setEndTime(TimeUtils.currentTime());
        // Elapsed time is the current epoch milliseconds minus the start time converted to
        // milliseconds; a start of 1000 with a current time of 1250 stores "250".
        monitorStruct.setWholeMS(String.valueOf(System.currentTimeMillis()
                - TimeUtils.toMillis(monitorStruct.getStartTime())));
        monitorStruct.setSuccess(false);
        monitorStruct.setFailRet(failRet);
        // The monitor struct is reported before any listener is notified, so it is sent on both
        // the pre-login path and the token path.
        NativeAuthClient.a(context).a(monitorStruct);
        // 类型 4 走预取号回调
        if (actionType == 4) {
            preLoginListener.onTokenFailed("CTCC", failRet);
            return;
        }
        // Failure details go to the token listener as a JSON string carrying vendor name, code and
        // message.
        TokenRet ret = new TokenRet();
        ret.setVendorName(vendorName);
        ret.setCode(code);
        ret.setMsg(msg);
        tokenListener.onTokenFailed(JSON.toJSONString(ret));
    }

    public static native TelecomAuth a(Context context, TokenResultListener listener, String appId, String appSecret, int timeout);

    @Override
    public final native void a();

    @Override
    public final native void a(String value);

    @Override
    public final native void a(String value, int timeout, PreLoginResultListener callback);

    @Override
    public final native void b(String value);

    @Override
    public final native void c();

    @Override
    public final native void c(String value);
}
