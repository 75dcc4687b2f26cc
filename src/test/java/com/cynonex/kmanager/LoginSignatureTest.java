/*
 * Checks that a log-in reply is handed on only when its signature matches the user and token it
 * carries. loginAnswered serves a changed copy of a real reply from a local HTTP server and points
 * the app at that server through the kmanager.server property. It then calls LoginBusiness.login
 * and waits for either callback. The test changes one part of the reply at a time and expects each
 * change to fail.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonex.kmanager.api.LoginResponse;
import com.cynonex.kmanager.business.LoginBusiness;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/** The signature log-in rests on: LoginBusiness hands on a log-in reply only with the signature of its own user and token. */
public class LoginSignatureTest extends AppTestBase {

    /** Answers the app's log-in request with a changed copy of a real reply; returns what LoginBusiness hands on. */
    private static Object loginAnswered(JsonObject reply, Consumer<JsonObject> change) throws Exception {
        // The deep copy keeps each change away from the shared reply, which is reused by every
        // later assertion.
        JsonObject copy = reply.deepCopy();
        change.accept(copy);
        byte[] body = copy.toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 makes the system pick a free port, which is read back below through
        // getAddress().getPort().
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same body with status 200, so any URL the log-in requests receives
        // the changed reply.
        local.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        local.start();
        System.setProperty("kmanager.server", "http://127.0.0.1:" + local.getAddress().getPort());
        // The one-element array lets the anonymous listener store the outcome; null means no
        // callback has come yet, which pumpUntil polls for.
        Object[] result = new Object[1];
        try {
            LoginBusiness.login("13800000001", "000000", new EvHttpResponseListener<LoginResponse>() {
                public void onCompleted() { }
                public void onSuccessful(LoginResponse r) { result[0] = r; }
                // A failure is stored as the message with the code appended, so code -1 yields the
                // message ending in "-1" that the assertions compare.
                public void onFailure(String msg, int code) { result[0] = msg + code; }
            });
            TestSupport.pumpUntil(() -> result[0] != null, 10000);
        } finally {
            // Done in finally so that a throwing log-in or wait still stops the server and
            // restores the shared server address for later tests.
            local.stop(0);
            System.setProperty("kmanager.server", server.url());
        }
        return result[0];
    }

    @Test
    public void aLoginReplyPassesOnlyWithTheSignatureOfItsOwnUserAndToken() throws Exception {
        // Real replies for two users come from loginAs, round-tripped through Gson into mutable
        // JSON trees.
        JsonObject one = JsonParser.parseString(EvGsonUtil.toJson(loginAs("13800000001"))).getAsJsonObject();
        JsonObject two = JsonParser.parseString(EvGsonUtil.toJson(loginAs("13800000002"))).getAsJsonObject();
        // Unchanged replies must pass, which shows the local-server path itself works before the
        // changed cases are checked.
        assertTrue(loginAnswered(one, r -> { }) instanceof LoginResponse);
        assertTrue(loginAnswered(two, r -> { }) instanceof LoginResponse);

        // Each case changes one thing: the other user's token, uid swapped to 1002, the other
        // user's sign, a non-signature, no sign, or no user; all must fail with code -1.
        assertEquals("签名校验异常-1", loginAnswered(one, r -> r.add("access_token", two.get("access_token"))));
        assertEquals("签名校验异常-1", loginAnswered(one, r -> r.getAsJsonObject("user").addProperty("uid", 1002)));
        assertEquals("签名校验异常-1", loginAnswered(one, r -> r.add("sign", two.get("sign"))));
        assertEquals("签名校验异常-1", loginAnswered(one, r -> r.addProperty("sign", "not-a-sign")));
        assertEquals("签名校验异常-1", loginAnswered(one, r -> r.remove("sign")));
        assertEquals("签名校验异常-1", loginAnswered(one, r -> r.remove("user")));
    }
}
