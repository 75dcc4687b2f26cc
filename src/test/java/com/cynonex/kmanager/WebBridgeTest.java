package com.cynonex.kmanager;

import static com.cynonex.kmanager.PageSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.cynonex.kmanager.activity.BusinessTotalActivity;
import com.cynonex.kmanager.activity.DateTimeSelectActivity;
import com.cynonex.kmanager.activity.DayOrderDetailActivity;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.FindDetailController;
import com.cynonex.kmanager.activity.GameActivity;
import com.cynonex.kmanager.activity.OrderDetailActivity;
import com.cynonex.kmanager.activity.RealRoomStatuActivity;
import com.cynonex.kmanager.activity.RoomReportActivity;
import com.cynonex.kmanager.activity.SellReportActivity;
import com.cynonex.kmanager.activity.VIPReportActivity;
import com.cynonex.kmanager.activity.WisdomKTVReportActivity;
import com.cynonex.kmanager.base.EvTbsWebFragment;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.business.OtherBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.LanveRixEncryptUtil;
import com.lanverix.commonlib.http.EvHttpResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** J25 and the bridge (jobs.md section 6): what a page asks of the app and what it gets back. */
public class WebBridgeTest extends AppTestBase {

    static EvTbsWebActivity openPage(Intent intent) {
        EvTbsWebActivity page = Robolectric.buildActivity(EvTbsWebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    static EvTbsWebActivity openPage(String url) {
        return openPage(new Intent(RuntimeEnvironment.getApplication(), EvTbsWebActivity.class).putExtra("url", url));
    }

    /** The page last opened for its answer (taken off both lists of started pages). */
    static org.robolectric.shadows.ShadowActivity.IntentForResult openedForResult(Activity opener) {
        shadowOf(opener).getNextStartedActivity();
        return shadowOf(opener).getNextStartedActivityForResult();
    }

    @Test
    public void pageReadsUserStoreAndAppInfoAndUnknownActionsAreRefused() throws Exception {
        loginAs("13800000001");
        LoginBusiness.recoverLoginedUser();
        AtomicBoolean loaded = new AtomicBoolean();
        OtherBusiness.updateReportList(AppShareDataManager.getInstance().mAccessToken, "", new EvHttpResponseListener() {
            public void onCompleted() { }
            public void onSuccessful(Object o) { loaded.set(true); }
            public void onFailure(String msg, int code) { }
        });
        TestSupport.pumpUntil(loaded::get, 10000);
        EvTbsWebActivity activity = openPage(server.url() + "/manager_static/tool.html#/x");
        EvTbsWebFragment page = activity.getWebFragment();
        assertEquals(server.url() + "/manager_static/tool.html#/x", web(page).getLastLoadedUrl());
        String token = AppShareDataManager.getInstance().mAccessToken;

        JSONObject company = askJson(page, "{\"action\":\"company\"}");
        assertEquals(token, company.getString("access_token"));
        assertEquals("S1001", company.getString("sec_id"));
        assertEquals("星光KTV(天河店)", company.getString("name"));
        assertEquals("{\"company_code\":\"C1001\"}", company.getString("company_ext"));
        assertEquals("{}", company.getString("ext"));
        assertEquals("1", company.getString("confirm"));

        JSONObject stores = askJson(page, "{\"action\":\"company_list\"}");
        assertEquals(2, stores.getJSONArray("list").length());
        assertEquals("广州市海珠区江南大道2号", stores.getJSONArray("list").getJSONObject(1).getString("addr"));
        assertEquals("S1001", stores.getJSONObject("now").getString("sec_id"));

        JSONObject user = askJson(page, "{\"action\":\"user_info\"}");
        assertEquals("1001", user.getString("uid"));
        assertEquals("张总", user.getString("uname"));
        assertEquals("老板", user.getString("tname"));
        assertEquals("13800000001", user.getString("phone"));

        assertEquals(10, askJson(page, "{\"action\":\"user_rights\",\"data\":\"-1\"}").getJSONArray("data").length());
        JSONArray some = askJson(page, "{\"action\":\"user_rights\",\"data\":\"23,62\"}").getJSONArray("data");
        assertEquals(2, some.length());
        assertEquals("账号审核", some.getJSONObject(1).getString("right_name"));

        JSONObject version = askJson(page, "{\"action\":\"version\"}");
        assertEquals("android", version.getString("system"));
        assertTrue(version.has("main_version") && version.has("sub_version"));
        assertEquals(0, askJson(page, "{\"action\":\"dark_mode\"}").getInt("data"));
        assertEquals(1, askJson(page, "{\"action\":\"notify_setting\"}").getInt("data"));

        AppShareDataManager.getInstance().cacheString("room", "user_ignore_report");
        assertEquals("[\"revenue\",\"sale\"]", ask(page, "{\"action\":\"report\"}", 1000));

        // encrypt: signed and encrypted with the key made from the token
        JSONObject sealed = askJson(page, "{\"action\":\"encrypt\",\"sign\":\"1\",\"data\":\"{\\\"order\\\":\\\"A1\\\"}\"}");
        assertEquals("0", sealed.getString("code"));
        String key = LanveRixEncryptUtil.generateDynamicKey(token, "YOUR_STATIC_ENV_KEY");
        JSONObject opened = new JSONObject(LanveRixEncryptUtil.decrypt(sealed.getString("data"), key));
        assertEquals("A1", opened.getString("order"));
        Map<String, Object> unsigned = new LinkedHashMap<>();
        for (String k : new String[]{"order", "timestamp", "nonce"}) {
            unsigned.put(k, opened.getString(k));
        }
        assertEquals(LanveRixEncryptUtil.signParam(unsigned, false, key), opened.getString("sign"));
        assertEquals("{\"order\":\"A1\"}", LanveRixEncryptUtil.decrypt(askJson(page,
                "{\"action\":\"encrypt\",\"sign\":\"0\",\"data\":\"{\\\"order\\\":\\\"A1\\\"}\"}").getString("data"), key));
        assertEquals("-1", askJson(page, "{\"action\":\"encrypt\",\"sign\":\"1\",\"data\":\"\"}").getString("code"));
        assertEquals("-3", askJson(page, "{\"action\":\"encrypt\",\"sign\":\"1\",\"data\":\"{}\"}").getString("code"));

        for (String unknown : new String[]{"{\"action\":\"fly\"}", "{\"action\":\"\"}", "{}"}) {
            JSONObject refused = askJson(page, unknown);
            assertEquals("-1", refused.getString("code"));
            assertEquals("暂不支持此功能", refused.getString("msg"));
        }
    }

    @Test
    public void pushWebOpensThePageItsTypeNamesAndPopWebAnswersTheOpener() throws Exception {
        loginAs("13800000001");
        LoginBusiness.recoverLoginedUser();
        EvTbsWebActivity opener = openPage(server.url() + "/manager_static/index.html#/index");
        EvTbsWebFragment page = opener.getWebFragment();
        Map<String, Class<?>> types = new LinkedHashMap<>();
        types.put("report", DayOrderDetailActivity.class);
        types.put("orderdetail", OrderDetailActivity.class);
        types.put("businessTotal", BusinessTotalActivity.class);
        types.put("roomReport", RoomReportActivity.class);
        types.put("sellReport", SellReportActivity.class);
        types.put("vipReport", VIPReportActivity.class);
        types.put("wisdomKTV", WisdomKTVReportActivity.class);
        types.put("find_detail", FindDetailController.class);
        types.put("game", GameActivity.class);
        types.put("room", RealRoomStatuActivity.class);
        types.put("other", EvTbsWebActivity.class);
        for (Map.Entry<String, Class<?>> type : types.entrySet()) {
            ask(page, "{\"action\":\"push_web\",\"type\":\"" + type.getKey() + "\",\"title\":\"T\",\"data\":\"http://h/p\"}", 0);
            Intent started = shadowOf(opener).getNextStartedActivity();
            assertEquals(type.getKey(), type.getValue().getName(), started.getComponent().getClassName());
            assertEquals("http://h/p", started.getStringExtra("url"));
        }
        ask(page, "{\"action\":\"push_web\",\"type\":\"selectDateTime\",\"data\":\"http://h/d\"}", 0);
        assertEquals(1000, openedForResult(opener).requestCode);
        ask(page, "{\"action\":\"push_web\",\"data\":\"\"}", 0);
        assertNull(shadowOf(opener).getNextStartedActivity());

        // a page opened for its answer; its pop_web hands "data" back, the opener's page gets onPageCallBack
        ask(page, "{\"action\":\"push_web\",\"enablePageCallBack\":\"1\",\"tag\":\"Pick\",\"data\":\"http://h/pick\"}", 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = openedForResult(opener);
        assertEquals(6666, forResult.requestCode);
        assertTrue(forResult.intent.getBooleanExtra("progress", false));
        EvTbsWebActivity child = openPage(forResult.intent);
        ask(child.getWebFragment(), "{\"action\":\"pop_web\",\"data\":\"{\\\"id\\\":7}\"}", 0);
        assertTrue(child.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        shadowOf(opener).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        assertTrue(sentToPage(page).toString(), sentToPage(page).contains("onPageCallBack={\"id\":7}"));

        // ext.closeCurrentPageOnPushed closes the page that pushed
        ask(page, "{\"action\":\"push_web\",\"ext\":\"{\\\"closeCurrentPageOnPushed\\\":true}\",\"data\":\"http://h/next\"}", 0);
        assertEquals("http://h/next", shadowOf(opener).getNextStartedActivity().getStringExtra("url"));
        assertTrue(opener.isFinishing());
    }

    @Test
    public void navigationUiToastAndVibrateDriveTheNativeScreen() throws Exception {
        loginAs("13800000001");
        LoginBusiness.recoverLoginedUser();
        EvTbsWebActivity activity = openPage(server.url() + "/manager_static/tool.html#/x");
        EvTbsWebFragment page = activity.getWebFragment();
        ask(page, "{\"action\":\"navigation\",\"data\":{\"title\":\"门店设置\",\"rightButtonType\":\"3\",\"rightButtonTitle\":"
                + "\"[{\\\"key\\\":\\\"save\\\",\\\"type\\\":1,\\\"text\\\":\\\"保存\\\"},{\\\"key\\\":\\\"more\\\",\\\"type\\\":1,\\\"text\\\":\\\"更多\\\"}]\"}}", 0);
        android.view.View nav = activity.findViewById(R.id.nav_header);
        assertNotNull(findText(nav, "门店设置"));
        clickText(nav, "更多");
        assertTrue(sentToPage(page).toString(), sentToPage(page).contains("NativeButtonClick={\"data\":\"more\",\"type\":1}"));
        ask(page, "{\"action\":\"navigation\",\"data\":{\"title\":\"二\",\"rightButtonType\":\"2\",\"rightButtonTitle\":\"完成\"}}", 0);
        clickText(nav, "完成");
        assertTrue(sentToPage(page).contains("NativeButtonClick={\"type\":1}"));
        ask(page, "{\"action\":\"navigation\",\"data\":{\"title\":\"三\",\"rightButtonType\":\"0\"}}", 0);
        assertNull(findText(nav, "完成"));

        ask(page, "{\"action\":\"ui\",\"data\":{\"enablePullToRefresh\":\"1\"}}", 0);
        assertTrue(page.isEnablePullToRefresh());
        ask(page, "{\"action\":\"toast\",\"data\":\"已保存\"}", 0);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        ask(page, "{\"action\":\"play_vibrate\"}", 0);
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
        assertNull(ask(page, "{\"action\":\"event\",\"data\":\"0\",\"eventId\":\"event_x\",\"param\":{\"a\":\"1\"}}", 0));
    }
}
