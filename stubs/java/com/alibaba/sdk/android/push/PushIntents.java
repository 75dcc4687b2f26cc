// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), written for this project.
// The broadcast format this stand-in uses for a delivered push (read by MessageReceiver,
// AliyunMessageIntentService and AndroidPopupActivity):
//   action ACTION_RECEIVE: a push arrived. Extra EXTRA_KIND = KIND_MESSAGE makes it a pass-through
//     message (onMessage with EXTRA_MESSAGE_ID / EXTRA_TITLE / EXTRA_CONTENT); otherwise it is a
//     notification (onNotification with EXTRA_TITLE, EXTRA_SUMMARY and the EXTRA_EXT JSON object as map).
//   action ACTION_NOTIFICATION_OPENED: the user tapped the notification (onNotificationOpened with the
//     EXTRA_EXT JSON string), or onNotificationClickedWithNoAction when EXTRA_NO_ACTION is true.
//   action ACTION_NOTIFICATION_REMOVED: the user removed it (onNotificationRemoved with EXTRA_MESSAGE_ID).
package com.alibaba.sdk.android.push;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PushIntents {
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    public static final String EXTRA_KIND = "kind";
    public static final String KIND_NOTIFICATION = "notification";
    public static final String KIND_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    /** The notification's extra parameters as a JSON object string. */
    public static final String EXTRA_EXT = "extraMap";
    public static final String EXTRA_NO_ACTION = "noAction";

    private PushIntents() {
    }

    /** The EXTRA_EXT JSON as a map; null when absent or not a JSON object. */
    public static Map<String, String> extraMap(Intent intent) {
        String ext = intent.getStringExtra(EXTRA_EXT);
        if (ext == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(ext);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.optString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    interface Target {
        void notification(String title, String summary, Map<String, String> extraMap);

        void opened(String title, String summary, String extString);

        void openedWithNoAction(String title, String summary, String extString);

        void message(com.alibaba.sdk.android.push.notification.CPushMessage message);

        void removed(String messageId);
    }

    static void dispatch(Intent intent, Target target) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        switch (intent.getAction()) {
            case ACTION_RECEIVE:
                if (KIND_MESSAGE.equals(intent.getStringExtra(EXTRA_KIND))) {
                    target.message(new com.alibaba.sdk.android.push.notification.CPushMessage(
                            intent.getStringExtra(EXTRA_MESSAGE_ID), title, intent.getStringExtra(EXTRA_CONTENT)));
                } else {
                    target.notification(title, summary, extraMap(intent));
                }
                break;
            case ACTION_NOTIFICATION_OPENED:
                if (intent.getBooleanExtra(EXTRA_NO_ACTION, false)) {
                    target.openedWithNoAction(title, summary, intent.getStringExtra(EXTRA_EXT));
                } else {
                    target.opened(title, summary, intent.getStringExtra(EXTRA_EXT));
                }
                break;
            case ACTION_NOTIFICATION_REMOVED:
                target.removed(intent.getStringExtra(EXTRA_MESSAGE_ID));
                break;
            default:
                break;
        }
    }
}
