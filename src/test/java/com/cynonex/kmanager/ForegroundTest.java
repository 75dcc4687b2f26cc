/*
 * Checks how EvTabBarActivity behaves when it returns from the background and when back is
 * pressed, driving its lifecycle through an ActivityController. After each return the tests
 * compare the AppShareDataManager singleton's user and current store, and the page's private
 * arrCompany field read by reflection, with their earlier objects. One test shrinks the cached
 * store list and expects a renewal to restore it, rebuild arrCompany and refresh the room page,
 * and a second unchanged return to leave arrCompany as it was. Another makes a store unknown to
 * the server current and expects S1001 to be chosen, and the last checks the two-press exit.
 */
package com.cynonex.kmanager;

import static com.cynonex.kmanager.PageSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.bean.Store;
import com.cynonex.kmanager.bean.User;
import com.cynonex.kmanager.fragment.RealRoomStatuFragment;
import com.cynonex.kmanager.util.AppShareDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Back in the foreground the main page renews the user and refreshes; back twice closes the app. */
public class ForegroundTest extends AppTestBase {

    /**
     * Stops the page, then brings it back through restart and resume; idling the main looper then
     * runs whatever those callbacks posted.
     */
    private static void toBackgroundAndBack(ActivityController<EvTabBarActivity> controller) {
        controller.pause().stop();
        controller.restart().resume();   // restart() starts it again
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void returningRenewsTheUserReselectsTheStoreAndRefreshes() {
        loginAs("13800000001");
        ActivityController<EvTabBarActivity> controller = Robolectric.buildActivity(EvTabBarActivity.class).setup();
        EvTabBarActivity main = controller.get();
        ViewGroup bar = main.findViewById(R.id.tab_bar);
        // Tab 1 shows the room page, whose messages are counted later; the test waits for the tab
        // 2 badge to show before it changes anything.
        bar.getChildAt(1).performClick();
        RealRoomStatuFragment rooms = fragment(main, RealRoomStatuFragment.class);
        TextView badge = bar.getChildAt(2).findViewById(R.id.tab_badge);
        TestSupport.pumpUntil(badge::isShown, 10000);

        // the store list on the phone lost a store since the last renewal; the article badge is hidden meanwhile
        User stale = AppShareDataManager.getInstance().mCurrentUser;
        // Drops the second store only from the cached user, so the renewal has something to
        // restore; the server still lists two.
        stale.getStores().remove(1);
        // arrCompany is compared by identity: a different object afterwards means the page rebuilt
        // its store list.
        Object storesBefore = field(main, "arrCompany");
        badge.setVisibility(android.view.View.GONE);
        // Counts the refreshRoomStatus= messages already sent to the room page, so after the
        // return only a larger count is needed.
        int refreshes = java.util.Collections.frequency(sentToPage(rooms), "refreshRoomStatus=");

        toBackgroundAndBack(controller);
        // The renewal replaces the user object, so a change of identity from stale shows that it
        // has landed.
        TestSupport.pumpUntil(() -> AppShareDataManager.getInstance().mCurrentUser != stale, 10000);
        assertEquals(2, AppShareDataManager.getInstance().mCurrentUser.getStores().size());
        TestSupport.pumpUntil(() -> field(main, "arrCompany") != storesBefore, 5000);
        assertEquals(2, ((List<?>) field(main, "arrCompany")).size());
        assertTrue(java.util.Collections.frequency(sentToPage(rooms), "refreshRoomStatus=") > refreshes);
        TestSupport.pumpUntil(badge::isShown, 10000);

        // nothing changed on the server: the store is not chosen again
        Object storesNow = field(main, "arrCompany");
        User current = AppShareDataManager.getInstance().mCurrentUser;
        toBackgroundAndBack(controller);
        TestSupport.pumpUntil(() -> AppShareDataManager.getInstance().mCurrentUser != current, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        // The same object means the page did not rebuild its store list when the renewed data
        // matched.
        assertSame(storesNow, field(main, "arrCompany"));
    }

    @Test
    public void returningWithoutTheCurrentStoreOnTheServerChoosesOneOfTheRenewedStores() {
        loginAs("13800000001");
        ActivityController<EvTabBarActivity> controller = Robolectric.buildActivity(EvTabBarActivity.class).setup();
        AppShareDataManager data = AppShareDataManager.getInstance();

        // the chosen store is no longer among the user's stores on the server
        Store closed = com.lanverix.commonlib.util.EvGsonUtil.toType("{\"sec_id\":\"S9999\",\"name\":\"已关店\",\"ext\":\"{}\"}", Store.class);
        data.mCurrentUser.getStores().add(closed);
        data.mCurrentStore = closed;
        User stale = data.mCurrentUser;
        toBackgroundAndBack(controller);
        TestSupport.pumpUntil(() -> data.mCurrentUser != stale, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen store must be one of the renewed user's stores; the next line expects it to
        // be S1001.
        assertTrue(data.mCurrentUser.getStores().contains(data.mCurrentStore));
        assertEquals("S1001", data.mCurrentStore.getSec_id());
    }

    @Test
    public void backTwiceWithinASecondClosesTheApp() throws Exception {
        loginAs("13800000001");
        EvTabBarActivity main = Robolectric.buildActivity(EvTabBarActivity.class).setup().get();
        main.onBackPressed();
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        java.lang.reflect.Field last = EvTabBarActivity.class.getDeclaredField("lastPressTime");
        last.setAccessible(true);
        // Moves the last press 1500 ms back, past the one-second window, so the next press counts
        // as a first press again and only shows the toast.
        last.setLong(main, System.currentTimeMillis() - 1500);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // This press comes within a second of the one before, so the page finishes and the process
        // is killed.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
