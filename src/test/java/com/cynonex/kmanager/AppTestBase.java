package com.cynonex.kmanager;

import com.cynonex.kmanager.api.LoginResponse;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.LanveRixLoginUtil;
import com.lanverix.commonlib.http.EvHttpResponseListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** Logs in through the app's own business code (code sent, then login, then onLogin). */
    protected static void loginAs(String phone) {
        LoginBusiness.sendEncryptSMS(phone, String.valueOf(System.currentTimeMillis()), new Listener<>());
        TestSupport.pumpUntil(() -> server.lastCode(phone) != null, 10000);
        LoginResponse[] reply = new LoginResponse[1];
        LoginBusiness.login(phone, server.lastCode(phone), new Listener<LoginResponse>() {
            @Override
            public void onSuccessful(LoginResponse r) {
                reply[0] = r;
            }
        });
        TestSupport.pumpUntil(() -> reply[0] != null, 10000);
        LanveRixLoginUtil.onLogin(reply[0], null);
    }

    private static class Listener<T> implements EvHttpResponseListener<T> {
        @Override
        public void onSuccessful(T t) {
        }

        @Override
        public void onFailure(String msg, int code) {
        }

        @Override
        public void onCompleted() {
        }
    }
}
