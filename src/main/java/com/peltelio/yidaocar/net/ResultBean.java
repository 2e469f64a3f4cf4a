/*
 * Wraps every server reply: code and msg describe the outcome and result holds the payload typed
 * by T. RequestManager builds one with code 200 and a file path for downloads.
 */
package com.peltelio.yidaocar.net;

/**
 * 服务器返回的统一格式 {"code":..,"msg":..,"result":..}
 */
public class ResultBean<T> {

    private int code;
    private String msg;
    private T result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
