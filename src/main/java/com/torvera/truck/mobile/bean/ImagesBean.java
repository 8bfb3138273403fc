package com.torvera.truck.mobile.bean;

/**
 * 发布车源时提交的一个文件: {"type":16|50,"md5":String,"name":String} (Gson, 字段名即 JSON 键)
 */

public class ImagesBean {

    private int type; //16: 图片, 50: 视频
    private String md5;
    private String name; //"图片N" / "视频N"

    /**
     * Takes 16 and 50, not LZFile's 1 and 2; map the type before filling this.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }
}
