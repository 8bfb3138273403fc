package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.DriverOrderCount;

/**
 * 司机订单数量
 */

public class DriverOrderCountRep extends BaseResponse<DriverOrderCount> {
}
