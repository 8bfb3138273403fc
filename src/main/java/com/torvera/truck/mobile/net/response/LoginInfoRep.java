package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.LoginInfo;

/**
 * 登录结果
 */

public class LoginInfoRep extends BaseResponse<LoginInfo> {
}
