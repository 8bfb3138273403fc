package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.DLBgExt;

/**
 *   驾驶证背面图片的动态区域信息
 */

public class ImageDLBgInfoRep extends ImageRep<DLBgExt> {
}
