package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.Msg;

/**
 * 消息详情
 */

public class MsgInfoRep extends BaseResponse<Msg> {
}
