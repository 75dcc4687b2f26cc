/*
 * Drives the log-in page against the test server. The phone number is typed, the code button asks
 * the server to send a code, and the test reads that code back from the server. The built page is
 * kept in the login field so the @After step can stop its countdown. The tests cover a good log-in
 * that saves the token and opens the main page, each refusal on bad input, and a user with no
 * stores.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.activity.LoginActivity;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.view.CountDownTimerButton;

import org.junit.After;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in with the phone number and the code the server sent. */
public class SmsLoginTest extends AppTestBase {

    private LoginActivity login;

    private LoginActivity openLogin() {
        // Consent is stored before the page is built, so the page starts as if the protocol had
        // already been agreed.
        AppShareDataManager.getInstance().cacheBoolean(true, "protocol_auth");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return login;
    }

    /** The countdown runs on a timer thread that would tick into the next test. */
    @After
    public void stopCountdown() {
        ((CountDownTimerButton) login.findViewById(R.id.login_btn_phonecode)).stopTimer();
    }

    private void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Clicks the code button and waits until the server has recorded a code for this phone, then
     * returns that code. The wait watches the server, not the page.
     */
    private String requestCode(LoginActivity login, String phone) {
        type(login, R.id.login_edt_phone, phone);
        login.findViewById(R.id.login_btn_phonecode).performClick();
        TestSupport.pumpUntil(() -> server.lastCode(phone) != null, 10000);
        return server.lastCode(phone);
    }

    @Test
    public void codeFromTheServerLogsInAndOpensTheMainPage() {
        openLogin();
        String code = requestCode(login, "13800000001");
        // The wait ends when the phone field is disabled, which shows the page took the request
        // and started its countdown.
        TestSupport.pumpUntil(() -> !login.findViewById(R.id.login_edt_phone).isEnabled(), 5000);

        type(login, R.id.login_edt_code, code);
        // The agreement box is ticked before logging in. Without it the tap is refused, as the
        // next test shows.
        login.findViewById(R.id.check_normal_mode).performClick();
        login.findViewById(R.id.login_btn_login).performClick();

        TestSupport.pumpUntil(login::isFinishing, 10000);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(EvTabBarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1001, AppShareDataManager.getInstance().mCurrentUser.getUid());
        // The token must be saved to user.dat under access_token and match the one held in memory.
        // assertNotNull rules out both being null.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("user.dat", 0).getString("access_token", null);
        assertEquals(AppShareDataManager.getInstance().mAccessToken, saved);
        assertNotNull(saved);
    }

    @Test
    public void badInputIsRefusedWithTheCodesMessages() {
        openLogin();
        // Seven digits is too short for a phone number, so the code button answers at once with
        // the phone-number toast.
        type(login, R.id.login_edt_phone, "1380000");
        login.findViewById(R.id.login_btn_phonecode).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        String code = requestCode(login, "13800000002");
        // The toast is read straight after the tap, so a three-digit code is refused before any
        // reply could arrive.
        type(login, R.id.login_edt_code, "123");
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals("请填写短信验证码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_edt_code, code);
        // Consent is taken back while the box is still unticked, so this tap gives the
        // read-and-agree toast.
        AppShareDataManager.getInstance().cacheBoolean(false, "protocol_auth");
        login.findViewById(R.id.login_btn_login).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请阅读并同意"));

        // ticked, the app asks for the consent the unticked tap did not give
        login.findViewById(R.id.check_normal_mode).performClick();
        login.findViewById(R.id.login_btn_login).performClick();
        MaterialDialog consent = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertFalse(AppShareDataManager.getInstance().getCacheBoolean("protocol_auth"));
        consent.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppShareDataManager.getInstance().getCacheBoolean("protocol_auth"));

        // Picks a six-digit code that surely differs from the real one: 000000, unless that was
        // the code, in which case 111111.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(login, R.id.login_edt_code, wrong);
        // Reset so that the wait below ends only on the toast from this failed log-in.
        ShadowToast.reset();
        login.findViewById(R.id.login_btn_login).performClick();
        TestSupport.pumpUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        assertNull(AppShareDataManager.getInstance().mCurrentUser);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aUserWithNoStoresIsRefusedWithItsMessage() {
        LoginActivity login = openLogin();
        type(login, R.id.login_edt_code, requestCode(login, "13800000003"));
        login.findViewById(R.id.check_normal_mode).performClick();
        login.findViewById(R.id.login_btn_login).performClick();

        // String.valueOf turns a missing toast text into "null", so the check stays false instead
        // of throwing until the toast appears.
        TestSupport.pumpUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("授权场所获取失败"), 10000);
        assertNull(AppShareDataManager.getInstance().mCurrentUser);
        // No token may be saved when the log-in fails at the store step.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("user.dat", 0).getString("access_token", null));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
