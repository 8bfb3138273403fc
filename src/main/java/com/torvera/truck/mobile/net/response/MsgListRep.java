package com.torvera.truck.mobile.net.response;

/**
 * 消息列表
 */

public class MsgListRep extends BaseResponse<MsgListBaseRep> {
}
