package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.Session;

/**
 * 修改手机号的会话信息
 */

public class SessionRep extends BaseResponse<Session> {
}
