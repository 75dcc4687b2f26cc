/*
 * Integer codes naming app-wide notification events, followed by a group of request codes. Values
 * are distinct within the event group and within the request group, but the two groups are
 * separate, and 1000 appears in both. App-level events such as background, foreground, tab switch
 * and launch use 1000 and above, with exit at 9999. Gaps such as 2 and 8 to 10 are not used by any
 * event constant here.
 */
package com.cynonex.kmanager.base;

import com.lanverix.commonlib.base.EvEvent;

/**
 * 本应用的消息通知类
 *
 */
public class AppEvent extends EvEvent {

    /**
     * 切换公司
     */
    public static final int EVENT_COMPANY_CHANGED = 1;

    /**
     * 清空消息提示
     */
    public static final int EVENT_CLEAR_MESSAGE = 3;
    /**
     * 清空通知
     */
    public static final int EVENT_CLEAR_NOTIFICATION = 4;
    /**
     * 读取所有消息
     */
    public static final int EVENT_READ_ALL_MESSAGE = 5;
    /**
     * 读取所有通知
     */
    public static final int EVENT_READ_ALL_NOTIFICATION = 6;

    /**
     * 消息编辑状态改变
     */
    public static final int EVENT_MESSAGE_EDITING_STATUS_CHANGED = 7;
    /**
     * 用户信息更新
     */
    public static final int EVENT_USER_UPDATED = 11;

    /**
     * Undocumented event with value 21; no other event constant here shares it.
     */
    public static final int EVENT_WANG_CAI_UPDATED = 21;
    /**
     * 返回到K歌点评页面
     */
    public static final int EVENT_COMMENT_LIST_BACK = 22;

    /**
     * app进入后台
     */
    public static final int EVENT_APP_ENTER_BACKGROUND = 1000;

    /**
     * app进入前台
     */
    public static final int EVENT_APP_ENTER_FOREGROUND = 1001;

    /**
     * app切换tab
     */
    public static final int EVENT_APP_SWITCH_TAB = 1002;

    /**
     * 应用启动完毕
     */
    public static final int EVENT_APP_LAUNCH = 1008;
    /**
     * 改变皮肤
     */
    public static final int EVENT_CHANGE_SKIN_MODE = 31;

    public static final int EVENT_UPDATE_FIND_TAB = 41;

    /**
     * 应用退出消息
     */
    public static final int EVENT_EXIT = 9999;

    /* 请求码·start */


    /**
     * 请求上传文件
     */
    public static final int REQUEST_CODE_UPLOAD_FILE = 322;

    /**
     * 请求扫码
     */
    public static final int REQUEST_CODE_SCAN_CODE = 3333;

    /**
     * 请求时间选择
     */
    public static final int REQUEST_CODE_DATE_PICKER = 1000;

    /**
     * 请求相册
     */
    public static final int REQUEST_CODE_PICTURE = 22483;

    /**
     * 请求android和js交互
     */
    public static final int REQUEST_CODE_BRIDGE = 6666;

}
