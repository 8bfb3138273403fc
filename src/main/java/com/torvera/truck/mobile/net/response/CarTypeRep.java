package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.CarType;

import java.util.List;

/**
 * 车辆类型列表
 */

public class CarTypeRep extends BaseResponse<List<CarType>> {
}
