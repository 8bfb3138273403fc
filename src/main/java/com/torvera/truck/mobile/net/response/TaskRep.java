/*
 * Fixes BaseResponse's payload type to TaskBaseRep and declares no members.
 */
package com.torvera.truck.mobile.net.response;

public class TaskRep extends BaseResponse<TaskBaseRep> {

}
