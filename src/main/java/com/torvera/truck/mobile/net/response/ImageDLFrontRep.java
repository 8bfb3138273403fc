package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.DLFrontExt;

/**
 *  驾驶证正面图片的动态区域信息
 */

public class ImageDLFrontRep  extends ImageRep<DLFrontExt>{
}
