package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.CarSource;

/**
 * 车源详情
 */

public class CarSourceItemRep extends BaseResponse<CarSource> {
}
