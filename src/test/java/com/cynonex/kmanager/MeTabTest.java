/*
 * Checks the Me tab for two users: header texts, which page each cell opens and with which URL,
 * the server-fed dynamic menu, and cells hidden by store or rights. openMeTab logs in, builds the
 * main activity, posts the switch-tab event and returns UserFragment's view. tap clicks a view and
 * waits for the intent it starts. assertOpens compares that intent's class and URL tail.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cynonex.kmanager.activity.AIReportActivity;
import com.cynonex.kmanager.activity.AccountBindingActivity;
import com.cynonex.kmanager.activity.AccountManagerActivity;
import com.cynonex.kmanager.activity.DataSettingController;
import com.cynonex.kmanager.activity.EditProfileActivity;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.FeedBackActivity;
import com.cynonex.kmanager.activity.RoleController;
import com.cynonex.kmanager.activity.SettingActivity;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.bean.Store;
import com.cynonex.kmanager.fragment.UserFragment;
import com.cynonex.kmanager.util.AppShareDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** The Me tab shows the user and opens the pages the user's rights allow. */
public class MeTabTest extends AppTestBase {

    /** Logs in, opens the main page and switches to the Me tab the way the app does (AppEvent 1002). */
    static View openMeTab(String phone) {
        loginAs(phone);
        EvTabBarActivity main = Robolectric.buildActivity(EvTabBarActivity.class).setup().get();
        // EventBus delivers the event to the main page, which switches to tab index 3, the Me tab.
        post(AppEvent.EVENT_APP_SWITCH_TAB, 3);
        // The Me fragment is searched among the main page's fragments; an AssertionError is thrown
        // if none is found.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    static void post(int type, Object data) {
        AppEvent event = new AppEvent();
        event.eventType = type;
        event.data = data;
        EventBus.getDefault().post(event);
    }

    /** Taps the view and returns the page it opened (permission requests of the main page skipped). */
    static Intent tap(View view) {
        // The view's context is cast to the activity, whose shadow records the started intents.
        Activity main = (Activity) view.getContext();
        view.performClick();
        Intent next;
        // Intents without a component are dropped and the loop waits for the next one; pumpUntil
        // waits up to 10000 ms for an intent to be queued.
        do {
            TestSupport.pumpUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
            next = shadowOf(main).getNextStartedActivity();
        } while (next.getComponent() == null);
        return next;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertOpens(View me, int id, Class<?> page, String url) {
        Intent next = tap(me.findViewById(id));
        assertEquals(page.getName(), next.getComponent().getClassName());
        if (url != null) {
            // page addresses carry ?v=..&userType=.. before the hash
            assertTrue(next.getStringExtra("url"), next.getStringExtra("url").replaceAll("\\?[^#]*", "").endsWith(url));
        }
    }

    @Test
    public void headerCellsAndDynamicMenuFollowTheUserAndStore() {
        View me = openMeTab("13800000001");
        assertEquals("张总", text(me, R.id.tv_username));
        assertEquals("13800000001", text(me, R.id.tv_phone));
        assertEquals("老板", text(me, R.id.tv_role));
        assertEquals("老张", text(me, R.id.tv_nickname));
        // S1001's wealth account is open: no "开通"
        TestSupport.pumpUntil(() -> text(me, R.id.tv_wc_total).equals("12800.50元"), 10000);
        assertEquals(View.GONE, me.findViewById(R.id.tv_wc_switch).getVisibility());

        assertOpens(me, R.id.tv_edit_profile, EditProfileActivity.class, "tool.html#/editInfo");
        assertOpens(me, R.id.tv_role, RoleController.class, "accountMgr.html#/accountPermissions");
        assertOpens(me, R.id.v_mine_account, AccountManagerActivity.class, "accountMgr.html#/");
        assertOpens(me, R.id.v_mine_account_review, EvTbsWebActivity.class, "accountMgr.html#/reviewList");
        assertOpens(me, R.id.v_mine_account_binding, AccountBindingActivity.class, "#/SystemAccountBind");
        assertOpens(me, R.id.cell_mine_data, DataSettingController.class, "index.html#/dataHandle");
        assertOpens(me, R.id.v_mine_ai, AIReportActivity.class, "labAI.html#");
        assertOpens(me, R.id.v_mine_feedback, FeedBackActivity.class, null);
        assertOpens(me, R.id.btn_setting, SettingActivity.class, null);
        String card = tap(me.findViewById(R.id.v_mine_bankcard)).getStringExtra("url");
        assertTrue(card, card.matches("http://.*/manager_static/tool\\.html#/bankCard\\?.*"));
        // The query follows the route. The trailing "&" ensures the values are whole, since
        // "uid=10010&" would not match "uid=1001&".
        assertTrue(card, card.contains("uid=1001&") && card.contains("sec_id=S1001&"));
        me.findViewById(R.id.v_mime_help).performClick();
        // With no WeChat installed in the test environment, help shows this toast instead of
        // opening a page.
        assertEquals("未安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());

        // the dynamic menu comes from settings/external_links (type 0) and opens its link
        ViewGroup menu = me.findViewById(R.id.mine_container_dynamic);
        // The menu is filled from the server asynchronously; exactly one type-0 link is expected.
        TestSupport.pumpUntil(() -> menu.getChildCount() == 1, 10000);
        assertEquals("服务市场", text(menu.getChildAt(0), R.id.tv_menu_name));
        Intent link = tap(menu.getChildAt(0));
        assertEquals("MineExternPage31", link.getStringExtra("pagetag"));
        assertTrue(link.getStringExtra("url").endsWith("/manager_static/article.html#/serviceCenter"));

        // store change: S1002 has no AI
        assertEquals(View.VISIBLE, me.findViewById(R.id.cell_mine_ai).getVisibility());
        // The store is switched by assigning the singleton's field, and the event posted next
        // tells the tab to refresh.
        for (Store s : AppShareDataManager.getInstance().mCurrentUser.getStores()) {
            if (s.getSec_id().equals("S1002")) {
                AppShareDataManager.getInstance().mCurrentStore = s;
            }
        }
        post(AppEvent.EVENT_COMPANY_CHANGED, null);
        assertEquals(View.GONE, me.findViewById(R.id.cell_mine_ai).getVisibility());
        // The dynamic menu keeps its single entry across the store change.
        assertEquals(1, menu.getChildCount());
    }

    @Test
    public void cellsNeedTheirRights() {
        // This user lacks the rights for review, AI and wealth, so those cells must be GONE while
        // the data cell stays visible.
        View me = openMeTab("13800000002");   // rights 22, 52, 61; 49 withheld
        assertEquals("李店长", text(me, R.id.tv_username));
        assertEquals(View.VISIBLE, me.findViewById(R.id.cell_mine_data).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.cell_mime_account_review).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.cell_mine_ai).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.cell_wang_cai).getVisibility());
    }
}
