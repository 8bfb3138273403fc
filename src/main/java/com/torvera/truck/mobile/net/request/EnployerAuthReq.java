/*
 * Holds a shipper's name, role type and ID card number plus the uploaded pictures, as the JSON
 * parameter of the audit request; unlike the driver form it also gives its image list back.
 */
package com.torvera.truck.mobile.net.request;

import java.util.List;

/**
 * 货主认证资料 (audit/info 的 json 参数)
 */

public class EnployerAuthReq {

    private String name;
    private int type; //1 雇主 2 司机
    private String id_card_number;
    private List<ImagesBean> images;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId_card_number(String id_card_number) {
        this.id_card_number = id_card_number;
    }

    /**
     * Returns the very list given to setImages, so entries can still be added after setting; null
     * until set.
     */
    public List<ImagesBean> getImages() {
        return images;
    }

    public void setImages(List<ImagesBean> images) {
        this.images = images;
    }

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
