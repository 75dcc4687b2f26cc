package com.cynonex.kmanager;

import com.cynonex.kmanager.api.LoginResponse;
import com.cynonex.kmanager.api.SendSMSResponse;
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
 * Base of the tests that run the app: one stand-in server for the whole run, the app pointed at it,
 * and no store left over from an earlier test (the Application restores user and token itself).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @Before
    public void pointAppAtStandInServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("kmanager.server", server.url());
        AppShareDataManager.getInstance().mCurrentStore = null;
    }

    /** Lets requests still under way finish and hands their answers over, so none lands in the next test. */
    @After
    public void settleRequests() {
        okhttp3.Dispatcher calls = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        TestSupport.pumpUntil(() -> calls.runningCallsCount() == 0, 15000);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own business code (SMS code read from the server) and picks the first store, as the main page does. */
    protected void loginAs(String phone) {
        AppShareDataManager data = AppShareDataManager.getInstance();
        data.mCurrentUser = null;
        data.mAccessToken = null;
        String earlier = server.lastCode(phone);
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        LoginBusiness.sendEncryptSMS(phone, ts, new Listener<SendSMSResponse>(r -> { }));
        TestSupport.pumpUntil(() -> server.lastCode(phone) != null && !server.lastCode(phone).equals(earlier), 10000);
        LoginBusiness.login(phone, server.lastCode(phone), new Listener<LoginResponse>(
                r -> LanveRixLoginUtil.onLogin(r, RuntimeEnvironment.getApplication())));
        TestSupport.pumpUntil(() -> data.mCurrentUser != null && data.mCurrentUser.getPhone().equals(phone), 10000);
        data.mCurrentStore = data.mCurrentUser.getStores().get(0);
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
