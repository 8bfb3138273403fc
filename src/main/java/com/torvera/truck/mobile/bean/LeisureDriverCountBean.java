/*
 * Holds one int count with a plain getter and setter; it reads 0 until set.
 */
package com.torvera.truck.mobile.bean;

public class LeisureDriverCountBean
{
    private int driver_idle; //空闲司机数

    public int getDriver_idle()
    {
        return driver_idle;
    }

    public void setDriver_idle(int driver_idle)
    {
        this.driver_idle = driver_idle;
    }
}
