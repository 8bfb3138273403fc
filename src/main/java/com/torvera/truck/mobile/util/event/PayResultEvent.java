/*
 * Wraps an int error code passed to the constructor and read by getErrCode.
 */
package com.torvera.truck.mobile.util.event;

/**
 * 支付结果
 */

public class PayResultEvent {

    int errCode;

    public PayResultEvent(int errCode){
        this.errCode=errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
