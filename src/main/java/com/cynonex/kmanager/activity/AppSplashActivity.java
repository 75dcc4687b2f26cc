/*
 * Launch screen that holds the app behind a privacy-consent dialog, then restores a cached login,
 * refreshes the user and push alias, and routes onward. onResume checks the cached "protocol_auth"
 * flag and either shows the consent dialog or runs normalProcess, which starts a fade-in animation
 * and background requests. Navigation is driven by MSG_ENTER_LOGIN on mHandler. When a stored
 * session exists, isNeedUpdateUserInfo makes the user-info refresh send it; otherwise the end of
 * the animation sends it. The handler then records the running version and sends a logged-in user
 * to a date-limited guide page or the tab screen, and anyone else into the login flow.
 */
package com.cynonex.kmanager.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cynonex.kmanager.R;
import com.cynonex.kmanager.api.GuideListResponse;
import com.cynonex.kmanager.api.LoginResponse;
import com.cynonex.kmanager.api.ReportListResponse;
import com.cynonex.kmanager.api.VersionResponse;
import com.cynonex.kmanager.app.LanveRixApplication;
import com.cynonex.kmanager.base.AppBaseActivity;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.bean.GuideItem;
import com.cynonex.kmanager.bean.VersionInfo;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.business.OtherBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.LanveRixDarkModeUtil;
import com.cynonex.kmanager.util.LanveRixLoginUtil;
import com.cynonex.kmanager.util.LanveRixPushMessageUtil;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvActivityManager;
import com.lanverix.commonlib.util.EvCommonUtil;
import com.lanverix.commonlib.util.EvDateTimeUtil;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.EvToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class AppSplashActivity extends AppBaseActivity {

    /**
     * 消息定义: 进入登录界面  值：1
     */
    private static final int MSG_ENTER_LOGIN = 1;

    /**
     * Message asking the handler to add the push alias; msg.obj must carry the uid as a String
     * because handleMessage casts it.
     */
    private static final int MSG_SET_ALIAS = 2;

    /**
     * Root container found in findViews; the fade-in runs on it, so findViews must have run before
     * normalProcess.
     */
    private View vSplashRoot;
    /**
     * uid 变化，需要更新用户信息，UI会在动画完成之后才会进行跳转，这时候需要先拉取用户的信息
     */
    private boolean isNeedUpdateUserInfo;

    /**
     * 登录工具类
     */
    private LanveRixLoginUtil loginUtil;

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, and
     * its delayed messages run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENTER_LOGIN:
                    // The return value is ignored here; the call matters for its side effect of
                    // storing the current version string under "last_run_version_of_application".
                    isFirstLaunch();
                    enterMainApp();

                    break;
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // Registers the uid from msg.obj as the push alias; the outcome arrives in
                    // mAliasCallbackAliPush.
                    PushServiceFactory.getCloudPushService().addAlias((String) msg.obj, mAliasCallbackAliPush);
                    break;


            }
            super.handleMessage(msg);
        }
    };

    /**
     * 注册别名的回调
     */
    private final CommonCallback mAliasCallbackAliPush = new CommonCallback() {
        @Override
        public void onSuccess(String response) {
            EvLog.i(TAG, "阿里云推送别名设置成功 Set tag and alias success" + response);
            // Persisting this flag makes later launches skip the handler-based alias registration
            // in normalProcess; on failure the flag stays unset, so the next launch tries again.
            AppShareDataManager.getInstance().cacheBoolean(true, "push_alias_success");
        }

        @Override
        public void onFailed(String errorCode, String errorMessage) {
            EvLog.i(TAG, "阿里云推送别名设置失败Failed with errorCode = " + errorCode + "|" + errorMessage);
        }
    };


    @Override
    public void findViews() {
        setContentView(R.layout.activity_splash);
        vSplashRoot = getView(R.id.splash_fl_container);

    }

    @Override
    public void configSkinStyles() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void setListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the consent check and, once consent is cached, all of
        // normalProcess repeat each time the activity returns to the foreground.
        if (AppShareDataManager.getInstance().getCacheBoolean("protocol_auth")) {
            normalProcess();
        } else {
            displayPrivacy();
        }
    }

    /**
     * 执行正常流程
     */
    private void normalProcess() {

        //设置角标
        if (ShortcutBadger.isBadgeCounterSupported(this) && LoginBusiness.isUserLogined() && !AppShareDataManager.getInstance().mCurrentUser.isTestUser()) {
            EvLog.e(TAG, "支持设置角标");
            // Resets the launcher badge to 0; reached only when badges are supported, a user is
            // logged in and that user is not a test user.
            ShortcutBadger.applyCount(this, 0);
        } else {
            EvLog.e(TAG, "不支持设置角标");
        }
        // Restores a stored session only when both the cached access token and the uid string are
        // non-empty; otherwise the locally stored user is cleared.
        if (LoginBusiness.isUserLogined()) {
            String accessToken = AppShareDataManager.getInstance().mAccessToken;
            String uid = AppShareDataManager.getInstance().mCurrentUser.getUid() + "";
            int titleId = AppShareDataManager.getInstance().mCurrentUser.getTitle_id();
            EvLog.i("用户免登录 uid:" + uid);
            if (!EvStringUtil.isEmpty(accessToken) && !EvStringUtil.isEmpty(uid)) {
                // Stops the animation listener from navigating, because updateUserInfo's
                // onCompleted sends MSG_ENTER_LOGIN instead, so fresh user data is in place before
                // the next screen opens.
                isNeedUpdateUserInfo = true;
                updateUserInfo(accessToken, uid);

                if (!AppShareDataManager.getInstance().getCacheBoolean("push_alias_success")) {
                    //如果未注册别名，则进行重新注册
                    EvLog.d("未设置别名");
                    // Sent through mHandler, which casts msg.obj back to String and passes it to
                    // addAlias.
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, uid));
                } else {
                    EvLog.d("已设置别名");
                }
                // Runs on every restored launch whatever the alias flag says; the tag is built
                // from getTitle_id(), e.g. title id 3 gives "title_id_3".
                LanveRixPushMessageUtil.aliyunAddAccountAliasAndTag(uid, uid, "title_id_" + titleId);
            } else {
                LoginBusiness.clearLocalUser();
            }
        }
        // The report request, the fade-in and the launch event start without waiting on each
        // other; navigation depends only on the animation end or the user-info callback.
        loadReportList();
        startBgAlphaAnimation();
        AppEvent appEvent = new AppEvent();
        appEvent.eventType = AppEvent.EVENT_APP_LAUNCH;
        // Posted on the default EventBus so any subscriber can react to the launch.
        EventBus.getDefault().post(appEvent);
    }

    private void displayPrivacy() {
        // The flag is checked again because the decline button calls this method again.
        if (!AppShareDataManager.getInstance().getCacheBoolean("protocol_auth")) {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .title(R.string.app_name)
                    .iconRes(R.mipmap.ic_launcher)
                    .content("\u6b22\u8fce\u60a8\u4f7f\u7528K\u7c73\u5546\u6237\u901aApp\uff0cK\u7c73\u5546\u6237\u901aApp\u975e\u5e38\u91cd\u89c6\u7528\u6237\u7684\u4e2a\u4eba\u4fe1\u606f\u53ca\u9690\u79c1\u4fdd\u62a4\u3002\u60a8\u5728\u4f7f\u7528\u6211\u4eec\u7684\u670d\u52a1\u4e0e/\u6216\u4ea7\u54c1\u65f6\uff0c\u6211\u4eec\u4f1a\u5728\u5fc5\u8981\u7684\u60c5\u51b5\u4e0b\u5408\u6cd5\u6536\u96c6\u548c\u4f7f\u7528\u4e00\u4e9b\u60a8\u7684\u76f8\u5173\u4fe1\u606f\u3002\u6211\u4eec\u5e0c\u671b\u901a\u8fc7\u300aK\u7c73\u5546\u6237\u901aApp\u9690\u79c1\u653f\u7b56\u300b\u5411\u60a8\u8bf4\u660e\u6211\u4eec\u5728\u60a8\u4f7f\u7528\u6211\u4eec\u7684\u670d\u52a1\u4e0e/\u6216\u4ea7\u54c1\u65f6\u5982\u4f55\u6536\u96c6\u3001\u4f7f\u7528\u3001\u4fdd\u5b58\u3001\u5171\u4eab\u548c\u8f6c\u8ba9\u8fd9\u4e9b\u4fe1\u606f\uff0c\u4ee5\u53ca\u6211\u4eec\u4e3a\u60a8\u63d0\u4f9b\u7684\u8bbf\u95ee\u3001\u66f4\u65b0\u548c\u4fdd\u62a4\u8fd9\u4e9b\u4fe1\u606f\u7684\u65b9\u5f0f\u3002")
                    .canceledOnTouchOutside(false)
                    .positiveText("同意")
                    .negativeText("拒绝")
                    .neutralText("查看隐私政策")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            onConfirmProtocol();

                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Bundle bundle = new Bundle();
                            // Opens ProtocolActivity with an empty bundle; when it closes,
                            // onResume runs the consent check again.
                            startActivity(ProtocolActivity.class, bundle);
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            EvToastUtil.showLong(AppSplashActivity.this, "您需要同意《K米商户通App隐私政策》才能继续使用我们的服务哦");
                            dialog.dismiss();
                            // Declining shows a toast and builds the same dialog again, so this
                            // screen does not move on until the user agrees.
                            displayPrivacy();
                        }
                    });
            builder.show();
        }
    }

    /**
     * 用户点击同意隐私协议 连带SDK初始化
     */
    public void restartApp() {

        // When restartApp() returns false, normalProcess continues in this activity; when it
        // returns true, LanveRixApplication.onProtocolAuth receives the Application and this
        // activity does not run normalProcess itself.
        if (!EvActivityManager.getInstance().restartApp()) {
            normalProcess();
        } else {
            LanveRixApplication.onProtocolAuth(getApplication());
        }
    }

    /**
     * 用户点击同意隐私协议
     */
    public void onConfirmProtocol() {
        // Stored before restartApp so that any later onResume sees consent already given.
        AppShareDataManager.getInstance().cacheBoolean(true, "protocol_auth");
        restartApp();
    }

    //更新用户信息
    private void updateUserInfo(String accessToken, final String uid) {

        LoginBusiness.updateUserInfo(this, accessToken, uid, new EvHttpResponseListener() {

            @Override
            public void onSuccessful(Object obj) {
                LoginResponse response = (LoginResponse) obj;
                // Alias and tag are registered again only when no user was cached or the server's
                // title id differs, e.g. cached 2 and server 3 re-tags to "title_id_3".
                if (response.getUser() != null) {
                    Log.i(TAG, "更新用户信息成功 uid:" + response.getUser().getUid());
                    boolean needUpdatePushAlias = false;
                    if (AppShareDataManager.getInstance().mCurrentUser == null) {
                        needUpdatePushAlias = true;
                    } else if (AppShareDataManager.getInstance().mCurrentUser.getTitle_id() != response.getUser().getTitle_id()) {
                        needUpdatePushAlias = true;
                    }

                    if (needUpdatePushAlias) {
                        LanveRixPushMessageUtil.aliyunAddAccountAliasAndTag(response.getUser().getUid() + "", response.getUser().getUid() + "", "title_id_" + response.getUser().getTitle_id());
                    }
                }
                //更新token 和 User
                AppShareDataManager.getInstance().mAccessToken = response.getAccess_token();
                // Token and user are replaced from the response whatever the alias check decided,
                // then persisted so the next launch restores these values.
                AppShareDataManager.getInstance().mCurrentUser = response.getUser();
                //更新本地缓存
                LoginBusiness.saveUserInfoToLocal();
            }

            @Override
            public void onCompleted() {
                // This is the navigation trigger for restored sessions, since the animation
                // listener skips it when isNeedUpdateUserInfo is true; the 50 ms delay routes it
                // through mHandler instead of running it inside the callback.
                mHandler.sendEmptyMessageDelayed(MSG_ENTER_LOGIN, 50);
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                EvLog.e(TAG, "获取用户信息失败:" + msg);
            }
        });
    }

    /**
     * 检查版本升级
     */
    private void checkAppVerion() {

        // Compares the installed version code with the server's current_version and shows the
        // update dialog only when the server's is higher.
        OtherBusiness.versionCheck(new EvHttpResponseListener() {

            @Override
            public void onSuccessful(Object obj) {
                VersionResponse response = (VersionResponse) obj;
                final VersionInfo versionInfo = response.getData();
                int currentVersionCode = EvCommonUtil.getAppVersionCode(AppSplashActivity.this);
                // current_version must parse as an integer; a non-numeric value throws
                // NumberFormatException out of this callback.
                int serverVersionCode = Integer.parseInt(versionInfo.getCurrent_version());
                EvLog.e(TAG, "更新版本号：" + serverVersionCode);
                // Example: installed 40 and server 42 leads to the update path; installed 42 or
                // higher skips the dialog and moves on through MSG_ENTER_LOGIN.
                if (currentVersionCode < serverVersionCode) {
                    //存在新版本的APP，需要更新
                    EvLog.i(TAG, "存在新版本的APP，需要更新");
                    boolean forceUpdate = (versionInfo.getForce_upgrade() != 0); //是否需要强制升级
                    if (forceUpdate) {

                        EvLog.i(TAG, "强制升级到此版本");
                    } else {
                        EvLog.i(TAG, "非强制升级版本更新");
                        //检查是否此版本已经跳过
                        String lastIgnoreVersion = AppShareDataManager.getInstance().getCacheString("last_ignored_version_of_application");
                        // A skipped non-forced version hides the dialog when the stored code is at
                        // least the server's, e.g. stored "42" and server 42; an unparsable stored
                        // value is swallowed and the dialog is shown.
                        if (lastIgnoreVersion != null) {
                            try {
                                int ignoredVersionCode = Integer.parseInt(lastIgnoreVersion);
                                if (ignoredVersionCode >= serverVersionCode) {
                                    return;
                                }
                            } catch (Exception e) {
                                //版本读取异常
                            }
                        }
                    }
                    showAppUpdateDialog(forceUpdate, versionInfo.getVersion_desc(), versionInfo.getCurrent_version());
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_ENTER_LOGIN, 50);
                }

            }


            @Override
            public void onFailure(String msg, int errorCode) {
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * 下载简报列表
     */
    private void loadReportList() {

        // Both filter arguments are empty strings; the response is only logged, and this activity
        // keeps none of its data.
        OtherBusiness.updateReportList("", "", new EvHttpResponseListener() {
            @Override
            public void onSuccessful(Object obj) {
                ReportListResponse response = (ReportListResponse) obj;
                EvLog.w("报表列表加载成功:" + response.getData().size());
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(String msg, int errorCode) {

            }
        });
    }

    /**
     * 展示应用升级的弹出
     *
     * @param forceUpdate    是否强制升级
     * @param desc           版本描述
     * @param currentVersion 新版本号
     */
    private void showAppUpdateDialog(boolean forceUpdate, String desc, final String currentVersion) {
        EvLog.i(TAG, "showAppUpdateDialog:" + currentVersion);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content(desc)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.go_to_update);
        // Only non-forced updates get a dismiss button, and their version is cached as skipped
        // when the dialog is built, so checkAppVerion does not offer that version again.
        if (!forceUpdate) {
            builder.negativeText(R.string.next_time);
            //缓存此版本，跳过此版本更新
            AppShareDataManager.getInstance().cacheString(currentVersion, "last_ignored_version_of_application");
        }

        // One callback handles every button; a forced dialog has no negative button, ignores
        // outside touches, and its positive branch does not dismiss it.
        builder.onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (which == DialogAction.POSITIVE) {
                    dialog.setProgress(50);
                    EvLog.i(TAG, "同意下载");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    try {
                        intent.setClassName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.LinkProxyActivity");
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (which == DialogAction.NEGATIVE) {
                    EvLog.i(TAG, "下次再说");
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        MaterialDialog dialog = builder.show();
        // Dark-mode styling needs the shown dialog instance, so it is applied after show().
        LanveRixDarkModeUtil.configMaterialDialog(dialog, this);
    }


    /**
     * 进入主APP
     */
    private void enterMainApp() {

        if (LoginBusiness.isUserLogined()) {
            //用户已经登录，则进入广告页面
            enterAdsPage();
        } else {
            //用户未登录，则进入登录流程
            enterLoginProcess();
        }


    }


    /**
     * 进入广告页面
     */
    private void enterAdsPage() {
        String lastDate = AppShareDataManager.getInstance().getCacheString("last_guide_date");
        // With no stored date, the guide request always runs.
        if (lastDate != null) {

            String currentDate = EvDateTimeUtil.date2Str(new Date(), EvDateTimeUtil.FORMAT_YMD);
            // The formatted dates are compared as strings with compareTo; when today's string is
            // not greater than the stored one, the guide request is skipped.
            if (currentDate.compareTo(lastDate) <= 0) {                       //日期更早的时候不显示
                enterMainVC();
                return;
            }
        }

        OtherBusiness.getGuidePages(new EvHttpResponseListener<GuideListResponse>() {
            @Override
            public void onSuccessful(GuideListResponse response) {

                //存在广告的情况下，进入广告界面，否则进入主页面
                List<GuideItem> guides = new ArrayList<>();
                // getData() is iterated directly, so the response must carry a non-null list.
                for (GuideItem item : response.getData()) {
                    //仅过滤"在app显示" && "显示位置: 启动页" 的导航（引导）图
                    if (item.isShowInApp() && item.getPosition() == 5) {
                        guides.add(item);
                    }
                }

                if (guides.size() > 0) {                                  //存在广告
                    Bundle bundle = new Bundle();
                    // Only the first matching item is serialised to JSON under "list" for
                    // DynamicGuideActivity, and finish() keeps Back from returning to the splash.
                    bundle.putString("list", EvGsonUtil.toJson(guides.subList(0, 1)));         //只显示一个
                    startActivity(DynamicGuideActivity.class, bundle);
                    finish();
                } else {
                    enterMainVC();
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                // A failed guide request still opens the main screen.
                enterMainVC();
            }
        });
    }

    /**
     * 进入主页面
     */
    private void enterMainVC() {

        EvLog.i("用户登录成功:" + AppShareDataManager.getInstance().mCurrentUser.getUid());
        // The token itself is never logged; only "***" or an empty string shows whether one
        // exists.
        EvLog.i("AccessToken" + (EvStringUtil.isEmpty(AppShareDataManager.getInstance().mAccessToken) ? "" : "***"));

        // A null bundle starts the tab screen without extras; finish() removes the splash from the
        // back stack.
        startActivity(EvTabBarActivity.class, null);
        finish();
    }

    /**
     * 执行登录流程
     */
    private void enterLoginProcess() {

        // The login helper is created once and reused if this path runs again.
        if (loginUtil == null) {
            loginUtil = LanveRixLoginUtil.getUtil(this);
        }
        loginUtil.decideLogin();

    }


    /**
     * 启动淡入淡出动画
     */
    private void startBgAlphaAnimation() {
        // Fades the root from 30% to full opacity over 500 ms.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
        alphaAnimation.setDuration(500);
        vSplashRoot.startAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {

                // Restored sessions skip this and wait for updateUserInfo's onCompleted, so the
                // two paths do not both navigate.
                if (!isNeedUpdateUserInfo) {
                    mHandler.sendEmptyMessageDelayed(MSG_ENTER_LOGIN, 50);
                }
            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }
        });
    }


    /**
     * 是否是第一次启动应用
     */
    private boolean isFirstLaunch() {
        String versionNumber = EvCommonUtil.getAppVersionName(this) + "." + EvCommonUtil.getAppVersionCode(this);
        String versionNumberSaved = AppShareDataManager.getInstance().getCacheString("last_run_version_of_application");
        EvLog.e(TAG, "当前应用版本号为:" + versionNumber);
        EvLog.e(TAG, "最后一次运行的应用版本号为:" + versionNumberSaved);
        // No saved value means no earlier run was recorded: the current string is stored and a
        // first launch is reported.
        if (EvStringUtil.isEmpty(versionNumberSaved)) {
            //第一次启动
            AppShareDataManager.getInstance().cacheString(versionNumber, "last_run_version_of_application");
            return true;
        } else {
            // A case-insensitive mismatch means the version changed; the new string replaces the
            // stored one, so the next call returns false.
            if (!versionNumberSaved.equalsIgnoreCase(versionNumber)) {
                //版本更新了
                AppShareDataManager.getInstance().cacheString(versionNumber, "last_run_version_of_application");
                return true;
            }
            return false;
        }
    }
}
