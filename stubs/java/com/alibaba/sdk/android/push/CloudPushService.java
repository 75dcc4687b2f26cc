// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), written for this project.
package com.alibaba.sdk.android.push;

/** Binds this device to an account, aliases and tags for targeted pushes. */
public interface CloudPushService {
    int DEVICE_TARGET = 1;
    int ACCOUNT_TARGET = 2;
    int ALIAS_TARGET = 3;

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);

    void addAlias(String alias, CommonCallback callback);

    /** An empty or null alias removes every alias of the device. */
    void removeAlias(String alias, CommonCallback callback);

    /** Answers the tags of the target as one comma-separated string. */
    void listTags(int target, CommonCallback callback);

    void bindTag(int target, String[] tags, String alias, CommonCallback callback);

    void unbindTag(int target, String[] tags, String alias, CommonCallback callback);
}
