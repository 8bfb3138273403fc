package com.mobile.auth.gatewayauth.model;

/**
 * Stand-in for the phone-number sign-in SDK's token result, read from JSON: its code and token.
 */
public class TokenRet {
    private String code;
    private String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
