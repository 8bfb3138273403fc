package com.torvera.truck.mobile.net.response;

/**
 * 雇主信息列表
 */

public class OrderRep extends BaseResponse<OrderBaseRep> {

}
