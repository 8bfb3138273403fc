package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.PayResult;

/*
    支付返回的订单信息
 */

public class PayResultRep extends BaseResponse<PayResult>{
}
