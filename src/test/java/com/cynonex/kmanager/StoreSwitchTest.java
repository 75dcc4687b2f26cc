/*
 * Exercises the store picker on EvTabBarActivity and the data-agreement popup for the user set up
 * by loginAs. The helpers open the activity, then advance the main looper 200 ms. They read the
 * title button, open the popup list by clicking the title's parent and reading the private
 * ppwCompany field, and read or click list rows by store name. The tests check four things:
 * picking a store updates AppShareDataManager's current store, the cached last_company_id and the
 * tabs; a store with plug_status 0 is refused; a search box filters long lists; and confirming the
 * agreement reaches the server and is saved.
 */
package com.cynonex.kmanager;

import static com.cynonex.kmanager.PageSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.bean.Store;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.fragment.DayOrderFragment;
import com.cynonex.kmanager.fragment.RealRoomStatuFragment;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.example.zhouwei.library.CustomPopWindow;
import com.lanverix.commonlib.util.EvGsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Switch the current store from the title button; confirm the data agreement. */
public class StoreSwitchTest extends AppTestBase {

    private static EvTabBarActivity openMain() {
        EvTabBarActivity main = Robolectric.buildActivity(EvTabBarActivity.class).setup().get();
        // idleFor moves the looper clock on by 200 ms, so messages posted with a delay during
        // setup also run, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        return main;
    }

    private static String title(EvTabBarActivity main) {
        return ((TextView) main.findViewById(R.id.btn_change_store_tt)).getText().toString();
    }

    /** Opens the store list from the title button and returns its content. */
    private static View openStoreList(EvTabBarActivity main) {
        ((View) main.findViewById(R.id.btn_change_store_tt).getParent()).performClick();
        // The list sits in a popup window outside the activity's view tree, so it is reached
        // through the popup's content view rather than main.findViewById.
        return ((CustomPopWindow) field(main, "ppwCompany")).getPopupWindow().getContentView();
    }

