package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.DriverCardBgExt;

/**
 * 行驶证背面图片的动态区域信息
 */

public class ImageDCBgInfoRep extends ImageRep<DriverCardBgExt> {
}
