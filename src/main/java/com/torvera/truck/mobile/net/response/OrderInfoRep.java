package com.torvera.truck.mobile.net.response;

/**
 *  抢票详情
 */

public class OrderInfoRep extends BaseResponse<OrderInfoBaseRep> {

}
