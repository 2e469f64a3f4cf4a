package com.peltelio.yidaocar.entity;

import java.util.ArrayList;

/**
 * The list type itself holds the passengers' orders on one car-pool route.
 */
public class SharecarOrderListBean extends ArrayList<SharecarOrderListBean.SharecarOrderDetailsBean> {

    /**
     * The same order record as OrderDetailsBean.
     */
    public static class SharecarOrderDetailsBean extends OrderDetailsBean {
    }
}
