/*
 * Keeps the device's cloud push registration in step with the signed-in user and routes incoming
 * push data. Binding issues three independent asynchronous requests: account, alias, and a tag
 * reconciliation meant to leave only the given tag on the device. Removal undoes all three. No
 * request waits for another, so their callbacks can arrive in any order. The alias result is
 * mirrored in the shared-data cache as "push_alias_success". Incoming custom messages and
 * notification taps are either stored in that cache under fixed keys for later pickup, or handed
 * straight to the tab activity when it is in the foreground.
 */
package com.cynonex.kmanager.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cynonex.kmanager.activity.AppSplashActivity;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description:KTVme相关推送处理工具类
 */
public class LanveRixPushMessageUtil {

    //阿里云推送设置账号、标签和别名
    public static void aliyunAddAccountAliasAndTag(String account, String alias, String tag) {
        //绑定账号
        PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
            // Results are only logged; a failed account binding is not retried here.
            @Override
            public void onSuccess(String s) {
                EvLog.w("阿里推送绑定成功   " + s + "   ");
            }

            @Override
            public void onFailed(String error, String msg) {
                EvLog.w("阿里推送绑定失败   " + error + "     " + msg);
            }
        });
        //添加别名
        PushServiceFactory.getCloudPushService().addAlias(alias, new CommonCallback() {

            @Override
            public void onSuccess(String s) {
                // Only this success path sets the flag; a successful alias removal clears it
                // again.
                AppShareDataManager.getInstance().cacheBoolean(true, "push_alias_success");
                EvLog.w("aliyun", "阿里云推送别名设置成功:" + alias);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                EvLog.w("aliyun", "阿里云推送别名设置失败" + errorCode + "|" + errorMsg);
            }
        });
        //绑定设备标签
        PushServiceFactory.getCloudPushService().listTags(CloudPushService.DEVICE_TARGET, new CommonCallback() {
            @Override
            public void onSuccess(String tags) {
                // The bound tags arrive as one comma-separated string; they are copied into an
                // ArrayList because the list from Arrays.asList cannot shrink.
                List<String> arr = new ArrayList<>(Arrays.asList(tags.split(",")));
                if (arr != null && arr.contains(tag)) {
                    try {
                        // Example: bound "a,b,c" with tag "b" leaves [a, c] to unbind, so only b
                        // stays bound and no new bind is needed.
                        arr.remove(tag);
                        // When the wanted tag was the only one bound, the list is now empty and no
                        // request is sent.
                        if (arr.size() > 0) {
                            String[] delTag = new String[arr.size()];
                            arr.toArray(delTag);
                            PushServiceFactory.getCloudPushService().unbindTag(CloudPushService.DEVICE_TARGET, delTag, null, new CommonCallback() {
                                @Override
                                public void onSuccess(String s) {
                                    EvLog.w("aliyun", "阿里云解绑标签成功" + arr.toString());
                                }

                                @Override
                                public void onFailed(String errorCode, String errorMsg) {
                                    EvLog.w("aliyun", "阿里云解绑标签失败" + errorCode + errorMsg);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception from building or sending the unbind request is dropped, so
                        // this cleanup is best-effort.
                        ;
                    }

                } else {
                    // The wanted tag is not bound yet, so every existing tag is unbound and then
                    // the tag is bound. An empty tag string still splits into one empty element,
                    // so the size is 1 and that element is passed to unbindTag.
                    if (arr != null && arr.size() > 0) {
                        String[] delTag = new String[arr.size()];
                        arr.toArray(delTag);
                        PushServiceFactory.getCloudPushService().unbindTag(CloudPushService.DEVICE_TARGET, delTag, null, new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {
                                EvLog.w("aliyun", "阿里云解绑标签成功" + arr.toString());
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMsg) {
                                EvLog.w("aliyun", "阿里云解绑标签失败" + errorCode + errorMsg);
                            }
                        });
                    }

                    // Sent right after the unbind without waiting for its callback, so the two
                    // requests run concurrently.
                    PushServiceFactory.getCloudPushService().bindTag(CloudPushService.DEVICE_TARGET, new String[]{tag}, null, new CommonCallback() {
                        @Override
                        public void onSuccess(String s) {
                            EvLog.w("aliyun", "阿里云绑定标签成功" + tag);
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMsg) {
                            EvLog.w("aliyun", "阿里云绑定标签失败" + errorCode + errorMsg);
                        }
                    });
                }

            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                EvLog.w("aliyun", "阿里云当前标签失败:" + errorCode + errorMsg);
            }
        });
    }

    //阿里推送移除标签和别名
    public static void aliyunRemoveAccountAliasAndTag() {
        //解绑账号
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                EvLog.w("阿里推送解绑成功   " + s + "   ");
            }

            @Override
            public void onFailed(String error, String msg) {
                EvLog.w("阿里推送解绑失败   " + error + "     " + msg);
            }
        });
        //移除别名
        PushServiceFactory.getCloudPushService().removeAlias("", new CommonCallback() {
            // The cached alias flag is cleared only when removal succeeds; on failure it keeps its
            // earlier value.
            @Override
            public void onSuccess(String s) {
                EvLog.w("阿里removeAlias成功   " + s);
                AppShareDataManager.getInstance().cacheBoolean(false, "push_alias_success");
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                EvLog.w("阿里removeAlias失败   " + errorCode + errorMsg);
            }
        });
        //移除标签
        PushServiceFactory.getCloudPushService().listTags(CloudPushService.DEVICE_TARGET, new CommonCallback() {
            @Override
            public void onSuccess(String tags) {
                // Every tag currently bound is unbound in one request, whatever its name.
                String[] delTag = tags.split(",");
                PushServiceFactory.getCloudPushService().unbindTag(CloudPushService.DEVICE_TARGET, delTag, null, new CommonCallback() {
                    @Override
                    public void onSuccess(String s) {
                        EvLog.w("aliyun", "阿里云解绑标签成功:" + s);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        EvLog.w("aliyun", "阿里云解绑标签失败:" + errorCode + errorMsg);
                    }
                });
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                EvLog.w("aliyun", "阿里云当前标签失败:" + errorCode + errorMsg);
            }
        });
    }

    /**
     * 处理自定义消息
     *
     * @param context
     * @param type
     * @param img
     * @param url
     * @param ext
     */
    public static void processCustomMessageWithParams(Context context, String type, String img, String url, String ext) {
        // Type, image and link must all be non-empty, or nothing is stored. Ext is optional; when
        // it is empty it is not written, so an msg_ext from an earlier message is not overwritten
        // here.
        if (EvStringUtil.isNotEmpty(type)
                && EvStringUtil.isNotEmpty(img)
                && EvStringUtil.isNotEmpty(url)) {
            EvLog.e("processCustomMessage", "~接收到活动通知:" + type);
            AppShareDataManager.getInstance().cacheString(type, "msg_type");
            AppShareDataManager.getInstance().cacheString(img, "msg_image");
            AppShareDataManager.getInstance().cacheString(url, "msg_url");
            if (EvStringUtil.isNotEmpty(ext)) {
                AppShareDataManager.getInstance().cacheString(ext, "msg_ext");
            }
        }
    }

    /**
     * 处理notification通知
     * @param context
     * @param type 推送消息类型
     * @param url 推送活动链接
     * @param ext 推送信息相关参数
     * */
    public static void processNotificationWithParams(Context context, String type, String url, String ext) {
        // In the foreground case the data travels as extras and nothing is cached. CLEAR_TOP
        // reuses an existing tab activity by clearing the activities above it, and NEW_TASK lets a
        // non-Activity context start it.
        if (EvTabBarActivity.isForeground) {
            Intent intent = new Intent(context, EvTabBarActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("url", url);
            bundle.putString("ext", ext);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            // Type 1, type 2 and any other value store the same three keys; only an unknown type
            // adds a log line.
            if (type.equalsIgnoreCase("1")) {
                AppShareDataManager.getInstance().cacheString(type, "push_type");
                AppShareDataManager.getInstance().cacheString(url, "push_url");
                // As with custom messages, an empty ext leaves any earlier push_ext in the cache.
                if (EvStringUtil.isNotEmpty(ext)) {
                    AppShareDataManager.getInstance().cacheString(ext, "push_ext");
                }
            } else if (type.equalsIgnoreCase("2")) {
                AppShareDataManager.getInstance().cacheString(type, "push_type");
                AppShareDataManager.getInstance().cacheString(url, "push_url");
                if (EvStringUtil.isNotEmpty(ext)) {
                    AppShareDataManager.getInstance().cacheString(ext, "push_ext");
                }
            } else {
                AppShareDataManager.getInstance().cacheString(type, "push_type");
                AppShareDataManager.getInstance().cacheString(url, "push_url");
                if (EvStringUtil.isNotEmpty(ext)) {
                    AppShareDataManager.getInstance().cacheString(ext, "push_ext");
                }
                EvLog.i("processNotification", "未知的推送消息");
            }

            // In the background case the app is started from its splash screen with no extras, so
            // the push data reaches it only through the cached push_* keys.
            Intent launcherIntent = new Intent(context, AppSplashActivity.class);
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launcherIntent);
        }
    }

}
