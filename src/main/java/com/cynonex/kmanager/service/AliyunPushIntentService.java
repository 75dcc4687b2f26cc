/*
 * Receives Alibaba push callbacks as an intent service and handles them as AliyunPushReceiver
 * does. Shown notifications pass their extra map fields to LanveRixPushMessageUtil. Opened ones
 * have their JSON extra string parsed and a click event recorded, and then type, url and ext are
 * handed on. Nothing is processed when no user is logged in, and the other callbacks are left
 * empty.
 */
package com.cynonex.kmanager.service;

import android.content.Context;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.util.LanveRixPushMessageUtil;
import com.lanverix.commonlib.util.EvLog;

import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接收服务，继承AliyunMessageIntentService。
 */
public class AliyunPushIntentService extends AliyunMessageIntentService {

    private static final String TAG = "MyMessageIntentService";
    /**
     * 消息通知在通知栏弹出时回调方法
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Unlike the receiver, nothing is logged before this check, so notifications shown after
        // logout leave no trace here.
        if (!LoginBusiness.isUserLogined()) { // 已经登出
            return;
        }
        if ( extraMap != null) {
            EvLog.d(TAG, extraMap.toString());
            String type = extraMap.get("type");
            String url = extraMap.get("url");
            // type, url, image and ext are whatever the map holds, and missing keys arrive as
            // null.
            LanveRixPushMessageUtil.processCustomMessageWithParams(context, type, extraMap.get("image"), url, extraMap.get("ext"));
        } else {
            EvLog.d(TAG, "没有扩展信息");
        }
    }
    /**
     * 消息通知点击回调，从扩展参数中取出type、url和ext进行处理
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extString) {

        String type = null, url = null, ext = null;
        try {
            JSONObject obj = new JSONObject(extString);
            // A JSON parse error or a missing type or url key lands in the catch; url is then
            // null, so the check below returns.
            type = obj.getString("type");
            url = obj.getString("url");
            if (obj.has("ext")) {
                ext = obj.getString("ext");
            }
        } catch (JSONException e) {
            EvLog.e("processNotification", "推送的数据格式有误，" + "Get message extra JSON error!");
        }

        if (type == null || url == null) {
            EvLog.e("processNotification", "推送的url和type参数错误");
            return;
        }

        if (!LoginBusiness.isUserLogined()) { // 已经登出
            EvLog.i("用户未登陆，不处理点击通知事件");
            return;
        }

        // These keys match the param and param1 names that EvAnalysisUtil.eventID also forwards.
        Properties properties = new Properties();
        if (type != null)
            properties.put("param", type);
        if (url != null)
            properties.put("param1", url);
        EvAnalysisUtil.event(context, EvAnalysisUtil.EVENT_MESSAGE_CLICK_NOTIFICATION, properties);

        // Analytics has already been sent before this call, so a failure here does not lose the
        // click event.
        LanveRixPushMessageUtil.processNotificationWithParams(context, type, url, ext);
    }
    /**
     * 消息通知打开时回调不带action的通知时回调
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extString) {
    }
    /**
     * 消息到达回调
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
    }
    /**
     * 应用处于前台时通知到达回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    /**
     * 通知删除回调
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
