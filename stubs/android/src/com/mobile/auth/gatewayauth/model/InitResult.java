package com.mobile.auth.gatewayauth.model;

/**
 * Stand-in for the phone-number sign-in SDK's environment check: whether one-click sign-in over
 * the carrier network can be had.
 */
public class InitResult {
    private final boolean can4GAuth;

    public InitResult(boolean can4GAuth) {
        this.can4GAuth = can4GAuth;
    }

    public boolean isCan4GAuth() {
        return can4GAuth;
    }
}
