/*
 * Wraps a native auth client, a tag and an AuthInfo as a Runnable whose run body lives in the
 * native library loaded at class initialization.
 */
package com.mobile.auth.gatewayauth.authcore;

import com.mobile.auth.gatewayauth.AuthInfo;

final class AuthTask implements Runnable {
    static {
        // The library must be loaded before the native run method can be linked, so it is loaded
        // when the class is first initialized.
        System.loadLibrary("alicomphonenumberauthsdk-release_alijtca_plus");
    }
    final String tag;
    final NativeAuthClient client;
    final AuthInfo info;
    AuthTask(NativeAuthClient client,String tag,AuthInfo info) {
        this.client = client;
        this.tag=tag;
        this.info=info;
    }
    @Override
    public final native void run();
}
