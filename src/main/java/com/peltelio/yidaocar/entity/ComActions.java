/*
 * Collects string action names, each a distinct value under the prefix action.ydycsbt., so no two
 * constants can be confused when matched by value.
 */
package com.peltelio.yidaocar.entity;

public class ComActions {

    public static final String ACTION_YIDAO_START = "action.ydycsbt.start";

    /**
     * The two login constants differ only in their last segment, sync.ui versus to.finish.
     */
    public static final String ACTION_IN_LOGIN_OK_SYNC_UI = "action.ydycsbt.login.ok.sync.ui";

    public static final String ACTION_IN_LOGIN_OK_TO_FINISH = "action.ydycsbt.login.ok.to.finish";

    /**
     * The three payment-success actions share action.ydycsbt.pay.success. and differ in their
     * final segment.
     */
    public static final String ACTION_IN_PAY_SUCCESS_APPOINT = "action.ydycsbt.pay.success.appoint";
    public static final String ACTION_IN_PAY_SUCCESS_QRCODE = "action.ydycsbt.pay.success.qrcode";
    public static final String ACTION_IN_PAY_SUCCESS_QIANGDAN = "action.ydycsbt.pay.success.qiangdan";

    public static final String ACTION_OUT_SEND_POSITION = "action.ydycsbt.send.position";

    public static final String ACTION_OUT_UPDATE_LOCATION = "action.ydycsbt.update.location";
    public static final String ACTION_OUT_HEARTBEAT = "action.ydycsbt.heartbeat";


    /**
     * These five values share action.ydycsbt.cross.fps., as do the set.httpclient and start values
     * below.
     */
    public static final String ACTION_OUT_FPS_PING = "action.ydycsbt.cross.fps.ping";
    public static final String ACTION_OUT_FPS_CREATE_CLIENT = "action.ydycsbt.cross.fps.create";
    public static final String ACTION_OUT_FPS_DISCONNECT = "action.ydycsbt.cross.fps.disconnect";
    public static final String ACTION_OUT_FPS_CONNECT = "action.ydycsbt.cross.fps.connect";
    public static final String ACTION_OUT_FPS_RECONNECT = "action.ydycsbt.cross.fps.reconnect";

    public static final String ACTION_OUT_SET_HTTPCLIENT = "action.ydycsbt.cross.fps.set.httpclient";
    /**
     * Unlike its neighbors, this value has no cross.fps segment, and ACTION_FPS_MESSAGE has fps
     * without cross, so a prefix check for cross.fps matches neither.
     */
    public static final String ACTION_IN_YIDAO_LOAD_COMPLETED = "action.ydycsbt.load.completed";
    public static final String ACTION_OUT_START_PROCESS_CLIENT = "action.ydycsbt.cross.fps.start";
    public static final String ACTION_FPS_MESSAGE = "action.ydycsbt.fps.message";
    public static final String ACTION_DAMEONPROCESS_START = "action.ydycsbt.daemonprocess.start";
}
