package com.cynonex.kmanager;

import com.cynonex.kmanager.api.LoginResponse;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.LanveRixLoginUtil;
import com.lanverix.commonlib.http.EvHttpResponseListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * Base of the tests that run the app: a fresh stand-in server for each test, the app pointed at it,
 * and no store left over from an earlier test (the Application restores user and token itself).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @Before
    public void pointAppAtStandInServer() throws Exception {
        // a fresh server each test, so what one test changes on it does not reach the next
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(0);
        System.setProperty("kmanager.server", server.url());
        AppShareDataManager.getInstance().mCurrentStore = null;
        // screens of earlier tests are never destroyed, so they would stay subscribed to the app's event bus
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Logs in through the app's own business code (code from the server, then LanveRixLoginUtil.onLogin). */
    protected static void loginAs(String phone) {
        AtomicReference<Object> reply = new AtomicReference<>();
        EvHttpResponseListener<Object> listener = new EvHttpResponseListener<Object>() {
            public void onCompleted() { }
            public void onSuccessful(Object o) { reply.set(o); }
            public void onFailure(String msg, int code) { reply.set(msg); }
        };
        LoginBusiness.sendEncryptSMS(phone, String.valueOf(System.currentTimeMillis() / 1000), (EvHttpResponseListener) listener);
        TestSupport.pumpUntil(() -> reply.get() != null, 10000);
        reply.set(null);
        LoginBusiness.login(phone, server.lastCode(phone), (EvHttpResponseListener) listener);
        TestSupport.pumpUntil(() -> reply.get() != null, 10000);
        LanveRixLoginUtil.onLogin((LoginResponse) reply.get(), RuntimeEnvironment.getApplication());
    }
}
