/*
 * Holds the name and number read from the front of an identity card; each stays null when the JSON
 * lacks it.
 */
package com.torvera.truck.mobile.bean;

/**
 * 身份证正面识别结果
 */

public class IDcardFrontExt {

    private String name;
    private String num; //身份证号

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
}
