/*
 * Holds the fields read from the front page of a vehicle licence. Every field is text, so dates
 * and codes stay exactly as the recognition result wrote them.
 */
package com.torvera.truck.mobile.bean;

/**
 * 行驶证主页识别结果
 */

public class DriverCardFrontExt {

    private String owner; //所有人
    private String model; //品牌类型号
    private String vehicle_type; //车辆类型
    private String plate_num; //车牌号码
    /**
     * Eight digits, year then month then day; it must be parsed before any date comparison.
     */
    private String issue_date; //yyyyMMdd

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public String getPlate_num() {
        return plate_num;
    }

    public void setPlate_num(String plate_num) {
        this.plate_num = plate_num;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }
}
