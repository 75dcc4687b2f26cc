/*
 * Shared constants: twenty-second timeout values, a session key name, and the error codes
 * EvHttpMamager's callbacks report to listeners.
 */
package com.lanverix.commonlib.constant;

public class EvConfig {

    public static final int REQUEST_TIMEOUT = 20 * 1000;
    public static final int SO_TIMEOUT = 20 * 1000;
    public static final String SESSION_KEY = "SESSIONID";

    //555
    public static final int NET_ERROR_CODE = 555;

    // 未登录异常
    public static final int NET_ERROR_NO_LOGIN = 90000;
    // 无权限异常
    public static final int NET_ERROR_NO_AUTH = 90002;
}
