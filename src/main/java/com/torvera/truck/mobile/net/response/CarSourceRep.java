/*
 * Data part of the car source list answer, carried by CarSourceListRep as its data.
 */
package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.CarSource;

import java.util.List;

/**
 * 车源列表
 */

public class CarSourceRep {

    private List<CarSource> items;

    public List<CarSource> getItems() {
        return items;
    }
}
