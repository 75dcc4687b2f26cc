package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.activity.MessageHomeActivity;
import com.cynonex.kmanager.activity.OtherMessageActivity;
import com.cynonex.kmanager.activity.ReportMessageActivity;
import com.cynonex.kmanager.bean.MessageHomeData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import q.rorbin.badgeview.QBadgeView;

/** The message button of the main page opens the message centre with its categories. */
public class MessageCentreTest extends AppTestBase {

    /** The next started activity of that class (others started before it are skipped), waiting up to 10 s. */
    static Intent started(Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        TestSupport.pumpUntil(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    /** The handler the code registered on the pull frame. */
    static PtrHandler2 ptrHandler(PtrFrameLayout frame) {
        return ReflectionHelpers.getField(frame, "mPtrHandler");
    }

    /** Plays "pull down to refresh" on the frame (the code starts its reload 100 ms later). */
    static void pullDown(PtrFrameLayout frame) {
        ptrHandler(frame).onRefreshBegin(frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void messageButtonOpensTheCentreWithReportCellsAndOtherCategories() {
        loginWithFirstStore("13800000001");
        EvTabBarActivity main = Robolectric.buildActivity(EvTabBarActivity.class).setup().get();
        QBadgeView dot = ReflectionHelpers.getField(main, "vBadge");
        TestSupport.pumpUntil(() -> dot.getVisibility() == View.VISIBLE, 10000);
        dot.getTargetView().performClick();

        MessageHomeActivity home = Robolectric.buildActivity(MessageHomeActivity.class, started(main, MessageHomeActivity.class))
                .setup().get();
        LinearLayout others = home.findViewById(R.id.llyt_list_container);
        TestSupport.pumpUntil(() -> others.getChildCount() > 0, 10000);
        assertEquals("营业日报", text(home, R.id.tv_title_day));
        assertEquals("营业周报", text(home, R.id.tv_title_week));
        assertEquals("营业月报", text(home, R.id.tv_title_month));
        assertEquals("您有新消息", text(home, R.id.tv_desc_day));
        QBadgeView dayBadge = ReflectionHelpers.getField(home, "vBadgeDay");
        assertTrue(dayBadge.getBadgeNumber() > 0);

        // other categories: one cell each (with a divider between), with last date and text
        assertEquals(3, others.getChildCount());
        ViewGroup notices = (ViewGroup) others.getChildAt(0);
        assertEquals("系统通知", ((TextView) notices.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2024-05-04 12:00:00", ((TextView) notices.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("新功能上线", ((TextView) notices.findViewById(R.id.tv_desc)).getText().toString());

        // a report cell opens the report list, another category its list and marks it read
        home.findViewById(R.id.v_msg_week).performClick();
        Intent report = started(home, ReportMessageActivity.class);
        assertEquals("2", report.getStringExtra("type"));
        notices.performClick();
        Intent other = started(home, OtherMessageActivity.class);
        assertEquals("4", other.getStringExtra("type"));
        assertEquals("系统通知", other.getStringExtra("name"));

        // pull to refresh: the category now has no unread messages
        pullDown(home.findViewById(R.id.refresh_container));
        TestSupport.pumpUntil(() -> {
            List<MessageHomeData> list = ReflectionHelpers.getField(home, "lstMessage");
            return list.get(3).getType_id() == 4 && list.get(3).getCount() == 0;
        }, 10000);
    }
}
