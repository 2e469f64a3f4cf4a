package com.peltelio.yidaocar.entity.gson;

/**
 * 0 没申请 1 待审核  2  申请成功  3 申请失败
 */
public class ApplyState {
    /**
     * Keep the name state: the beans in this package use the response's key names.
     */
    public int state;
}
