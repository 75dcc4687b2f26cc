/*
 * Drives the main tab activity after a log-in and checks its four tabs: titles, the web page each
 * loads, messages sent into pages, badges and the shake path. PageSupport helpers reach into
 * fragments, fields and web views, and TestSupport.pumpUntil waits for network results that arrive
 * asynchronously. Each test logs in first because the pages read the current user and store from
 * AppShareDataManager.
 */
package com.cynonex.kmanager;

import static com.cynonex.kmanager.PageSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.api.UnReadMessageResponse;
import com.cynonex.kmanager.base.EvTbsWebFragment;
import com.cynonex.kmanager.business.MessageBusiness;
import com.cynonex.kmanager.fragment.DayOrderFragment;
import com.cynonex.kmanager.fragment.DiscoverFragment;
import com.cynonex.kmanager.fragment.RealRoomStatuFragment;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.lanverix.commonlib.http.EvHttpResponseListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The main tab page with the business page, room status, Discover and Me. */
public class MainTabsTest extends AppTestBase {

    /**
     * The badge is looked up inside the tab_bar child at the given index, so index 2 is Discover's
     * tab and 0 the first tab.
     */
    private static TextView tabBadge(EvTabBarActivity main, int index) {
        return ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(index).findViewById(R.id.tab_badge);
    }

    /**
     * Asks the server for the unread count. The -1 start value marks "no answer yet", so pumping
     * stops once a success stores zero or more. A failure leaves -1 in place.
     */
    private static int unreadMessages() {
        AtomicInteger count = new AtomicInteger(-1);
        MessageBusiness.getUnReadMessageCount(new EvHttpResponseListener<UnReadMessageResponse>() {
            public void onCompleted() { }
            public void onSuccessful(UnReadMessageResponse r) { count.set(r.getData().getUnread()); }
            public void onFailure(String msg, int code) { }
        });
        TestSupport.pumpUntil(() -> count.get() >= 0, 10000);
        return count.get();
    }

    @Test
    public void mainPageShowsFourTabsWithTheirPagesAndBadges() {
        loginAs("13800000001");
        EvTabBarActivity main = Robolectric.buildActivity(EvTabBarActivity.class).setup().get();
        ViewGroup bar = main.findViewById(R.id.tab_bar);
        List<String> titles = new ArrayList<>();
        // Titles are collected in child order, so the comparison checks their order as well as
        // their texts.
        for (int i = 0; i < bar.getChildCount(); i++) {
            titles.add(((TextView) bar.getChildAt(i).findViewById(R.id.tab_title)).getText().toString());
        }
        assertEquals(List.of("首页", "实时房态", "发现", "我的"), titles);

        // the business page: getDayBusinessUrl() with v and userType, on the stand-in server
        DayOrderFragment home = fragment(main, DayOrderFragment.class);
        String url = web(home).getLastLoadedUrl();
        assertEquals(EvNetworkConfig.getDayBusinessUrl(), url);
        // The URL must start at the test server and end with the cached start_random as v and
        // userType=1 before the route, e.g.
        // "…/manager_static/index.html?v=<start_random>&userType=1#/index".
        assertTrue(url, url.startsWith(server.url()) && url.endsWith("/manager_static/index.html?v="
                + AppShareDataManager.getInstance().getCacheString("start_random") + "&userType=1#/index"));

        // the message button's dot follows push/message_count; Discover's badge counts the two recent unread articles
        int unread = unreadMessages();
        View dot = (View) field(main, "vBadge");
        // Both the dot and the Discover badge update asynchronously, so the test waits until the
        // dot is visible exactly when unread > 0 and the badge is shown.
        TestSupport.pumpUntil(() -> (dot.getVisibility() == View.VISIBLE) == (unread > 0) && tabBadge(main, 2).isShown(), 10000);
        assertEquals("2", tabBadge(main, 2).getText().toString());
        assertFalse(tabBadge(main, 0).isShown());

        // room status: the store S1001 (not old Jingtong) gets the query button; showing the tab refreshes the page
        bar.getChildAt(1).performClick();
        RealRoomStatuFragment rooms = fragment(main, RealRoomStatuFragment.class);
        // Store S1001 gets system=0 in the room page route.
        assertTrue(web(rooms).getLastLoadedUrl().endsWith("userType=1#/transfer?system=0"));
        assertTrue(sentToPage(rooms).contains("refreshRoomStatus="));
        // The query button exists only for this store and sends showRoomNav; the prompt button
        // must be absent.
        clickText(main.getWindow().getDecorView(), "查询");
        assertTrue(sentToPage(rooms).contains("showRoomNav="));
        assertNull(findText(main.getWindow().getDecorView(), "房态说明"));

        // Discover: the article list and the service market, switched from the title
        bar.getChildAt(2).performClick();
        DiscoverFragment discover = fragment(main, DiscoverFragment.class);
        assertNotNull(discover);
        List<String> pages = new ArrayList<>();
        // arrFragment is read by reflection and cast unchecked to a list of web fragments.
        for (EvTbsWebFragment page : (List<EvTbsWebFragment>) field(discover, "arrFragment")) {
            pages.add(web(page).getLastLoadedUrl());
        }
        assertEquals(EvNetworkConfig.getArticleListUrl(), pages.get(0));
        clickText(main.getWindow().getDecorView(), "服务市场");
        EvTbsWebFragment market = (EvTbsWebFragment) field(discover, "serviceFragment");
        assertEquals(EvNetworkConfig.getServiceMarketUrl(), web(market).getLastLoadedUrl());
        assertTrue(sentToPage(market).contains("showMarket="));
        // Discover's view made again (as when its tab page is rebuilt) shows its pages again
        discover.getParentFragmentManager().beginTransaction().detach(discover).commitNow();
        discover.getParentFragmentManager().beginTransaction().attach(discover).commitNow();
        assertEquals(2, ((ViewGroup) discover.getView().findViewById(R.id.discover_viewpager)).getChildCount());

        // Me: the navigation bar is hidden
        bar.getChildAt(3).performClick();
        // isShown is false if the header or any parent is not visible.
        assertFalse(main.findViewById(R.id.nav_header).isShown());
    }

