package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.IDcardBgExt;

/**
 *  身份证背面图片的动态区域信息
 */

public class ImageIDcardBgRep extends ImageRep<IDcardBgExt> {
}
