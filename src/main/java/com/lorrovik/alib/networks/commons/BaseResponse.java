package com.lorrovik.alib.networks.commons;

/**
 * The server's answer: {"code": …, "msg": …, "data": …}. code is one of C.network's codes.
 */
public class BaseResponse {
    private String code;
    private String msg;
    private Object data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }
}
