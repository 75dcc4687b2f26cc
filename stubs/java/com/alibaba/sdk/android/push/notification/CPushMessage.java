// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), written for this project.
package com.alibaba.sdk.android.push.notification;

/** A pass-through (non-notification) push message. */
public class CPushMessage {
    private final String messageId;
    private final String title;
    private final String content;

    public CPushMessage(String messageId, String title, String content) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }
}
