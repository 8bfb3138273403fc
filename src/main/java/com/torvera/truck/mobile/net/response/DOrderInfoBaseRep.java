/*
 * Holds one Order in item; DOrderInfoRep uses this class as its BaseResponse payload type.
 */
package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.Order;

/**
 * 抢票详情
 */

public class DOrderInfoBaseRep {

    private Order item;

    public Order getItem() {
        return item;
    }

    public void setItem(Order order) {
        this.item = order;
    }

}
