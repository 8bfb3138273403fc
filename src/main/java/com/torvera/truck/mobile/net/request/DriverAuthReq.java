/*
 * Holds a driver's verification details and the uploaded pictures that go with them, as the JSON
 * parameter of the audit request. Every field has only a setter, so callers fill an instance and
 * pass it on; nothing here reads it back.
 */
package com.torvera.truck.mobile.net.request;

import java.util.List;

/**
 * 司机认证资料 (audit/info 的 json 参数)
 */

public class DriverAuthReq {

    private String driving_load; //核定载质量
    private String name;
    private String driver_type; //准驾车型
    private String driving_model; //品牌类型号
    private String driving_number; //车牌号码
    private String driver_limit; //准驾期限
    private String driving_type; //车辆类型
    private String driving_ower; //所有人
    private String driving_limit; //行驶证有效期限
    private String driver_number; //驾驶证号
    /**
     * Each entry names one picture already uploaded, by its md5 and name, with the type it was
     * uploaded under.
     */
    private List<ImagesBean> images;

    public void setDriving_load(String driving_load) {
        this.driving_load = driving_load;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDriver_type(String driver_type) {
        this.driver_type = driver_type;
    }

    public void setDriving_model(String driving_model) {
        this.driving_model = driving_model;
    }

    public void setDriving_number(String driving_number) {
        this.driving_number = driving_number;
    }

    public void setDriver_limit(String driver_limit) {
        this.driver_limit = driver_limit;
    }

    public void setDriving_type(String driving_type) {
        this.driving_type = driving_type;
    }

    public void setDriving_ower(String driving_ower) {
        this.driving_ower = driving_ower;
    }

    public void setDriving_limit(String driving_limit) {
        this.driving_limit = driving_limit;
    }

    public void setDriver_number(String driver_number) {
        this.driver_number = driver_number;
    }

    public void setImages(List<ImagesBean> images) {
        this.images = images;
    }

    /**
     * A separate class from EnployerAuthReq.ImagesBean with the same fields, so a list built for
     * one request cannot be passed to the other's setImages.
     */
    public static class ImagesBean {
        private String md5;
        private String name;
        private int type; //上传时的图片类型

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
