/*
 * Checks the push of a web page's image to the store's official-account followers from
 * EvTbsWebActivity. pushFromPage sends the page's process_image message into the web view, waits
 * for a new popup and taps its push button. The test runs at most six rounds. Each round either
 * confirms a dialog whose tip carries the month's running count or stops on the limit toast.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.activity.EvTbsWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A page's image pushed to the store's official-account followers, four times a month at most. */
public class GroupMessageTest extends AppTestBase {

    // a 1x1 PNG, as a page hands it over
    private static final String IMAGE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    /** The page asks for the share sheet with the official-account push; taps that button. */
    private static void pushFromPage(EvTbsWebActivity page) {
        // Keeping the latest popup lets the wait below spot the new one by identity.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        page.getWebFragment().getmWebView().dispatchPageMessage("nativeHandler",
                "{\"action\":\"process_image\",\"data\":{\"type\":1,\"groupMsg\":\"1\",\"imgBase64\":\"" + IMAGE + "\"}}", null);
        TestSupport.pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before, 10000);
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_wechat_mp).getVisibility());
        // Clearing old toasts means the round's later toast check sees only what this push raised.
        ShadowToast.reset();
        sheet.findViewById(R.id.btn_wechat_mp).performClick();
    }

    @Test
    public void imageIsUploadedAndSentUntilTheMonthlyLimit() {
        loginAs("13800000001");
        FeedbackTest.useStore("S1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvTbsWebActivity.class)
                .putExtra("url", server.url() + "/manager_static/store.html#/poster").putExtra("title", "海报");
        EvTbsWebActivity page = Robolectric.buildActivity(EvTbsWebActivity.class, intent).setup().get();

        // -1 means no count seen yet, so the first round accepts whatever count the server
        // reports.
        int sent = -1;
        for (int round = 0; round < 6; round++) {
            pushFromPage(page);
            TestSupport.pumpUntil(() -> ShadowToast.getLatestToast() != null
                    || (ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()), 10000);
            // A toast instead of the dialog means the monthly limit is reached, and the loop ends.
            if (ShadowToast.getLatestToast() != null) {
                assertEquals("本月次数已用完", ShadowToast.getTextOfLatestToast());
                break;
            }
            MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
            String tip = confirm.getContentView().getText().toString();
            // The regex takes the digits between 本月累计 and 次 in the tip; a tip containing 本月累计2次
            // gives 2.
            int count = Integer.parseInt(tip.replaceAll(".*本月累计(\\d+)次.*", "$1"));
            // Each later round must report one more than the last, so 1, 2, 3 passes while a
            // skipped or repeated count fails, with the tip shown as the message.
            assertTrue(tip, sent < 0 || count == sent + 1);
            sent = count;
            confirm.getActionButton(DialogAction.POSITIVE).performClick();
            TestSupport.pumpUntil(() -> ShadowToast.getLatestToast() != null, 10000);
            assertEquals("成功发送给公众号粉丝", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(3, sent);   // the fourth push was the last one allowed
    }
}
