/*
 * Data part of the car list answer, carried by CarInfoRep as its data.
 */
package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.CarInfo;

import java.util.List;

/**
 * 我的车辆列表
 */

public class CarInfoBaseRep {

    private List<CarInfo> items;

    public List<CarInfo> getItems() {
        return items;
    }
}
