/*
 * Checks the launch flow: a logged-in launch with the protocol flag set goes from
 * AppSplashActivity to DynamicGuideActivity once a day, and from there to EvTabBarActivity. launch
 * builds the splash page, advances the clock until it finishes and returns the intent it started.
 * showAdPage asserts that this intent targets the ad page, builds that page and waits for the skip
 * button's countdown. The tests read the server's guide:21 counter to see whether a visit was
 * recorded, and clear last_guide_date to show the ad again on the same day.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.cynonex.kmanager.activity.AppSplashActivity;
import com.cynonex.kmanager.activity.DynamicGuideActivity;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.util.AppShareDataManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Once a day a logged-in launch shows the launch ad; skip or time-out opens the main page, a tap opens its page. */
public class LaunchAdTest extends AppTestBase {

    /**
     * Runs before each test: it sets the protocol_auth flag, logs in and relaunches, so every
     * test's launch starts from the same state.
     */
    @Before
    public void loggedInLaunch() {
        AppShareDataManager.getInstance().cacheBoolean(true, "protocol_auth");
        loginAs("13800000001");
        relaunchApp();
    }

    private Intent launch() {
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        // runClockUntil advances the clock, so delayed work on the splash page runs before the
        // page finishes.
        TestSupport.runClockUntil(splash::isFinishing, 10000);
        return shadowOf(splash).getNextStartedActivity();
    }

    private DynamicGuideActivity showAd() {
        return showAdPage().get();
    }

    private ActivityController<DynamicGuideActivity> showAdPage() {
        Intent ad = launch();
        assertEquals(DynamicGuideActivity.class.getName(), ad.getComponent().getClassName());
        ActivityController<DynamicGuideActivity> page = Robolectric.buildActivity(DynamicGuideActivity.class, ad).setup();
        DynamicGuideActivity guide = page.get();
        // The skip button reads 跳过 followed by a digit from 1 to 5 and s; a match shows the
        // countdown has started.
        TestSupport.pumpUntil(() -> ((Button) guide.findViewById(R.id.btn_skip)).getText().toString().matches("跳过 [1-5]s"), 5000);
        return page;
    }

    /**
     * Takes one intent from the page's started-activity queue on each call and returns its class
     * name.
     */
    private static String next(DynamicGuideActivity guide) {
        return shadowOf(guide).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tapOnTheAdRecordsTheVisitAndOpensItsPageOncePerDay() {
        int visits = server.counter("guide:21");
        DynamicGuideActivity guide = showAd();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        // Tapping the first pager child, the ad image, records the visit and opens the ad's page.
        pager.getChildAt(0).performClick();
        TestSupport.runClockUntil(guide::isFinishing, 10000);   // the guide posts its page change 10 ms ahead
        Intent page = shadowOf(guide).getNextStartedActivity();    // the most recent: the page over the main page
        assertEquals(EvTbsWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/manager_static/article.html?sht_hn=1#/serviceCenter"));
        assertTrue(page.getStringExtra("ext").contains("\"isHideNavBar\":true"));
        // The next call returns the earlier start, the main page under the ad's page.
        assertEquals(EvTabBarActivity.class.getName(), next(guide));
        // The visit count is awaited, since it is not yet recorded when the page finishes.
        TestSupport.pumpUntil(() -> server.counter("guide:21") == visits + 1, 10000);

        // the same day the next launch goes straight to the main page
        assertEquals(EvTabBarActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void skipOrTimeOutOpensTheMainPage() {
        int visits = server.counter("guide:21");
        DynamicGuideActivity skipped = showAd();
        skipped.findViewById(R.id.btn_skip).performClick();
        assertTrue(skipped.isFinishing());
        assertEquals(EvTabBarActivity.class.getName(), next(skipped));

        // Clearing last_guide_date lets the ad show again on the same day.
        AppShareDataManager.getInstance().cacheString("", "last_guide_date");
        DynamicGuideActivity waited = showAd();
        TestSupport.runClockUntil(waited::isFinishing, 10000);
        assertEquals(EvTabBarActivity.class.getName(), next(waited));
        // Neither skip nor time-out records a visit.
        assertEquals(visits, server.counter("guide:21"));
    }

    @Test
    public void anAdLeftWithBackOpensNothingAfterwards() throws Exception {
        ActivityController<DynamicGuideActivity> left = showAdPage();
        left.get().onBackPressed();
        // After back, the page goes through the full teardown, as it would when it is left.
        left.pause().stop().destroy();

        Thread.sleep(7000);   // longer than its countdown
        // A further simulated second of idling lets any countdown callback still posted run before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
