package com.torvera.truck.mobile.bean;

import java.io.Serializable;

/**
 * 驾驶证副页识别结果 (只保存和传递，不读取字段)
 */

public class DLBgExt implements Serializable {

}
