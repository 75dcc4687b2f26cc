/*
 * Walks the day-report list through paging, topping up from the local database, opening a report,
 * per-row read and delete, and edit-mode read-all and clear. It also checks that a recreated list
 * view still works. row forces a fixed-size measure and layout so the RecyclerView binds the row
 * at a position. confirm presses the positive button of the latest dialog. Started intents and
 * pull gestures use MessageCentreTest's helpers.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.activity.DayOrderDetailActivity;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.MessageHomeActivity;
import com.cynonex.kmanager.activity.ReportMessageActivity;
import com.cynonex.kmanager.bean.MessageData;
import com.cynonex.kmanager.bean.MessageItem;
import com.cynonex.kmanager.business.MessageBusiness;
import com.cynonex.kmanager.fragment.MessageListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** The day-report list: paging, database top-up, open, swipe read/delete, edit mode read all and clear. */
public class MessageListTest extends AppTestBase {

    /**
     * Scrolling, then measuring and laying out at 1080×1920, makes the RecyclerView bind the
     * holder for the position. Without a layout pass findViewHolderForAdapterPosition can return
     * null.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    static void confirm() {
        // The latest dialog is cast to MaterialDialog, so it must be the one the page just showed.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void dayReportsArePagedOpenedReadDeletedAndCleared() {
        loginWithFirstStore("13800000002");
        // an older day report kept from earlier, no longer on the server
        MessageItem old = new MessageItem(null, "90", "1", "营业日报", "营业额 9000.00 元", "2024-04-20 09:00:00", "", "", "", 0, 0);
        MessageBusiness.saveMessageItemToLocalDB(Collections.singletonList(old));

        MessageHomeActivity home = Robolectric.buildActivity(MessageHomeActivity.class).setup().get();
        home.findViewById(R.id.v_msg_day).performClick();
        Intent open = MessageCentreTest.started(home, ReportMessageActivity.class);
        ReportMessageActivity page = Robolectric.buildActivity(ReportMessageActivity.class, open).setup().get();
        RecyclerView list = page.findViewById(R.id.message_list);
        PtrFrameLayout frame = page.findViewById(R.id.refresh_container);
        // The first page holds 30 reports; the wait allows 20000 ms for the initial load.
        TestSupport.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 30, 20000);

        // pull up: the 5 left on the server, topped up from the database with the older one
        MessageCentreTest.ptrHandler(frame).onLoadMoreBegin(frame);
        // After loading more, the list reaches 42 items and the locally saved report is last, at
        // position 41.
        TestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 42, 10000);
        assertEquals("营业额 9000.00 元",
                ((TextView) row(list, 41).itemView.findViewById(R.id.message_content_msg)).getText().toString());
        // pull down: back to the first page
        MessageCentreTest.pullDown(frame);
        TestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 30, 20000);

        // tap the newest: marked read and its day-order page opened
        RecyclerView.ViewHolder newest = row(list, 1);
        assertEquals(View.VISIBLE, newest.itemView.findViewById(R.id.message_content_new).getVisibility());
        newest.itemView.performClick();
        Intent day = MessageCentreTest.started(page, DayOrderDetailActivity.class);
        assertTrue(day.getStringExtra("url").endsWith("date=2024-05-20"));
        // row is called on every poll, so the freshly bound view is checked rather than a recycled
        // one.
        TestSupport.pumpUntil(() -> row(list, 1).itemView.findViewById(R.id.message_content_new).getVisibility() != View.VISIBLE, 10000);

        // edit mode: swipe menu read and delete
        PageSupport.findText(page.getWindow().getDecorView(), "编辑").performClick();
        row(list, 3).itemView.findViewById(R.id.btn_menu_read).performClick();
        TestSupport.pumpUntil(() -> row(list, 3).itemView.findViewById(R.id.message_content_new).getVisibility() != View.VISIBLE, 10000);
        row(list, 5).itemView.findViewById(R.id.btn_menu_delete).performClick();
        // The wait for 28 shows the delete reached the adapter, and the next check shows the
        // deleted text is no longer at that position.
        TestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 28, 10000);
        assertNotEquals("营业额 23600.00 元", ((TextView) row(list, 5).itemView.findViewById(R.id.message_content_msg)).getText().toString());
        // Reading from MessageBusiness checks that the deletion reached the local database, not
        // only the adapter.
        assertEquals("117", MessageBusiness.queryMessageList("1", "119", 1).get(0).getId());

        // all read, then clear
        page.findViewById(R.id.message_btn_read).performClick();
        // Read-all asks for confirmation first; the toast confirms it completed.
        confirm();
        TestSupport.pumpUntil(() -> "已全部标为已读".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000);
        // Edit mode is toggled again before clear, which also asks for confirmation.
        PageSupport.findText(page.getWindow().getDecorView(), "编辑").performClick();
        page.findViewById(R.id.message_btn_clear).performClick();
        confirm();
        TestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 0, 10000);
        // No type "1" reports remain in the database after clearing.
        assertEquals(0, MessageBusiness.queryMessageList("1", null, 100).size());
        // the centre, reloaded, has nothing new in the day reports
        MessageHomeActivity again = Robolectric.buildActivity(MessageHomeActivity.class).setup().get();
        // A freshly built centre must report nothing new for day reports.
        TestSupport.pumpUntil(() -> "暂无新消息".equals(MessageCentreTest.text(again, R.id.tv_desc_day)), 10000);
    }

    @Test
    public void theListMadeAgainStillWorksAndAMessageWithoutTypeOpensAsAPage() {
        loginWithFirstStore("13800000002");
        // The page is opened directly with the same type and name extras that the centre's cell
        // sends.
        ReportMessageActivity page = Robolectric.buildActivity(ReportMessageActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ReportMessageActivity.class).putExtra("type", "1").putExtra("name", "营业日报")).setup().get();
        TestSupport.pumpUntil(() -> ((RecyclerView) page.findViewById(R.id.message_list)).getAdapter().getItemCount() == 30, 20000);

        // the list's view is taken down and made again while the list stays (as on the back stack)
        MessageListFragment messages = PageSupport.fragment(page, MessageListFragment.class);
        // Detach and attach recreate the view while the fragment and its lstMessages survive; the
        // RecyclerView is looked up again because the old one was discarded.
        page.getSupportFragmentManager().beginTransaction().detach(messages).commitNow();
        page.getSupportFragmentManager().beginTransaction().attach(messages).commitNow();
        RecyclerView list = page.findViewById(R.id.message_list);
        TestSupport.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 30, 20000);

        // lstMessages is read by reflection, and the item behind row 1 gets a null type.
        MessageItem untyped = ((java.util.List<MessageData>) PageSupport.field(messages, "lstMessages")).get(1).getMessageItem();
        untyped.setType(null);
        row(list, 1).itemView.performClick();
        // A message with no type opens EvTbsWebActivity with its own url.
        assertEquals(untyped.getUrl(), MessageCentreTest.started(page, EvTbsWebActivity.class).getStringExtra("url"));
    }
}
