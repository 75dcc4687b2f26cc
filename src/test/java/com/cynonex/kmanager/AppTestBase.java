package com.cynonex.kmanager;

import com.cynonex.kmanager.api.LoginResponse;
import com.cynonex.kmanager.app.LanveRixApplication;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.LanveRixLoginUtil;
import com.lanverix.commonlib.http.EvHttpResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Logs in through the app's business code (SMS code from the stand-in server), as LoginActivity does; returns the reply. */
    protected static LoginResponse loginAs(String phone) {
        Object[] reply = new Object[1];
        EvHttpResponseListener<Object> listener = new EvHttpResponseListener<Object>() {
            public void onCompleted() { }
            public void onSuccessful(Object r) { reply[0] = r; }
            public void onFailure(String msg, int code) { reply[0] = msg; }
        };
        LoginBusiness.sendEncryptSMS(phone, String.valueOf(System.currentTimeMillis() / 1000), (EvHttpResponseListener) listener);
        TestSupport.pumpUntil(() -> reply[0] != null, 10000);
        reply[0] = null;
        LoginBusiness.login(phone, server.lastCode(phone), (EvHttpResponseListener) listener);
        TestSupport.pumpUntil(() -> reply[0] != null, 10000);
        LanveRixLoginUtil.onLogin(reply[0], RuntimeEnvironment.getApplication());
        return (LoginResponse) reply[0];
    }

    /** Logs in and makes the first store current, as the main page does when nothing else is stored. */
    protected static void loginWithFirstStore(String phone) {
        AppShareDataManager.getInstance().mCurrentStore = loginAs(phone).getUser().getStores().get(0);
    }

    /** A new start of the app's process: nothing kept in memory, the Application starts again on the stored files. */
    protected static void relaunchApp() {
        AppShareDataManager data = AppShareDataManager.getInstance();
        data.mCurrentUser = null;
        data.mCurrentStore = null;
        data.mAccessToken = null;
        ((LanveRixApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    /** Lets requests still under way finish and hands their answers over, so none lands in the next test. */
    @After
    public void settleRequests() {
        okhttp3.Dispatcher calls = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        TestSupport.pumpUntil(() -> calls.runningCallsCount() == 0, 15000);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A response listener that only hands on the successful answer. */
    protected static class Listener<T> implements EvHttpResponseListener<T> {
        private final java.util.function.Consumer<T> done;

        protected Listener(java.util.function.Consumer<T> done) {
            this.done = done;
        }

        @Override
        public void onSuccessful(T t) {
            done.accept(t);
        }

        @Override
        public void onFailure(String error, int code) {
        }

        @Override
        public void onCompleted() {
        }
    }
}
