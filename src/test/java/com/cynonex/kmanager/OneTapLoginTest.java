/*
 * Launches the app from the splash with consent given and no one logged in, sets the number the
 * phone reports, and checks which page the one-tap log-in leads to and what it leaves stored. A
 * known number with stores ends on EvTabBarActivity with the user, the app id and the access token
 * stored. No number, an unknown number, or a known one without stores ends on LoginActivity with a
 * toast where the test expects one and no current user.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.cynonex.kmanager.activity.AppSplashActivity;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.activity.LoginActivity;
import com.cynonex.kmanager.util.AppShareDataManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A launch without a log-in asks get_jy_status and logs in with one tap on this phone's number, else opens LoginActivity. */
public class OneTapLoginTest extends AppTestBase {

    @Before
    public void launchWithConsentAndNoLogin() {
        // Consent is cached under "protocol_auth" before the relaunch, so the relaunched app
        // starts with consent already given.
        AppShareDataManager.getInstance().cacheBoolean(true, "protocol_auth");
        relaunchApp();                       // the SDKs that wait for consent start with the app
    }

    private void phoneNumber(String number) {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Robolectric's TelephonyManager shadow reports this as the line number; null means the
        // phone reports none.
        shadowOf(tm).setLine1Number(number);
    }

    /** Launches the splash and returns the page the log-in leads to. */
    private String launch() {
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        // Advances the clock until the splash has started a page, failing after ten seconds;
        // getNextStartedActivity then removes the intent it returns.
        TestSupport.runClockUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void oneTapWithThisPhonesNumberLogsIn() {
        // A number with the +86 prefix still logs in, as user 1001.
        phoneNumber("+8613800000001");
        assertEquals(EvTabBarActivity.class.getName(), launch());
        assertEquals(1001, AppShareDataManager.getInstance().mCurrentUser.getUid());
        assertEquals("stub-onelogin-app", AppShareDataManager.getInstance().getCacheString("oneLoginAppId"));
        // The token stored in the "user.dat" preferences must equal the one held in memory.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("user.dat", 0).getString("access_token", null);
        assertEquals(AppShareDataManager.getInstance().mAccessToken, saved);
    }

    @Test
    public void withoutANumberOrWithAnUnknownOrRefusedOneItOpensTheCodeLogIn() {
        phoneNumber(null);
        assertEquals(LoginActivity.class.getName(), launch());

        // An unknown number is refused with a toast and leaves no user logged in.
        phoneNumber("13900000000");
        assertEquals(LoginActivity.class.getName(), launch());
        assertEquals("一键登录失败,请使用验证码登录", ShadowToast.getTextOfLatestToast());
        assertNull(AppShareDataManager.getInstance().mCurrentUser);

        phoneNumber("13800000003");                // known, but has no stores: refused
        assertEquals(LoginActivity.class.getName(), launch());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("授权场所获取失败"));
        assertNull(AppShareDataManager.getInstance().mCurrentUser);
    }
}
