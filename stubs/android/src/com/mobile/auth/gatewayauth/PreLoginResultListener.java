package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the phone-number sign-in SDK's pre-login callback.
 */
public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
