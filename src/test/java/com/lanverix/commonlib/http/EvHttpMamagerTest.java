/*
 * Runs EvHttpMamager against a local HttpServer started before and stopped after each test. Each
 * test stores the body to serve in reply, sends a post or download through the manager, and waits
 * through TestSupport.pumpUntil for the listener's outcome. The cases check how the reply's ret
 * code, an unparsable or empty body, and a response shorter than its declared length turn into
 * success or failure.
 */
package com.lanverix.commonlib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.cynonex.kmanager.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** How the HTTP manager turns the server's replies into success or failure. */
@RunWith(RobolectricTestRunner.class)
public class EvHttpMamagerTest {

    private HttpServer server;
    /**
     * Read by the server's handler on its own thread at request time, so it must be set before the
     * request is sent.
     */
    private String reply;
    /**
     * Added to the Content-Length header; it is 0 in each fresh test instance, and a positive
     * value promises more bytes than are written.
     */
    private int missingBytes;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the OS for a free port, which the requests read back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body; otherwise, for example, the 9 UTF-8 bytes of the
            // download text with missingBytes 100 give a header of 109 while only 9 are written.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length + missingBytes);
            if (body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            // Closing before the declared length is reached cuts the response short, which the
            // failing download relies on.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Posts to the local server and waits for the listener's answer. */
    private Result post(String body) {
        reply = body;
        Result result = new Result();
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(
                "http://127.0.0.1:" + server.getAddress().getPort() + "//manager_app/x",
                new EvHttpResponseListener<EvBaseResponse>() {
                    @Override
                    public void onCompleted() {
                        result.completed = true;
                    }

                    @Override
                    public void onSuccessful(EvBaseResponse response) {
                        result.success = response;
                        result.done = true;
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        result.msg = msg;
                        result.code = code;
                        result.done = true;
                    }
                }, EvBaseResponse.class, "{}");
        // Only onSuccessful and onFailure set done, so the wait ends on the outcome; the assert
        // after it then requires onCompleted to have run by that point as well.
        TestSupport.pumpUntil(() -> result.done, 10000);
        assertTrue(result.completed);
        return result;
    }

    @Test
    public void retZeroIsSuccess() {
        Result r = post("{\"ret\":0,\"msg\":\"ok\"}");
        assertEquals("ok", r.success.getMsg());
    }

    @Test
    public void listedRetCodesGiveTheirOwnMessages() {
        // For 80004 and 90002 the manager replaces the server's msg with a fixed message, while
        // code 123 passes the server's msg and code through unchanged.
        Result busy = post("{\"ret\":80004,\"msg\":\"x\"}");
        assertNull(busy.success);
        assertEquals(80004, busy.code);
        assertEquals("服务器繁忙,请稍后再试", busy.msg);

        Result noAuth = post("{\"ret\":90002,\"msg\":\"x\"}");
        assertEquals(90002, noAuth.code);
        assertEquals("暂无权限", noAuth.msg);

        Result other = post("{\"ret\":123,\"msg\":\"the server's words\"}");
        assertEquals(123, other.code);
        assertEquals("the server's words", other.msg);
    }

    @Test
    public void notLoggedInBroadcastsInvalidToken() {
        Context context = RuntimeEnvironment.getApplication();
        boolean[] received = new boolean[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received[0] = true;
            }
        }, new IntentFilter("com.cynonex.kmanager.invalidtoken"));

        Result r = post("{\"ret\":90000,\"msg\":\"x\"}");
        assertEquals(90000, r.code);
        assertEquals("暂未登录", r.msg);
        // The broadcast has to have arrived by the time the failure callback is seen, since the
        // test waits only for that callback.
        assertTrue(received[0]);
    }

    @Test
    public void badOrEmptyBodyIsAFailureWithCode555() {
        Result bad = post("<html>oops</html>");
        assertEquals(555, bad.code);
        assertEquals("请求失败，请稍后再试", bad.msg);

        // An empty reply is sent with no body at all and gives a different message from the
        // unparsable one, under the same code 555.
        Result empty = post("");
        assertEquals(555, empty.code);
        assertEquals("您的网络状况不佳，请检查网络连接", empty.msg);
    }

    @Test
    public void aDownloadIsSavedWholeOrFailsWhenTheConnectionDrops() throws Exception {
        reply = "营业额";
        String[] saved = download();
        assertEquals("saved", saved[0]);
        assertEquals("营业额", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(saved[1])), StandardCharsets.UTF_8));

        missingBytes = 100;
        assertEquals("文件下载失败", download()[0]);
    }

    private String[] download() {
        String[] result = new String[2];
        EvHttpMamager.getInstance().sendAsyncGetFileRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/f",
                "report.txt", new EvHttpResponseListener<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onSuccessful(String path) {
                        result[1] = path;
                        result[0] = "saved";
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        result[0] = msg;
                    }
                });
        // Both callbacks set result[0], so either ends the wait; onSuccessful writes the path
        // first, so it is already in place when the condition turns true.
        TestSupport.pumpUntil(() -> result[0] != null, 10000);
        return result;
    }

    /**
     * A mutable holder, because the anonymous listener cannot assign the caller's local variables.
     */
    private static class Result {
        boolean done;
        boolean completed;
        EvBaseResponse success;
        String msg;
        int code;
    }
}
