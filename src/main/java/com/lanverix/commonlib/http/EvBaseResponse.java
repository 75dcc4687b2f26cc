package com.lanverix.commonlib.http;

/**
 * Common reply shape {"ret": int, "msg": String}. ret 0 means success.
 */
public class EvBaseResponse {

    private int ret;

    private String msg;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
