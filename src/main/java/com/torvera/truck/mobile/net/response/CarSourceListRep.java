package com.torvera.truck.mobile.net.response;

/**
 * 车源列表
 */

public class CarSourceListRep extends BaseResponse<CarSourceRep> {
}
