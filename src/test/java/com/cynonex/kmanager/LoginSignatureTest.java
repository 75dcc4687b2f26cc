package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynonex.kmanager.api.LoginResponse;
import com.cynonex.kmanager.api.SendSMSResponse;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.cynonex.kmanager.util.LanveRixEncryptUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;

import org.hashids.Hashids;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** The signatures log-in rests on: the server's on log-in replies (checked by the app), the app's on SMS requests (checked by the server). */
public class LoginSignatureTest extends AppTestBase {

    private static LoginResponse altered(JsonObject reply, Consumer<JsonObject> change) {
        JsonObject copy = reply.deepCopy();
        change.accept(copy);
        return EvGsonUtil.toType(copy.toString(), LoginResponse.class);
    }

    @Test
    public void aLoginReplyPassesOnlyWithTheSignatureOfItsOwnUserAndToken() {
        JsonObject one = JsonParser.parseString(EvGsonUtil.toJson(loginAs("13800000001"))).getAsJsonObject();
        JsonObject two = JsonParser.parseString(EvGsonUtil.toJson(loginAs("13800000002"))).getAsJsonObject();
        assertTrue(altered(one, r -> { }).signValidated());
        assertTrue(altered(two, r -> { }).signValidated());

        assertFalse(altered(one, r -> r.add("access_token", two.get("access_token"))).signValidated());
        assertFalse(altered(one, r -> r.getAsJsonObject("user").addProperty("uid", 1002)).signValidated());
        assertFalse(altered(one, r -> r.add("sign", two.get("sign"))).signValidated());
        assertFalse(altered(one, r -> r.addProperty("sign", "not-a-sign")).signValidated());
        assertFalse(altered(one, r -> r.remove("sign")).signValidated());
        assertFalse(altered(one, r -> r.remove("user")).signValidated());
    }

    /** Posts a send_valid_message body as the app does and returns the server's message. */
    private static String send(String phone, String hashedPhone, String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("nonce", "n" + System.nanoTime());
        map.put("sign", LanveRixEncryptUtil.signLoginSmsParam(map, false, key));
        map.put("phone", hashedPhone);
        String[] msg = new String[1];
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(EvNetworkConfig.getBaseUrl() + "/manager_app/user/send_valid_message",
                new EvHttpResponseListener<SendSMSResponse>() {
                    public void onCompleted() { }
                    public void onSuccessful(SendSMSResponse r) { msg[0] = r.getMsg(); }
                    public void onFailure(String m, int code) { msg[0] = m; }
                }, SendSMSResponse.class, EvGsonUtil.toJson(map));
        TestSupport.pumpUntil(() -> msg[0] != null, 10000);
        return msg[0];
    }

    private static String hash(String phone) {
        return new Hashids(LanveRixEncryptUtil.HASH_SALT).encode(Long.parseLong(phone));
    }

    @Test
    public void theServerSendsACodeOnlyToARequestSignedWithTheAppsKey() {
        String key = LanveRixEncryptUtil.BIG_DATA_SEC_KEY;
        assertEquals("验证码已发送", send("13800000002", hash("13800000002"), key));
        assertEquals("签名错误", send("13800000002", hash("13800000002"), key + "x"));
        assertEquals("签名错误", send("13800000001", hash("13800000002"), key));     // signed for another number
        assertEquals("手机号格式错误", send("13800000002", "13800000002", key));      // phone not hashed
        assertEquals("该手机号未开通账号", send("13900000000", hash("13900000000"), key));
    }
}
