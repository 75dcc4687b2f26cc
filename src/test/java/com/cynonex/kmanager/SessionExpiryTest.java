/*
 * Checks how a session ends. Each test starts from a stored log-in brought back by a relaunch,
 * then waits for the expiry MaterialDialog with its exact message. In the first test the main
 * page's requests carry a token the server rejects. Confirming the dialog clears the user and
 * user.dat, finishes the main page and starts the splash, which in turn starts the log-in page.
 * The second test sends the page message straight into the main page's web view.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.activity.AppSplashActivity;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.activity.LoginActivity;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A reply with ret 90000 (or the page action invalid_token) shows the expiry dialog; confirming goes back to log-in. */
public class SessionExpiryTest extends AppTestBase {

    @Before
    public void loggedIn() {
        AppShareDataManager.getInstance().cacheBoolean(true, "protocol_auth");
        loginAs("13800000001");
        relaunchApp();
    }

    private static MaterialDialog expiryDialog() {
        // The match requires the exact message as well as the type and showing state, so a
        // different dialog open at the same time is not taken for the expiry one.
        TestSupport.pumpUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && d.isShowing()
                    && "用户授权信息已过期,请重新登录".contentEquals(((MaterialDialog) d).getContentView().getText());
        }, 10000);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the start of the class's activity (the main page also asks for permissions, at its own pace). */
    private static Intent started(Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        TestSupport.runClockUntil(() -> {
            // Drains started intents in order and skips those with no component or with another
            // class. The loop stops at the first match, so later starts stay queued for the next
            // call.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()) ? i : null;
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    @Test
    public void expiredTokenShowsTheDialogAndConfirmingReturnsToLogIn() {
        // The token is set after the relaunch and before the main page is built, so the page's
        // requests go out with it.
        AppShareDataManager.getInstance().mAccessToken = "a-token-the-server-no-longer-knows";
        EvTabBarActivity main = Robolectric.buildActivity(EvTabBarActivity.class).setup().get();

        expiryDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(AppShareDataManager.getInstance().mCurrentUser);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user.dat", 0).getAll().isEmpty());
        assertTrue(main.isFinishing());
        Intent splashIntent = started(main, AppSplashActivity.class);

        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class, splashIntent).setup().get();
        started(splash, LoginActivity.class);
    }

    @Test
    public void pageActionInvalidTokenShowsTheDialog() {
        EvTabBarActivity main = Robolectric.buildActivity(EvTabBarActivity.class).setup().get();
        TbsBridgeWebView page = main.findViewById(R.id.bridge_tbs_webview);
        page.dispatchPageMessage("nativeHandler", "{\"action\":\"invalid_token\"}", null);
        expiryDialog();
    }
}
