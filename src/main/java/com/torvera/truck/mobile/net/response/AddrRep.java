package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.Addr;

import java.util.List;

/**
 * 服务区域列表
 */

public class AddrRep extends BaseResponse<List<Addr>> {
}
