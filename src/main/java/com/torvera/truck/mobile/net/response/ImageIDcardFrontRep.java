package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.IDcardFrontExt;

/**
 * 身份证正面图片的动态区域信息
 */

public class ImageIDcardFrontRep extends ImageRep<IDcardFrontExt>{
}
