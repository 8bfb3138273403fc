/*
 * Java side of a native auth client whose methods are all implemented in the native library loaded
 * at class initialization. It submits AuthInfo requests, with or without a ciphertext, and UStruct
 * reports, with or without a token and type. The static factory takes a Context; the private
 * constructor sets up a five-thread pool that the native methods can run work on.
 */
package com.mobile.auth.gatewayauth.authcore;

import android.content.Context;

import com.mobile.auth.gatewayauth.AuthInfo;
import com.mobile.auth.gatewayauth.model.UStruct;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 方法实现位于本地库中
 */
public class NativeAuthClient {
    private ExecutorService executor ;
    private Context context;
    /**
     * Static and volatile, so a value written here by one thread is seen by every other thread.
     */
    private static volatile NativeAuthClient instance;
    static {
        System.loadLibrary("alicomphonenumberauthsdk-release_alijtca_plus");
    }
    private NativeAuthClient(Context context){
        // Five worker threads at most; any further submitted tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(5);
        this.context=context;
    }
    public final native void a(AuthInfo info);
    public final native void a(AuthInfo info,String ciphertext) ;
    public final native void a(UStruct uStruct);
    public final native void a(UStruct uStruct,String token,String type) ;
    private synchronized native void c(String message);
    private static native boolean b(String appId) ;
    public static native NativeAuthClient a(Context context);
}
