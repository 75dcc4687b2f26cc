/*
 * Follows the wealth cell on the Me tab through an account's states, with the server answering for
 * each store. For S1002 the account starts unopened, so the cell shows yields and an open switch.
 * Tapping the switch yields a WangCaiH5Activity intent whose URL carries action=open. Fetching
 * that URL and then running the page through setup and destroy moves the cell to the opened state.
 * The finally block closes the M1002 account whether or not those checks pass. Making S1001
 * current and posting EVENT_COMPANY_CHANGED loads that store's balance and makes withdraw lead to
 * the centre.
 */
package com.cynonex.kmanager;

import static com.cynonex.kmanager.MeTabTest.openMeTab;
import static com.cynonex.kmanager.MeTabTest.tap;
import static com.cynonex.kmanager.MeTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.cynonex.kmanager.activity.WangCaiH5Activity;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.bean.Store;
import com.cynonex.kmanager.business.WealthBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpResponseListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;

/** The wealth cell shows the account from wang_cai/user_info, opens it and its centre. */
public class WealthAccountTest extends AppTestBase {

    @Test
    public void notOpenedShowsYieldsThenOpensAndShowsTheBalance() throws Exception {
        // Caching S1002 as last_company_id before the Me tab opens makes S1002 the store the cell
        // loads.
        AppShareDataManager.getInstance().cacheString("S1002", "last_company_id");
        View me = openMeTab("13800000001");
        // The cell is filled from a server reply, so it is polled until the first yield text
        // appears.
        TestSupport.pumpUntil(() -> text(me, R.id.tv_wc_txt_one).equals("2.35"), 10000);
        assertEquals("收益率", text(me, R.id.tv_wc_tt_one));
        assertEquals("0.65", text(me, R.id.tv_wc_txt_two));
        assertEquals("--", text(me, R.id.tv_wc_total));
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_wc_switch).getVisibility());

        Intent open = tap(me.findViewById(R.id.tv_wc_switch));
        assertEquals(WangCaiH5Activity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("url"), open.getStringExtra("url").contains("action=open&sec_id=S1002"));
        // the user opens the account on the page, then closes it: the cell refreshes
        try {
            HttpURLConnection page = (HttpURLConnection) new URL(open.getStringExtra("url")).openConnection();
            assertEquals(200, page.getResponseCode());
            page.disconnect();
            Robolectric.buildActivity(WangCaiH5Activity.class, open).setup().destroy();
            TestSupport.pumpUntil(() -> text(me, R.id.tv_wc_total).equals("0.00元"), 10000);
            assertEquals("最新收益", text(me, R.id.tv_wc_tt_one));
            assertEquals("0.00元", text(me, R.id.tv_wc_txt_one));
            assertEquals(View.GONE, me.findViewById(R.id.wc_footer).getVisibility());
            // After opening with a 0.00 balance, the footer is hidden and withdraw has no click
            // listener, while the whole cell still opens the centre.
            assertFalse(me.findViewById(R.id.tv_wc_withdraw).hasOnClickListeners());
            Intent center = tap(me.findViewById(R.id.cell_wang_cai));
            assertTrue(center.getStringExtra("url").contains("action=center&sec_id=S1002"));
        } finally {
            // A one-element array lets the anonymous listener set a flag that the lambda below can
            // read.
            boolean[] closed = new boolean[1];
            WealthBusiness.closeWangcaiAccount("M1002", new EvHttpResponseListener<EvBaseResponse>() {
                public void onSuccessful(EvBaseResponse r) {
                }

                public void onFailure(String msg, int code) {
                }

                public void onCompleted() {
                    closed[0] = true;
                }
            });
            TestSupport.pumpUntil(() -> closed[0], 10000);
        }

        // S1001 has money: withdraw opens the wealth centre
        for (Store s : AppShareDataManager.getInstance().mCurrentUser.getStores()) {
            // Matching by sec_id makes mCurrentStore the same object the user's store list holds.
            if (s.getSec_id().equals("S1001")) {
                AppShareDataManager.getInstance().mCurrentStore = s;
            }
        }
        // Setting mCurrentStore by itself does not touch the cell; the posted company-changed
        // event is what makes it load S1001's account.
        MeTabTest.post(AppEvent.EVENT_COMPANY_CHANGED, null);
        TestSupport.pumpUntil(() -> text(me, R.id.tv_wc_total).equals("12800.50元"), 10000);
        assertEquals("156.20元", text(me, R.id.tv_wc_txt_two));
        // With money in the account, withdraw leads to the centre URL for S1001.
        Intent withdraw = tap(me.findViewById(R.id.tv_wc_withdraw));
        assertTrue(withdraw.getStringExtra("url").contains("action=center&sec_id=S1001"));
    }
}
