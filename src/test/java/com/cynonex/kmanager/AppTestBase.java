package com.cynonex.kmanager;

import com.cynonex.kmanager.util.AppShareDataManager;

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
}
