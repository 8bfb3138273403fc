/*
 * Holds the approved load read from the back page of a vehicle licence, as text.
 */
package com.torvera.truck.mobile.bean;

/**
 * 行驶证副页识别结果
 */

public class DriverCardBgExt {

    private String approved_load; //核定载质量

    public String getApproved_load() {
        return approved_load;
    }

    public void setApproved_load(String approved_load) {
        this.approved_load = approved_load;
    }
}
