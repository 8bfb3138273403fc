package com.torvera.truck.mobile.net.response;

/**
 * 抢票详情
 */

public class DOrderInfoRep extends BaseResponse<DOrderInfoBaseRep> {

}
