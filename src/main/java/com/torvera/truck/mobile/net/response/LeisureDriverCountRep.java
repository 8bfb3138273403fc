package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.LeisureDriverCountBean;

/**
 * 空闲司机数
 */

public class LeisureDriverCountRep extends BaseResponse<LeisureDriverCountBean> {
}
