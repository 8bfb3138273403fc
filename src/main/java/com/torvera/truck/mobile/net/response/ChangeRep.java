package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.ChangeInfo;

/**
 * 找钱便利
 */

public class ChangeRep extends BaseResponse<ChangeInfo>{

}
