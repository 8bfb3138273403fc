package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.DriverCardFrontExt;

/**
 * 行驶证正面图片的动态区域信息
 */

public class ImageDCFrontInfoRep extends ImageRep<DriverCardFrontExt>{
}
