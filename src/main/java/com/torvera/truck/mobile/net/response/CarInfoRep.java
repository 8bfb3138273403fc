package com.torvera.truck.mobile.net.response;

/**
 * 我的车辆列表
 */

public class CarInfoRep extends BaseResponse<CarInfoBaseRep> {
}
