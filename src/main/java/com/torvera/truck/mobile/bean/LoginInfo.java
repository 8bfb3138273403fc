/*
 * Holds the server's answer to a login: a session token together with the user's role and audit
 * state.
 */
package com.torvera.truck.mobile.bean;

/**
 * 登录结果
 */

public class LoginInfo {

    private String token;
    private int type; //1 雇主 2 司机
    private int audited;
    private int audit_state;

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public int getAudited() {
        return audited;
    }

    public int getAudit_state() {
        return audit_state;
    }
}
