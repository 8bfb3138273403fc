package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.DriverUser;

/**
 * 用户信息
 */

public class DriverUserRep extends BaseResponse<DriverUser> {
}
