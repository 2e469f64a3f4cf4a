package com.peltelio.yidaocar.entity;

import java.util.ArrayList;

/**
 * [说明]：订单列表实体类 <br>
 */
public class OrderListBean extends ArrayList<OrderDetailsBean>{

}
