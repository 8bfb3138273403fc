/*
 * Data part of an order list answer, holding the orders as one list.
 */
package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.Order;

import java.util.List;

/**
 * 订单列表
 */

public class OrderBaseRep {

    private List<Order> items;

    public List<Order> getItems() {
        return items;
    }
}
