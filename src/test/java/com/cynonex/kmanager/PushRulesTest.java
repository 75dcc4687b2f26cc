/*
 * Delivers push intents through the PushTest helpers and checks which are cached under the msg_
 * and push_ keys, which start a page, and which do nothing. While logged out nothing is kept or
 * opened; once logged in, malformed taps open nothing. A type "1" tap opens the day-order page
 * even with an empty url, while another type with an empty url stays cached and opens no web page.
 * The main page is built and resumed in between, and the test checks which cached values it
 * clears.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alibaba.sdk.android.push.PushIntents;
import com.cynonex.kmanager.activity.DayOrderDetailActivity;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.lanverix.commonlib.util.EvDateTimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

/** Which push payloads are kept or opened, and when nothing happens. */
public class PushRulesTest extends AppTestBase {

    /**
     * A missing key and an empty cached value count the same.
     */
    private static boolean empty(String key) {
        String v = PushTest.cached(key);
        return v == null || v.isEmpty();
    }

    @Test
    public void payloadsThatAreIgnoredAndTypeOneWithoutUrl() {
        Application app = RuntimeEnvironment.getApplication();
        AppShareDataManager data = AppShareDataManager.getInstance();
        // With the user and token cleared in memory, the app counts as logged out; isForeground is
        // static and is set false here, so delivery sees no main page in front.
        data.mCurrentUser = null;
        data.mAccessToken = null;
        EvTabBarActivity.isForeground = false;
        String banner = "{\"type\":\"banner\",\"image\":\"http://127.0.0.1/i.png\",\"url\":\"http://127.0.0.1/a\"}";

        // logged out: neither a banner nor a tapped notification does anything
        PushTest.deliver(PushTest.push(PushIntents.ACTION_RECEIVE, banner));
        PushTest.deliver(PushTest.push(PushIntents.ACTION_NOTIFICATION_OPENED, "{\"type\":\"4\",\"url\":\"http://127.0.0.1/a\"}"));
        // Neither the banner fields nor the tapped url were cached, and no page was started.
        assertTrue(empty("msg_url") && empty("push_url"));
        assertNull(shadowOf(app).getNextStartedActivity());

        loginWithFirstStore("13800000001");
        // Today's date, in the FORMAT_YMD format, is cached under "last_guide_date" before the
        // main page is built later in this test.
        AppShareDataManager.getInstance().cacheString(EvDateTimeUtil.date2Str(new Date(), EvDateTimeUtil.FORMAT_YMD), "last_guide_date");
        // a banner without image is not kept; a tap without url or type, or not JSON, opens nothing
        PushTest.deliver(PushTest.push(PushIntents.ACTION_RECEIVE, "{\"type\":\"banner\",\"url\":\"http://127.0.0.1/a\"}"));
        PushTest.deliver(PushTest.push(PushIntents.ACTION_NOTIFICATION_OPENED, "{\"type\":\"4\"}"));
        PushTest.deliver(PushTest.push(PushIntents.ACTION_NOTIFICATION_OPENED, "{\"url\":\"http://127.0.0.1/a\"}"));
        PushTest.deliver(PushTest.push(PushIntents.ACTION_NOTIFICATION_OPENED, "not json"));
        assertTrue(empty("msg_url") && empty("push_type"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // a kept message that is not a banner shows no popup and is dropped
        AppShareDataManager.getInstance().cacheString("notice", "msg_type");
        AppShareDataManager.getInstance().cacheString("http://127.0.0.1/i.png", "msg_image");
        AppShareDataManager.getInstance().cacheString("http://127.0.0.1/a", "msg_url");
        // type 1 opens the day-order page even with an empty url
        PushTest.deliver(PushTest.push(PushIntents.ACTION_NOTIFICATION_OPENED, "{\"type\":\"1\",\"url\":\"\"}"));
        assertEquals("1", PushTest.cached("push_type"));
        org.robolectric.android.controller.ActivityController<EvTabBarActivity> ctl = Robolectric.buildActivity(EvTabBarActivity.class).setup();
        EvTabBarActivity main = ctl.get();
        // Waits 2.1 seconds before checking what the main page did with the cached values.
        PushTest.waitMs(2100);
        assertNull(ReflectionHelpers.getField(main, "ppwActivity"));
        assertTrue(empty("msg_url") && empty("push_type"));
        // The day-order page gets the empty url exactly as it was given.
        assertEquals("", MessageCentreTest.started(main, DayOrderDetailActivity.class).getStringExtra("url"));

        // another type with an empty url opens nothing and stays kept
        ctl.pause();
        PushTest.deliver(PushTest.push(PushIntents.ACTION_NOTIFICATION_OPENED, "{\"type\":\"4\",\"url\":\"\"}"));
        ctl.resume();
        PushTest.waitMs(1100);
        assertEquals("4", PushTest.cached("push_type"));
        // Drains every started intent; none may be a web page, and an intent without a component
        // passes.
        for (android.content.Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().endsWith("WebActivity"));
        }
    }
}
