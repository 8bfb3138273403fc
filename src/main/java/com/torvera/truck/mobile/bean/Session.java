/*
 * Wraps one package-private session string behind a plain getter and setter.
 */
package com.torvera.truck.mobile.bean;

/**
 * token信息对象
 */
public class Session
{
    String session;

    public String getSession()
    {
        return session;
    }

    public void setSession(String session)
    {
        this.session = session;
    }
}
