/*
 * Exposes one String through a getter; nothing here assigns it, so it is null until filled from
 * outside.
 */
package com.peltelio.yidaocar.ui.modules.pay;

/**
 * 支付宝支付返回的结果
 */

public class AlipayPay {

    /**
     * The signed order string handed to the Alipay SDK.
     */
    private String result;

    public String getResult() {
        return result;
    }
}
