package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.BaseUser;

/**
 * 用户信息: a DriverUser or an EnployerUser by its type
 */

public class DriverUserRep extends BaseResponse<BaseUser> {
}
