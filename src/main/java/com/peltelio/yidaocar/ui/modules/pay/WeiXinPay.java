/*
 * Carries the payment parameters for a WeChat payment request, filled by Gson from JSON and read
 * only through getters, since the class has no setters or constructor. Every value, timestamp
 * included, stays the String it arrived as, so callers pass it on unchanged.
 */
package com.peltelio.yidaocar.ui.modules.pay;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付返回的结果
 */

public class WeiXinPay {

    /**
     * The fields a WeChat PayReq needs, all as Strings. The key "package" is a Java keyword, so it
     * is read into packageX.
     */
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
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

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }
}
