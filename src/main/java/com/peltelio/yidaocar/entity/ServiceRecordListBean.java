package com.peltelio.yidaocar.entity;

import java.util.ArrayList;

/**
 * [说明]：服务记录列表实体类 <br>
 */
public class ServiceRecordListBean extends ArrayList<NewServiceRecordListBean.NewServiceRecordBean> {

}
