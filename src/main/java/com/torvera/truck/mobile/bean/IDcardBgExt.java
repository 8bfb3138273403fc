package com.torvera.truck.mobile.bean;

/**
 * 身份证背面识别结果 (不读取字段)
 */

public class IDcardBgExt {

}
