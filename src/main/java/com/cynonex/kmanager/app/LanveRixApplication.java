/*
 * Sets up process-wide state at launch: the static application reference, the shared context, the
 * database, the release server type, a fresh random value for each launch, the restored login user
 * and the saved skin. A lifecycle callback counts the started activities and turns changes in that
 * count into AppEvents posted on the default EventBus. SDKs that need privacy consent are started
 * by onProtocolAuth, which runs here only when "protocol_auth" is already cached.
 */
package com.cynonex.kmanager.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.db.EvDBManager;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.geetest.onelogin.OneLoginHelper;
import com.lanverix.commonlib.EvAppContext;

import java.util.UUID;

import de.greenrobot.event.EventBus;
import skin.support.SkinCompatManager;

/**
 * 应用入口：初始化全局上下文、数据库、服务器类型，恢复登录用户，
 * 并在应用进入后台(1000)/回到前台(1001)时发出事件
 */
public class LanveRixApplication extends Application {

    public static Application mApplication;

    /**
     * Counts the activities that have been started and not yet stopped, so a value of 0 means no
     * activity is visible.
     */
    private int mStartedActivities = 0;
    /**
     * This flag becomes true only after a stop brings the count to 0, so the very first activity
     * start at launch posts no foreground event.
     */
    private boolean mInBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        EvAppContext.setAppContext(this);
        EvDBManager.getInstance().init(this);
        EvNetworkConfig.configServerType(EvNetworkConfig.EvServerTypeRelease);
        // 每次启动一个新的随机数，页面 URL 以它作为 v 参数
        AppShareDataManager.getInstance().cacheString(UUID.randomUUID().toString().replace("-", ""), "start_random");
        LoginBusiness.recoverLoginedUser();
        // 换肤：恢复上次选择的皮肤
        SkinCompatManager.withoutActivity(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment tests the old count. Going from 0 to 1 after a background
                // event posts a foreground event. When A opens B, B starts before A stops, so the
                // count goes 1, 2, 1 and no event is posted.
                if (mStartedActivities++ == 0 && mInBackground) {
                    mInBackground = false;
                    postEvent(AppEvent.EVENT_APP_ENTER_FOREGROUND);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement tests the new count, so only the stop that takes the count
                // from 1 to 0 posts a background event.
                if (--mStartedActivities == 0) {
                    mInBackground = true;
                    postEvent(AppEvent.EVENT_APP_ENTER_BACKGROUND);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // 已同意过隐私协议，直接初始化需要同意后才能初始化的 SDK
        if (AppShareDataManager.getInstance().getCacheBoolean("protocol_auth")) {
            onProtocolAuth(this);
        }
    }

    /**
     * Wraps the event type in a new AppEvent and posts it to the default EventBus, where
     * subscribers pick it up by eventType.
     */
    private static void postEvent(int eventType) {
        AppEvent event = new AppEvent();
        event.eventType = eventType;
        EventBus.getDefault().post(event);
    }

    /**
     * 用户同意隐私协议后初始化的 SDK
     */
    public static void onProtocolAuth(Application application) {
        EvAnalysisUtil.initializeForAnalysis(application, false);
        // The one-tap SDK is given whatever app id is cached under "oneLoginAppId" at the moment
        // of this call.
        OneLoginHelper.with().init(application, AppShareDataManager.getInstance().getCacheString("oneLoginAppId"));
    }
}
