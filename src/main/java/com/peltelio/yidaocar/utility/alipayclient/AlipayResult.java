/*
 * Splits the raw result into semicolon-separated parts, strips the = and the braces from each
 * value, and keeps the status and the memo. parse() must run before success or getMemo are read.
 */
package com.peltelio.yidaocar.utility.alipayclient;

import android.text.TextUtils;

/**
 * 解析支付宝返回的原始结果 "resultStatus={9000};memo={...};result={...}"。
 * 只有 resultStatus 为 9000 时支付成功。
 */
public class AlipayResult {

    public boolean success;

    private String raw;
    private String memo;

    public AlipayResult(String raw) {
        this.raw = raw;
    }

    public void parse() {
        // Reset first so that an empty or unparsable result reports false.
        success = false;
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        String resultStatus = null;
        for (String part : raw.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
        // A missing resultStatus leaves null, which never equals "9000".
        success = "9000".equals(resultStatus);
    }

    private String valueOf(String part, String key) {
        // Example: the part resultStatus={9000} loses the key, then the =, then the braces,
        // leaving 9000.
        String value = part.substring(key.length());
        if (value.startsWith("=")) {
            value = value.substring(1);
        }
        if (value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getMemo() {
        return memo;
    }
}
