package com.torvera.truck.mobile.net.response;

/**
 * 图片上传结果: {"code":int,"md5":String,"o_url":String,"error":String,"ext":T}
 * code comes from BaseResponse, so BaseNet's 1000/1002 logout check also covers uploads.
 */

public class ImageRep<T> extends BaseResponse<Object> {

    /**
     * The upload result sits at the top level beside code, not under data, which is why data is
     * typed as Object.
     */
    private String md5;
    private String o_url;
    private String error;
    private T ext;

    public String getMd5() {
        return md5;
    }

    public String getO_url() {
        return o_url;
    }

    public String getError() {
        return error;
    }

    public T getExt() {
        return ext;
    }
}
