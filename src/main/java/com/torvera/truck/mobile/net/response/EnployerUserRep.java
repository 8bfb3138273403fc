package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.EnployerUser;

/**
 * 返回雇主id
 */

public class EnployerUserRep  extends BaseResponse<EnployerUser> {
}
