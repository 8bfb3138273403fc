package com.mobile.auth.gatewayauth;

import android.content.Context;

import com.mobile.auth.gatewayauth.model.InitResult;

/**
 * Stand-in for the phone-number sign-in SDK's helper, a carrier sign-in service that can't be had
 * here: as on a phone without a carrier network, its environment check says one-click sign-in is
 * not available, and a token asked for anyway fails through the listener.
 */
public class PhoneNumberAuthHelper {
    private final TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    /**
     * Each call gives a new helper, unlike the SDK's shared instance.
     */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setDebugMode(boolean debug) {
    }

    public InitResult checkAuthEnvEnable() {
        return new InitResult(false);
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegistViewConfig(String viewId, AuthRegisterViewConfig config) {
    }

    public void preLogin(int timeoutSeconds, PreLoginResultListener preLoginListener) {
        preLoginListener.onTokenFailed("", "{\"code\":\"-1\"}");
    }

    public void getLoginToken(int timeoutMillis) {
        listener.onTokenFailed("{\"code\":\"-1\"}");
    }

    public void quitAuthActivity() {
    }

    public void onDestroy() {
    }
}
