package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.PushIntents;
import com.cynonex.kmanager.activity.AppSplashActivity;
import com.cynonex.kmanager.activity.DayOrderDetailActivity;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.PopupPushActivity;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.example.zhouwei.library.CustomPopWindow;
import com.lanverix.commonlib.util.EvDateTimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;

/** A push delivered to the app becomes a banner popup on the main page, or opens its page when tapped. */
public class PushTest extends AppTestBase {

    static Intent push(String action, String ext) {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(action).setPackage(app.getPackageName()).putExtra(PushIntents.EXTRA_TITLE, "活动")
                .putExtra(PushIntents.EXTRA_SUMMARY, "新活动上线").putExtra(PushIntents.EXTRA_EXT, ext);
    }

    static void deliver(Intent push) {
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String cached(String key) {
        return AppShareDataManager.getInstance().getCacheString(key);
    }

    @Test
    public void pushBecomesBannerPopupAndTappedNotificationsOpenTheirPage() {
        loginWithFirstStore("13800000001");
        EvTabBarActivity.isForeground = false;
        AppShareDataManager.getInstance().cacheBoolean(true, "protocol_auth");
        AppShareDataManager.getInstance().cacheString(EvDateTimeUtil.date2Str(new Date(), EvDateTimeUtil.FORMAT_YMD), "last_guide_date");
        String bannerUrl = server.url() + "/manager_static/article.html#/activity?id=501";

        // a banner push arrives: kept, then shown by the main page; its tap opens the page
        deliver(push(PushIntents.ACTION_RECEIVE, "{\"type\":\"banner\",\"image\":\"" + server.url()
                + "/img/banner.png\",\"url\":\"" + bannerUrl + "\"}"));
        assertEquals(bannerUrl, cached("msg_url"));
        ActivityController<EvTabBarActivity> mainCtl = Robolectric.buildActivity(EvTabBarActivity.class).setup();
        EvTabBarActivity main = mainCtl.get();
        waitMs(2100);
        CustomPopWindow popup = ReflectionHelpers.getField(main, "ppwActivity");
        assertTrue(popup.getPopupWindow().isShowing());
        popup.getPopupWindow().getContentView().findViewById(R.id.iv_activity).performClick();
        assertEquals(bannerUrl, MessageCentreTest.started(main, EvTbsWebActivity.class).getStringExtra("url"));

        // a notification tapped while the main page is in front: handed to it, the day-order page opened
        Application app = RuntimeEnvironment.getApplication();
        deliver(push(PushIntents.ACTION_NOTIFICATION_OPENED, "{\"type\":\"1\",\"url\":\"" + server.url() + "/day?date=2024-05-20\"}"));
        Intent toMain = MessageCentreTest.started(main, EvTabBarActivity.class);
        mainCtl.newIntent(toMain);
        waitMs(1600);
        assertTrue(MessageCentreTest.started(main, DayOrderDetailActivity.class).getStringExtra("url").endsWith("date=2024-05-20"));

        // ... and while it is not: kept, the splash opened; after it the main page opens the web page
        mainCtl.pause().stop();
        deliver(push(PushIntents.ACTION_NOTIFICATION_OPENED, "{\"type\":\"4\",\"url\":\"" + bannerUrl + "\"}"));
        // today's launch ad was already seen, so the splash goes straight on to the main page
        AppShareDataManager.getInstance().cacheString(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), "last_guide_date");
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class,
                MessageCentreTest.started(main, AppSplashActivity.class)).setup().get();
        TestSupport.runClockUntil(splash::isFinishing, 10000);
        EvTabBarActivity main2 = Robolectric.buildActivity(EvTabBarActivity.class,
                MessageCentreTest.started(splash, EvTabBarActivity.class)).setup().get();
        waitMs(1100);
        assertEquals(bannerUrl, MessageCentreTest.started(main2, EvTbsWebActivity.class).getStringExtra("url"));
        assertEquals("", cached("push_url"));

        // the vendor channel: the banner is kept and the splash opened
        PopupPushActivity vendor = Robolectric.buildActivity(PopupPushActivity.class, push(Intent.ACTION_VIEW,
                "{\"type\":\"banner\",\"image\":\"" + server.url() + "/img/b2.png\",\"url\":\"" + bannerUrl + "#2\"}")
                .setClass(app, PopupPushActivity.class)).setup().get();
        assertEquals(bannerUrl + "#2", cached("msg_url"));
        assertTrue(vendor.isFinishing());
        MessageCentreTest.started(vendor, AppSplashActivity.class);
    }
}