    private static List<String> listed(View list) {
        ListView lv = list.findViewById(R.id.home_lv_company);
        List<String> names = new ArrayList<>();
        // Names are read from the adapter, not from drawn rows, so they reflect whatever filter
        // the adapter applies; the search checks rely on this.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((Store) lv.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void pick(View list, String name) {
        ListView lv = list.findViewById(R.id.home_lv_company);
        // pick needs a name that listed returns; the found position also serves as the row id
        // given to performItemClick.
        int pos = listed(list).indexOf(name);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Store store(String secId, String name, String code, int plug) {
        // Builds a Store by parsing JSON, so ext holds a nested JSON string with company_code; a
        // plug of 0 gives the kind of store the list refuses.
        return EvGsonUtil.toType("{\"sec_id\":\"" + secId + "\",\"name\":\"" + name + "\",\"ext\":\"{\\\"company_code\\\":\\\""
                + code + "\\\"}\",\"plug_status\":" + plug + "}", Store.class);
    }

    @Test
    public void anotherStoreBecomesCurrentReloadsTheTabsAndIsKeptForTheNextLaunch() {
        loginAs("13800000001");
        EvTabBarActivity main = openMain();
        assertEquals("星光KTV(天河店)", title(main));
        DayOrderFragment home = fragment(main, DayOrderFragment.class);
        // the room tab, seen once
        ViewGroup tabs = main.findViewById(R.id.tab_bar);
        // Child 1 of the tab bar is the room tab; visiting it creates RealRoomStatuFragment, so
        // its URL can be compared before and after the switch.
        tabs.getChildAt(1).performClick();
        RealRoomStatuFragment rooms = fragment(main, RealRoomStatuFragment.class);
        assertTrue(web(rooms).getLastLoadedUrl().endsWith("#/transfer?system=0"));
        tabs.getChildAt(0).performClick();
        // The home page's reload count is read before the switch, so the later check counts only
        // reloads that the switch caused.
        int reloads = web(home).getReloadInvocations();

        View list = openStoreList(main);
        assertEquals(List.of("星光KTV(天河店)", "星光KTV(海珠店)"), listed(list));
        // With only two stores the search box stays GONE; the second test shows it VISIBLE once
        // there are eleven.
        assertEquals(View.GONE, list.findViewById(R.id.home_lv_search).getVisibility());
        pick(list, "星光KTV(海珠店)");

        assertEquals("S1002", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        assertEquals("星光KTV(海珠店)", title(main));
        assertEquals("S1002", AppShareDataManager.getInstance().getCacheString("last_company_id"));
        assertTrue(web(home).getReloadInvocations() > reloads);
        // it follows the store: S1002 is old Jingtong
        tabs.getChildAt(1).performClick();
        // The system value follows the current store: system=0 while S1001 was current, system=1
        // for S1002.
        assertTrue(web(rooms).getLastLoadedUrl().endsWith("#/transfer?system=1"));

        // the next launch: the Application restores the user and the store, the main page shows it
        AppShareDataManager.getInstance().mCurrentStore = null;
        // Clearing both fields makes recoverLoginedUser rebuild them from what was saved, so the
        // title shows the persisted store rather than one still held in memory.
        AppShareDataManager.getInstance().mCurrentUser = null;
        LoginBusiness.recoverLoginedUser();
        assertEquals("星光KTV(海珠店)", title(openMain()));
    }

    @Test
    public void storeListRefusesAStoreNotReadyAndSearchesPastTenStores() {
        loginAs("13800000001");
        List<Store> stores = AppShareDataManager.getInstance().mCurrentUser.getStores();
        // Index 0 makes the unready store the first entry in the list.
        stores.add(0, store("S9000", "未接入店", "C9000", 0));
        // no store cached: the first ready store is chosen, not the first in the list
        EvTabBarActivity main = openMain();
        assertEquals("S1001", AppShareDataManager.getInstance().mCurrentStore.getSec_id());

        pick(openStoreList(main), "未接入店");
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        // Picking a store with plug_status 0 shows a dialog with the invalite_store text and
        // leaves S1001 current.
        assertEquals(main.getString(R.string.invalite_store), ((MaterialDialog) refused).getContentView().getText().toString());
        assertEquals("S1001", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        refused.dismiss();

        // Two original stores, the unready one and eight more make eleven, which is above ten, so
        // the list built next shows its search box.
        for (int i = 1; i <= 8; i++) {
            stores.add(store("S900" + i, "分店" + i, "K" + i, 1));
        }
        main = openMain();
        View list = openStoreList(main);
        EditText search = list.findViewById(R.id.home_lv_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(11, listed(list).size());
        // A lower-case query padded with spaces still finds a single store, so the filter trims
        // the text and ignores case; clearing the text brings back all eleven.
        search.setText(" c1002 ");
        assertEquals(List.of("星光KTV(海珠店)"), listed(list));
        search.setText("分店");
        assertEquals(8, listed(list).size());
        // Picking from the filtered list still selects the right store, because pick looks the
        // name up among the adapter's current items.
        pick(list, "分店3");
        assertEquals("S9003", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        search.setText("");
        assertEquals(11, listed(list).size());
    }

    @Test
    public void unconfirmedUserAgreesAndTheServerRecordsIt() {
        loginAs("13800000001");
        // Setting confirmation to 0 before the activity is built makes it show confirmPopupWindow
        // during creation.
        AppShareDataManager.getInstance().mCurrentUser.setConfirmation(0);
        EvTabBarActivity main = openMain();
        CustomPopWindow popup = (CustomPopWindow) field(main, "confirmPopupWindow");
        View confirm = popup.getPopupWindow().getContentView();
        assertTrue(popup.getPopupWindow().isShowing());

        ((CheckBox) confirm.findViewById(R.id.confirm_btn_agree)).setChecked(false);
        // With the box unchecked, the sure button only shows a toast, and the user stays
        // unconfirmed.
        confirm.findViewById(R.id.confirm_btn_sure).performClick();
        assertEquals("请阅读并同意数据协议", ShadowToast.getTextOfLatestToast());
        assertFalse(AppShareDataManager.getInstance().mCurrentUser.isUserConfirm());

        ((CheckBox) confirm.findViewById(R.id.confirm_btn_agree)).setChecked(true);
        confirm.findViewById(R.id.confirm_btn_sure).performClick();
        // The confirmation is answered by the server, so pumpUntil runs the main looper until
        // isUserConfirm turns true, failing after 10 s.
        TestSupport.pumpUntil(() -> AppShareDataManager.getInstance().mCurrentUser.isUserConfirm(), 10000);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        // The user JSON saved under login_user in the user.dat preferences must now carry
        // confirmation 1.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("user.dat", 0).getString("login_user", "");
        assertTrue(saved, saved.contains("\"confirmation\":1"));
    }
}
