/*
 * Holds the tn value from a pay reply, which unionPayCallBackMethod passes to the UnionPay control
 * to start payment.
 */
package com.peltelio.yidaocar.ui.modules.pay;

/**
 * 银联支付成功返回的结果
 */

public class YinLianBean {

    /**
     * 由服务端返回流水号，客户端传给控件
     */
    private String tn;

    public void setTn(String tn) {
        this.tn = tn;
    }

    public String getTn() {
        return tn;
    }

    @Override
    public String toString() {
        return "YinLianBean{" +
                "tn='" + tn + '\'' +
                '}';
    }
}
