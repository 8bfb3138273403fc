/*
 * Carries a native client, a UStruct, a token and an extra string into a Runnable whose run body
 * is native.
 */
package com.mobile.auth.gatewayauth.authcore;

import com.mobile.auth.gatewayauth.model.UStruct;

final class ReportTask implements Runnable {
    final NativeAuthClient client;
    final String token;
    final String extra;
    final UStruct struct;
    ReportTask(NativeAuthClient client, UStruct uStruct, String token, String extra) {
        this.client = client;
        this.struct=uStruct;
        this.token=token;
        this.extra=extra;
    }
    @Override
    public final native void run();
    static{
        // Loaded in the static initializer so the native run method is linked before any instance
        // runs.
        System.loadLibrary("alicomphonenumberauthsdk-release_alijtca_plus");
    }
}
