package com.torvera.truck.mobile.net.response;

/**
 * 求票信息列表
 */

public class DOrderBaseRep {

}
