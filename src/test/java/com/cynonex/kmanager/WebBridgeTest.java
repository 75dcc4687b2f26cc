/*
 * Drives the JavaScript bridge of EvTbsWebActivity pages. Each test logs in, opens a page served
 * by the test server, sends JSON requests through PageSupport's ask or askJson, and checks the
 * answer or what the app did. The requests cover several areas: user, store, rights and version
 * data; encryption with a token-derived key; pushing and popping pages with results passed back;
 * native navigation buttons, toasts and vibration; server-backed renew, articles, auth checks and
 * payments; and handing images, files, links and URLs to other components. A page from another
 * host gets only the refusal message.
 */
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

/** The web-page bridge: what a page asks of the app and what it gets back. */
public class WebBridgeTest extends AppTestBase {

    /**
     * Building the activity and idling the main looper lets the fragment load its URL before the
     * page is asked anything.
     */
    static EvTbsWebActivity openPage(Intent intent) {
        EvTbsWebActivity page = Robolectric.buildActivity(EvTbsWebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    static EvTbsWebActivity openPage(String url) {
        // The url extra is the address the page loads; the Intent overload serves callers that
        // need other extras, such as a request for a result.
        return openPage(new Intent(RuntimeEnvironment.getApplication(), EvTbsWebActivity.class).putExtra("url", url));
    }

    /** The page last opened for its answer (taken off both lists of started pages). */
    static org.robolectric.shadows.ShadowActivity.IntentForResult openedForResult(Activity opener) {
        // An activity started for a result is recorded in both lists, so the plain entry is
        // drained first; later getNextStartedActivity checks then do not see it.
        shadowOf(opener).getNextStartedActivity();
        return shadowOf(opener).getNextStartedActivityForResult();
    }

    @Test
    public void pageReadsUserStoreAndAppInfoAndUnknownActionsAreRefused() throws Exception {
        loginAs("13800000001");
        LoginBusiness.recoverLoginedUser();
        AtomicBoolean loaded = new AtomicBoolean();
        // The report list is fetched and awaited before the page opens, so the report action below
        // has it loaded.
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

        // company nests its ext values as JSON strings: company_ext holds the store's
        // company_code, and ext is an empty object.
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

        // data "-1" asks for every right and returns ten; a comma list such as "23,62" returns
        // just those two, in that order.
        assertEquals(10, askJson(page, "{\"action\":\"user_rights\",\"data\":\"-1\"}").getJSONArray("data").length());
        JSONArray some = askJson(page, "{\"action\":\"user_rights\",\"data\":\"23,62\"}").getJSONArray("data");
        assertEquals(2, some.length());
        assertEquals("账号审核", some.getJSONObject(1).getString("right_name"));

        JSONObject version = askJson(page, "{\"action\":\"version\"}");
        assertEquals("android", version.getString("system"));
        assertEquals("1.0", version.getString("main_version"));
        assertEquals("1", version.getString("sub_version"));
        assertEquals(0, askJson(page, "{\"action\":\"dark_mode\"}").getInt("data"));
        assertEquals(1, askJson(page, "{\"action\":\"notify_setting\"}").getInt("data"));

        AppShareDataManager.getInstance().cacheString("room", "user_ignore_report");
        // With room stored in user_ignore_report, report answers a raw JSON array of the remaining
        // report keys, revenue and sale.
        assertEquals("[\"revenue\",\"sale\"]", ask(page, "{\"action\":\"report\"}", 1000));

        // encrypt: signed and encrypted with the key made from the token
        JSONObject sealed = askJson(page, "{\"action\":\"encrypt\",\"sign\":\"1\",\"data\":\"{\\\"order\\\":\\\"A1\\\"}\"}");
        assertEquals("0", sealed.getString("code"));
        // The key is rebuilt here from the same token and static string. With sign 1, the
        // decrypted object gains timestamp, nonce and a sign computed over order, timestamp and
        // nonce, in that order.
        String key = LanveRixEncryptUtil.generateDynamicKey(token, "YOUR_STATIC_ENV_KEY");
        JSONObject opened = new JSONObject(LanveRixEncryptUtil.decrypt(sealed.getString("data"), key));
        assertEquals("A1", opened.getString("order"));
        Map<String, Object> unsigned = new LinkedHashMap<>();
        // The LinkedHashMap keeps insertion order, so signParam receives the fields in the same
        // order as the signed payload.
        for (String k : new String[]{"order", "timestamp", "nonce"}) {
            unsigned.put(k, opened.getString(k));
        }
        assertEquals(LanveRixEncryptUtil.signParam(unsigned, false, key), opened.getString("sign"));
        assertEquals("{\"order\":\"A1\"}", LanveRixEncryptUtil.decrypt(askJson(page,
                "{\"action\":\"encrypt\",\"sign\":\"0\",\"data\":\"{\\\"order\\\":\\\"A1\\\"}\"}").getString("data"), key));
        // An empty data string gives code -1 and an empty JSON object gives -3.
        assertEquals("-1", askJson(page, "{\"action\":\"encrypt\",\"sign\":\"1\",\"data\":\"\"}").getString("code"));
        assertEquals("-3", askJson(page, "{\"action\":\"encrypt\",\"sign\":\"1\",\"data\":\"{}\"}").getString("code"));
        // no sign flag: encrypted as it is; a message cut short opens to nothing
        JSONObject plain = askJson(page, "{\"action\":\"encrypt\",\"data\":\"{\\\"order\\\":\\\"A2\\\"}\"}");
        assertEquals("{\"order\":\"A2\"}", LanveRixEncryptUtil.decrypt(plain.getString("data"), key));
        // Decrypting only the first 8 characters of the ciphertext returns null rather than
        // throwing.
        assertNull(LanveRixEncryptUtil.decrypt(plain.getString("data").substring(0, 8), key));

        // An unknown action, an empty action and a missing action all get code -1 with the same
        // refusal message.
        for (String unknown : new String[]{"{\"action\":\"fly\"}", "{\"action\":\"\"}", "{}"}) {
            JSONObject refused = askJson(page, unknown);
            assertEquals("-1", refused.getString("code"));
            assertEquals("暂不支持此功能", refused.getString("msg"));
        }

        // a page of another server gets nothing from the bridge
        JSONObject outside = askJson(openPage("http://h/act.html").getWebFragment(), "{\"action\":\"company\"}");
        // The page's host differs from the server's, so company is refused and the answer carries
        // no access_token.
        assertEquals("暂不支持此功能", outside.getString("msg"));
        assertFalse(outside.has("access_token"));
    }

    @Test
    public void pushWebOpensThePageItsTypeNamesAndPopWebAnswersTheOpener() throws Exception {
        loginAs("13800000001");
        LoginBusiness.recoverLoginedUser();
        EvTbsWebActivity opener = openPage(server.url() + "/manager_static/index.html#/index");
        EvTbsWebFragment page = opener.getWebFragment();
        // Each push_web type must start its named activity with data passed as the url extra; the
        // type "other" falls back to EvTbsWebActivity.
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
        // selectDateTime is started for a result with request code 1000 instead of as a plain
        // start.
        assertEquals(1000, openedForResult(opener).requestCode);
        ask(page, "{\"action\":\"push_web\",\"data\":\"\"}", 0);
        // A push_web with empty data starts nothing.
        assertNull(shadowOf(opener).getNextStartedActivity());

        // a page opened for its answer; its pop_web hands "data" back, the opener's page gets onPageCallBack
        ask(page, "{\"action\":\"push_web\",\"enablePageCallBack\":\"1\",\"tag\":\"Pick\",\"data\":\"" + server.url() + "/pick\"}", 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = openedForResult(opener);
        // enablePageCallBack 1 starts the child for a result with code 6666 and sets its progress
        // extra to true.
        assertEquals(6666, forResult.requestCode);
        assertTrue(forResult.intent.getBooleanExtra("progress", false));
        EvTbsWebActivity child = openPage(forResult.intent);
        ask(child.getWebFragment(), "{\"action\":\"pop_web\",\"data\":\"{\\\"id\\\":7}\"}", 0);
        assertTrue(child.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        // The child's result intent is handed to the opener by hand through receiveResult; the
        // opener then forwards the popped data to its page as onPageCallBack.
        shadowOf(opener).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        assertTrue(sentToPage(page).toString(), sentToPage(page).contains("onPageCallBack={\"id\":7}"));

        // ext.closeCurrentPageOnPushed closes the page that pushed
        ask(page, "{\"action\":\"push_web\",\"ext\":\"{\\\"closeCurrentPageOnPushed\\\":true}\",\"data\":\"http://h/next\"}", 0);
        assertEquals("http://h/next", shadowOf(opener).getNextStartedActivity().getStringExtra("url"));
        // closeCurrentPageOnPushed in ext finishes the opener after the new page is started.
        assertTrue(opener.isFinishing());
    }

    @Test
    public void navigationUiToastAndVibrateDriveTheNativeScreen() throws Exception {
        loginAs("13800000001");
        LoginBusiness.recoverLoginedUser();
        EvTbsWebActivity activity = openPage(server.url() + "/manager_static/tool.html#/x");
        EvTbsWebFragment page = activity.getWebFragment();
        // rightButtonType 3 takes a JSON array of buttons as a string, and clicking one sends
        // NativeButtonClick with that button's key and type.
        ask(page, "{\"action\":\"navigation\",\"data\":{\"title\":\"门店设置\",\"rightButtonType\":\"3\",\"rightButtonTitle\":"
                + "\"[{\\\"key\\\":\\\"save\\\",\\\"type\\\":1,\\\"text\\\":\\\"保存\\\"},{\\\"key\\\":\\\"more\\\",\\\"type\\\":1,\\\"text\\\":\\\"更多\\\"}]\"}}", 0);
        android.view.View nav = activity.findViewById(R.id.nav_header);
        assertNotNull(findText(nav, "门店设置"));
        clickText(nav, "更多");
        assertTrue(sentToPage(page).toString(), sentToPage(page).contains("NativeButtonClick={\"data\":\"more\",\"type\":1}"));
        // Type 2 takes a single title, and its click sends only type 1 with no key; type 0 then
        // removes the right button.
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
        // play_vibrate runs the vibrator for 300 ms.
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
        // The event action sends no answer back to the page.
        assertNull(ask(page, "{\"action\":\"event\",\"data\":\"0\",\"eventId\":\"event_x\",\"param\":{\"a\":\"1\"}}", 0));
    }

    @Test
    public void renewArticlesAuthAndPaymentsGoThroughTheServer() throws Exception {
        loginAs("13800000001");
        LoginBusiness.recoverLoginedUser();
        EvTbsWebFragment page = openPage(server.url() + "/manager_static/tool.html#/pay").getWebFragment();
        Object before = AppShareDataManager.getInstance().mCurrentUser;
        // renew replaces mCurrentUser with a new object, so the wait compares by reference; the
        // current store must then be among the new user's stores.
        ask(page, "{\"action\":\"renew\"}", 0);
        TestSupport.pumpUntil(() -> AppShareDataManager.getInstance().mCurrentUser != before, 10000);
        assertTrue(AppShareDataManager.getInstance().mCurrentUser.getStores().contains(AppShareDataManager.getInstance().mCurrentStore));

        ask(page, "{\"action\":\"read_article\",\"data\":{\"id\":11,\"publishTime\":\"2024-05-01\"}}", 0);
        assertEquals("[12]", askJson(page, "{\"action\":\"article_read_status\"}").getJSONArray("data").toString());

        String app = "\"appid\":\"stub-app\",\"authtoken\":\"stub-app-token\"";
        String wrong = "\"appid\":\"stub-app\",\"authtoken\":\"bad\"";
        // authvertify checks appid and authtoken with the server; a wrong token gets code -1 with
        // the no-permission message.
        assertEquals("授权验证通过", askJson(page, "{\"action\":\"authvertify\",\"data\":{" + app + "}}").getString("msg"));
        JSONObject refused = askJson(page, "{\"action\":\"authvertify\",\"data\":{" + wrong + "}}");
        assertEquals("-1", refused.getString("code"));
        assertEquals("授权失败:暂无权限", refused.getString("msg"));

        // payments only after auth/check; the payment stand-ins answer unpaid
        JSONObject wx = askJson(page, "{\"action\":\"wxpay\"," + app + ",\"data\":{\"appid\":\"wx1\",\"partnerid\":\"p\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"prepayid\":\"pp\",\"sign\":\"s\"}}");
        // The auth fields sit at the top level of the payment request and the order fields under
        // data; with both present, wxpay answers code 0.
        assertEquals("0", wx.getString("code"));
        assertEquals(1, wx.getJSONObject("data").getInt("status"));
        JSONObject ali = askJson(page, "{\"action\":\"alipay\"," + app + ",\"data\":\"order=1\"}");
        assertEquals(1, ali.getJSONObject("data").getInt("status"));
        // wxpay without data gets the parameter-error message, and alipay with a wrong token is
        // refused by the auth check.
        assertEquals("支付参数有误", askJson(page, "{\"action\":\"wxpay\"," + app + "}").getString("msg"));
        assertEquals("授权失败:暂无权限", askJson(page, "{\"action\":\"alipay\"," + wrong + ",\"data\":\"order=1\"}").getString("msg"));
    }

    @Test
    public void imagesFilesSharingAndOtherAppsAreHandedOn() throws Exception {
        loginAs("13800000001");
        LoginBusiness.recoverLoginedUser();
        EvTbsWebActivity activity = openPage(server.url() + "/manager_static/tool.html#/poster");
        EvTbsWebFragment page = activity.getWebFragment();
        // A 4×4 bitmap encoded as a PNG data URL is the image every process_image call below
        // sends.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP);

        // upload to the file service: the reply names the file the service now holds
        JSONObject uploaded = askJson(page, "{\"action\":\"process_image\",\"data\":{\"type\":2,\"imgBase64\":\"" + image + "\"}}");
        assertEquals("0", uploaded.getString("code"));
        // Downloading the returned file id from FileService must give back exactly the uploaded
        // PNG bytes.
        java.net.HttpURLConnection download = (java.net.HttpURLConnection) new java.net.URL(server.url()
                + "/FileService/downloadstorefile.do?fileid=" + uploaded.getString("data")).openConnection();
        assertArrayEquals(png.toByteArray(), download.getInputStream().readAllBytes());

        // the device's album: the media store hands out a stream for the new picture
        java.io.ByteArrayOutputStream album = new java.io.ByteArrayOutputStream();
        // Content ids 1 to 3 all map to the same stream, so the saved picture is caught whichever
        // of those ids the insert receives.
        for (int id = 1; id <= 3; id++) {
            shadowOf(activity.getContentResolver()).registerOutputStream(android.content.ContentUris.withAppendedId(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), album);
        }
        JSONObject saved = askJson(page, "{\"action\":\"process_image\",\"data\":{\"type\":0,\"imgBase64\":\"" + image + "\"}}");
        assertEquals(saved.toString(), "0", saved.getString("code"));
        assertTrue(album.size() > 0);
        // Type 1 opens the ppwToWechat popup, read through AppNavigationActivity's private field;
        // empty image data gets code -1.
        assertEquals("0", askJson(page, "{\"action\":\"process_image\",\"data\":{\"type\":1,\"imgBase64\":\"" + image + "\"}}").getString("code"));
        assertTrue(((com.example.zhouwei.library.CustomPopWindow) field(activity, com.cynonex.kmanager.base.AppNavigationActivity.class,
                "ppwToWechat")).getPopupWindow().isShowing());
        assertEquals("-1", askJson(page, "{\"action\":\"process_image\",\"data\":{\"type\":1,\"imgBase64\":\"\"}}").getString("code"));

        assertEquals("0", askJson(page, "{\"action\":\"share_link\",\"data\":{\"type\":0,\"shareUrl\":\"http://h/s\",\"title\":\"T\"}}").getString("code"));
        assertTrue(((com.example.zhouwei.library.CustomPopWindow) field(activity, com.cynonex.kmanager.base.AppNavigationActivity.class,
                "ppwToWechatSimple")).getPopupWindow().isShowing());

        // The export dialog shows the name without its ../ prefix; a request without a url gets
        // code -1.
        assertEquals("0", askJson(page, "{\"action\":\"export_file\",\"data\":{\"name\":\"../日报.txt\",\"url\":\"data:text/plain;base64,"
                + android.util.Base64.encodeToString("营业额".getBytes("UTF-8"), android.util.Base64.NO_WRAP) + "\"}}").getString("code"));
        com.afollestad.materialdialogs.MaterialDialog export = (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("导出文件日报.txt", export.getContentView().getText().toString());
        assertEquals("-1", askJson(page, "{\"action\":\"export_file\",\"data\":{\"name\":\"a.txt\"}}").getString("code"));

        // Platform web starts an ACTION_VIEW intent for the url; without a url the code is -2, and
        // an unknown platform gets the unsupported-type message.
        assertEquals("0", askJson(page, "{\"action\":\"open_other_app\",\"data\":{\"platform\":\"web\",\"url\":\"http://h/out\"}}").getString("code"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://h/out", browser.getDataString());
        assertEquals("-2", askJson(page, "{\"action\":\"open_other_app\",\"data\":{\"platform\":\"web\"}}").getString("code"));
        assertEquals("暂不支持该类型", askJson(page, "{\"action\":\"open_other_app\",\"data\":{\"platform\":\"fax\"}}").getString("msg"));
    }
}
