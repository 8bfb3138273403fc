/*
 * Holds one boolean flag, false by default, read through isLogout after setLogout.
 */
package com.torvera.truck.mobile.util.event;

/**
 * 用户登录登出事件定义
 */
public class UserEvent {

    boolean isLogout;

    public void setLogout(boolean logout) {
        isLogout = logout;
    }

    public boolean isLogout() {
        return isLogout;
    }
}
