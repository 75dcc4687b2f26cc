// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), written for this project.
// The service form of MessageReceiver: a push intent (format in PushIntents) started on this
// service becomes the same callbacks, on the service's worker thread.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * Each Target callback from PushIntents.dispatch forwards to the abstract hook of the same kind,
 * with the service itself as the Context; onHandleIntent gives onNotificationReceivedInApp no
 * path, so notifications reach only onNotification.
 */
@SuppressWarnings("deprecation")
public abstract class AliyunMessageIntentService extends IntentService {
    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = this;
        PushIntents.dispatch(intent, new PushIntents.Target() {
            @Override
            public void notification(String title, String summary, Map<String, String> extraMap) {
                onNotification(context, title, summary, extraMap);
            }

            @Override
            public void opened(String title, String summary, String extString) {
                onNotificationOpened(context, title, summary, extString);
            }

            @Override
            public void openedWithNoAction(String title, String summary, String extString) {
                onNotificationClickedWithNoAction(context, title, summary, extString);
            }

            @Override
            public void message(CPushMessage message) {
                onMessage(context, message);
            }

            @Override
            public void removed(String messageId) {
                onNotificationRemoved(context, messageId);
            }
        });
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                        Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
