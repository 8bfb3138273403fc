/*
 * Holds the user's role and audit state as the server reports them after switching identity.
 */
package com.torvera.truck.mobile.bean;

/**
 * 切换身份后的用户状态
 */

public class ChangeInfo {

    private int type; //1 雇主 2 司机
    private int audited;
    private int audit_state;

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
