/*
 * Drives the message pages and MessageBusiness against the test server and the local store.
 * Tapping a row must start EvTbsWebActivity with the right url and extras, and a delete made in
 * edit mode must also vanish from the server's list. The main page's unread dot must follow the
 * server once every type is read, and the local store must page by id and keep each user's rows
 * apart. Each test logs in first through the AppTestBase helpers, then waits on asynchronous
 * results with TestSupport.pumpUntil instead of expecting them at once.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.OtherMessageActivity;
import com.cynonex.kmanager.activity.ReportMessageActivity;
import com.cynonex.kmanager.bean.MessageItem;
import com.cynonex.kmanager.bean.User;
import com.cynonex.kmanager.business.MessageBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import q.rorbin.badgeview.QBadgeView;

/** Rules under the message jobs: what a tapped message opens, deletes kept by the server, the local message store. */
public class MessageRulesTest extends AppTestBase {

    /**
     * Starts a category page with the category type and title as the "type" and "name" extras;
     * setup() takes the activity through create, start and resume, so its list begins loading
     * before the caller waits on it.
     */
    private static <T extends android.app.Activity> T open(Class<T> cls, String type, String name) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls)
                .putExtra("type", type).putExtra("name", name);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void tappedMessagesOpenTheirPagesAndDeletesStayDeletedOnTheServer() {
        loginWithFirstStore("13800000001");
        // week report: the page without its nav bar
        ReportMessageActivity week = open(ReportMessageActivity.class, "2", "营业周报");
        RecyclerView weekList = week.findViewById(R.id.message_list);
        // Category "2" must list two rows, and the wait also covers the list filling
        // asynchronously after setup.
        TestSupport.pumpUntil(() -> weekList.getAdapter().getItemCount() == 2, 10000);
        // Row 1 is the second row. Its url must end with that row's week key, and its ext JSON
        // must carry isHideNavBar true; spaces are stripped so the check does not depend on how
        // the JSON is spaced.
        MessageListTest.row(weekList, 1).itemView.performClick();
        Intent page = MessageCentreTest.started(week, EvTbsWebActivity.class);
        assertTrue(page.getStringExtra("url").endsWith("week=2024-18"));
        assertTrue(page.getStringExtra("ext").replace(" ", "").contains("\"isHideNavBar\":true"));

        // another category: a plain web page; a deleted message is gone after a pull down
        OtherMessageActivity other = open(OtherMessageActivity.class, "4", "系统通知");
        RecyclerView list = other.findViewById(R.id.message_list);
        TestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        MessageListTest.row(list, 0).itemView.performClick();
        page = MessageCentreTest.started(other, EvTbsWebActivity.class);
        assertTrue(page.getStringExtra("url").endsWith("notice?id=402"));
        // Unlike the week report, this category passes no ext extra at all.
        assertNull(page.getStringExtra("ext"));
        // The edit label switches the list into edit mode so row 1's delete button can be tapped;
        // the list drops to one row once the delete completes.
        PageSupport.findText(other.getWindow().getDecorView(), "编辑").performClick();
        MessageListTest.row(list, 1).itemView.findViewById(R.id.btn_menu_delete).performClick();
        TestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
        // A one-element array lets the lambda store the reply count; -1 means no reply yet, so the
        // wait below cannot pass before the server answers.
        int[] served = {-1};
        // Asks the server directly for category 4, not through the page, so a count of 1 shows the
        // delete reached the server and not just the adapter.
        MessageBusiness.getRecentMessageList(4, 0, 15, new Listener<com.cynonex.kmanager.api.MessageListResponse>(r -> served[0] = r.getData().size()));
        TestSupport.pumpUntil(() -> served[0] == 1, 10000);
        // Edit mode is left before the pull down; after the reload, the one remaining row is
        // identified by its title, not only by the count.
        PageSupport.findText(other.getWindow().getDecorView(), "完成").performClick();
        MessageCentreTest.pullDown(other.findViewById(R.id.refresh_container));
        TestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 1
                && "新功能上线".equals(((TextView) MessageListTest.row(list, 0).itemView.findViewById(R.id.notification_tv_title)).getText().toString()), 10000);
    }

    @Test
    public void mainPageDotFollowsTheServerAfterEveryCategoryIsReadAll() {
        loginWithFirstStore("13800000002");
        ActivityController<EvTabBarActivity> main = Robolectric.buildActivity(EvTabBarActivity.class).setup();
        // vBadge is private on EvTabBarActivity, so it is read by reflection; the dot must first
        // turn visible, showing the server reports unread messages before anything is read.
        QBadgeView dot = ReflectionHelpers.getField(main.get(), "vBadge");
        TestSupport.pumpUntil(() -> dot.getVisibility() == View.VISIBLE, 10000);
        // Types 1 to 5 are each marked read, and each call is awaited before the next starts, so
        // all five are done before the page checks again.
        for (int type = 1; type <= 5; type++) {
            boolean[] done = {false};
            MessageBusiness.readAllMessageList(type, new Listener<>(r -> done[0] = true));
            TestSupport.pumpUntil(() -> done[0], 10000);
        }
        // Pause and resume lets the page check again; INVISIBLE, not GONE, is the state expected
        // once nothing is unread.
        main.pause().resume();
        TestSupport.pumpUntil(() -> dot.getVisibility() == View.INVISIBLE, 10000);
    }

    @Test
    public void localMessagesArePagedByIdAndKeptPerUser() {
        loginWithFirstStore("13800000001");
        // Twelve items with ids "1" to "12": the first ten (i < 10) are type "1", ids 11 and 12
        // are type "4", and every count starts at 0.
        MessageItem[] items = new MessageItem[12];
        for (int i = 0; i < 12; i++) {
            items[i] = new MessageItem(null, String.valueOf(i + 1), i < 10 ? "1" : "4", "t", "m" + (i + 1), "d", "", "", "", 0, 0);
        }
        MessageBusiness.saveMessageItemToLocalDB(Arrays.asList(items));
        assertEquals(0, items[0].getCount());   // the caller's item keeps its unread state
        // Newest first by numeric id: a string sort would put "9" above "10", so this order shows
        // ids are compared as numbers; null means start from the top, and 3 is the page size.
        assertEquals(Arrays.asList("10", "9", "8"), ids(MessageBusiness.queryMessageList("1", null, 3)));
        // The second argument is the last id already shown: after "8" the next three are 7, 6 and
        // 5.
        assertEquals(Arrays.asList("7", "6", "5"), ids(MessageBusiness.queryMessageList("1", "8", 3)));
        // After "3" only two rows remain, so asking for 15 returns just those two.
        assertEquals(Arrays.asList("2", "1"), ids(MessageBusiness.queryMessageList("1", "3", 15)));
        // saving again replaces, it does not duplicate
        MessageBusiness.saveMessageItemToLocalDB(Arrays.asList(items[9]));
        // Type 1 still holds exactly its ten rows after item 10 is saved a second time.
        assertEquals(10, MessageBusiness.queryMessageList("1", null, 100).size());

        MessageBusiness.deleteMessageItemToLocalDB("9");
        // With 9 deleted, a two-row page goes straight from 10 to 8.
        assertEquals(Arrays.asList("10", "8"), ids(MessageBusiness.queryMessageList("1", null, 2)));
        // another user sees none of them, and their clear leaves ours
        User me = AppShareDataManager.getInstance().mCurrentUser;
        // With no current user, the query finds none of these rows, and the clear below removes
        // none of the nine left.
        AppShareDataManager.getInstance().mCurrentUser = null;
        assertTrue(MessageBusiness.queryMessageList("1", null, 100).isEmpty());
        MessageBusiness.clearTypeAllMessage("1");
        // The logged-in user is put back before checking that all nine type-1 rows survived the
        // other user's clear.
        AppShareDataManager.getInstance().mCurrentUser = me;
        assertEquals(9, MessageBusiness.queryMessageList("1", null, 100).size());
        // Clearing a type as its owner empties that type but leaves type 4's rows in id order;
        // asking for rows after "11" returns none, since 11 is the lowest id of type 4.
        MessageBusiness.clearTypeAllMessage("1");
        assertTrue(MessageBusiness.queryMessageList("1", null, 100).isEmpty());
        assertEquals(Arrays.asList("12", "11"), ids(MessageBusiness.queryMessageList("4", null, 100)));
        assertFalse(MessageBusiness.queryMessageList("4", "11", 100).iterator().hasNext());
    }

    /**
     * Reduces a result to its ids in the order returned, so a whole page is compared in one
     * assertEquals.
     */
    private static List<String> ids(List<MessageItem> items) {
        return Arrays.asList(items.stream().map(MessageItem::getId).toArray(String[]::new));
    }
}
