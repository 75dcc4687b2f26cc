// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), written for this project.
// A plain local push service: no server; it keeps this device's account, aliases and tags in
// memory and answers every call at once with success.
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class PushServiceFactory {
    private static final LocalPushService SERVICE = new LocalPushService();

    private PushServiceFactory() {
    }

    /**
     * Gives the same in-memory service at once, with no PushServiceFactory.init(Context) step. In
     * the Aliyun SDK, init must run and the service must be registered before accounts, aliases or
     * tags can be bound.
     */
    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    static final class LocalPushService implements CloudPushService {
        private String account;
        private final Set<String> aliases = new LinkedHashSet<>();
        private final Set<String> deviceTags = new LinkedHashSet<>();

        private static void success(CommonCallback callback, String response) {
            if (callback != null) {
                callback.onSuccess(response);
            }
        }

        private static void failed(CommonCallback callback, String code, String message) {
            if (callback != null) {
                callback.onFailed(code, message);
            }
        }

        @Override
        public synchronized void bindAccount(String account, CommonCallback callback) {
            if (account == null || account.length() == 0) {
                failed(callback, "ACCOUNT_EMPTY", "account is empty");
                return;
            }
            this.account = account;
            success(callback, account);
        }

        @Override
        public synchronized void unbindAccount(CommonCallback callback) {
            account = null;
            success(callback, "");
        }

        @Override
        public synchronized void addAlias(String alias, CommonCallback callback) {
            if (alias == null || alias.length() == 0) {
                failed(callback, "ALIAS_EMPTY", "alias is empty");
                return;
            }
            aliases.add(alias);
            success(callback, alias);
        }

        @Override
        public synchronized void removeAlias(String alias, CommonCallback callback) {
            if (alias == null || alias.length() == 0) {
                aliases.clear();
            } else {
                aliases.remove(alias);
            }
            success(callback, alias);
        }

        @Override
        public synchronized void listTags(int target, CommonCallback callback) {
            if (target != DEVICE_TARGET) {
                failed(callback, "TARGET_UNSUPPORTED", "only device tags can be listed");
                return;
            }
            StringBuilder tags = new StringBuilder();
            for (String tag : deviceTags) {
                if (tags.length() > 0) {
                    tags.append(',');
                }
                tags.append(tag);
            }
            success(callback, tags.toString());
        }

        @Override
        public synchronized void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
            // Account and alias targets fail here, and the alias argument is ignored. The Aliyun
            // SDK can also bind tags to an account or an alias.
            if (target != DEVICE_TARGET) {
                failed(callback, "TARGET_UNSUPPORTED", "only device tags are kept");
                return;
            }
            if (tags != null) {
                deviceTags.addAll(Arrays.asList(tags));
            }
            success(callback, "");
        }

        @Override
        public synchronized void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
            if (target != DEVICE_TARGET) {
                failed(callback, "TARGET_UNSUPPORTED", "only device tags are kept");
                return;
            }
            if (tags != null) {
                deviceTags.removeAll(Arrays.asList(tags));
            }
            success(callback, "");
        }
    }
}
