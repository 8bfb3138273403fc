/*
 * Holds the server's answer to a payment request, of which only the WeChat Pay parameters are
 * read.
 */
package com.torvera.truck.mobile.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 支付下单结果
 */

public class PayResult {

    private WxPayBean wx_pay;

    public WxPayBean getWx_pay() {
        return wx_pay;
    }

    /**
     * 微信支付参数，原样填入 PayReq
     */
    public static class WxPayBean {

        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private long timestamp;
        /**
         * package is a Java keyword, so the field takes another name and SerializedName maps it to
         * the JSON key package.
         */
        @SerializedName("package")
        private String packageX;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getSign() {
            return sign;
        }
    }
}