    @Test
    public void oldJingtongStoreGetsItsRoomPageWithPromptAndRefreshButtons() {
        loginAs("13800000001");
        // Caching S1002 before the activity is built makes it the current store.
        AppShareDataManager.getInstance().cacheString("S1002", "last_company_id");
        EvTabBarActivity main = Robolectric.buildActivity(EvTabBarActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        RealRoomStatuFragment rooms = fragment(main, RealRoomStatuFragment.class);
        // Store S1002 gets system=1 instead of 0.
        assertTrue(web(rooms).getLastLoadedUrl().endsWith("#/transfer?system=1"));
        View screen = main.getWindow().getDecorView();
        assertNull(findText(screen, "查询"));
        clickText(screen, "房态说明");
        assertTrue(sentToPage(rooms).contains("showRoomPrompt="));
        // The reload count is read before the tap, so the assertion checks exactly one reload.
        int reloads = web(rooms).getReloadInvocations();
        clickText(screen, "刷新");
        assertEquals(reloads + 1, web(rooms).getReloadInvocations());
    }

    @Test
    public void shakeOnTheHomeTabReachesThePageAndClosingRightAfterIsSafe() throws Exception {
        loginAs("13800000001");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added to the shadow sensor manager so the app's shake listener has
        // a sensor to register on.
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<EvTabBarActivity> controller = Robolectric.buildActivity(EvTabBarActivity.class).setup();
        DayOrderFragment home = fragment(controller.get(), DayOrderFragment.class);
        // Readings of 0 and then 60 on every axis make a large jump between two events. Each event
        // is followed by 100 ms of main-looper time and 100 ms of real time, so a check on either
        // clock sees the gap.
        for (float value : new float[]{0f, 60f}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{value, value, value}).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // The message holds everything sent to the page, so a failure shows what arrived instead.
        assertTrue(sentToPage(home).toString(), sentToPage(home).contains("onShakingTriggered="));

        // the page closes before detection resumes two seconds after the shake
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
