package com.torvera.truck.mobile.net.response;

/**
 * 货源详情
 */

public class TaskInfoRep extends BaseResponse<TaskInfoBase> {

}
