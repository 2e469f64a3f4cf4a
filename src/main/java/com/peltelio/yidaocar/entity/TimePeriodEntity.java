/*
 * Serializable holder for a date string and a list of order details; the nested bean carries only
 * a date.
 */
package com.peltelio.yidaocar.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TimePeriodEntity implements Serializable {

    public String date;

    public class OrderListBean implements Serializable {
        public String date;
    }

    public ArrayList<OrderDetailsBean> orderList;
}
