/*
 * Holds the fields read from the front page of a driving licence. It is Serializable, so it can go
 * into an Intent or Bundle as one extra.
 */
package com.torvera.truck.mobile.bean;

import java.io.Serializable;

/**
 * 驾驶证主页识别结果
 */

public class DLFrontExt implements Serializable {

    private String name;
    private String num; //证件号
    private String vehicle_type; //准驾车型
    private String start_date; //yyyyMMdd
    /**
     * May hold a count of valid years instead of a date, so code reading it must tell the two
     * forms apart before parsing it as yyyyMMdd.
     */
    private String end_date; //yyyyMMdd, 或有效年数

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }
}
