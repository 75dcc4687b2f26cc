/*
 * Runs one cold launch with a log-in already saved on the device. The user is stored, push
 * registration is cleared, and the app is relaunched so that the saved user and store come back
 * from storage. The splash page then runs on the test clock until it finishes. By then it has
 * started the main page, swapped the restored user object for a new one with the same uid, marked
 * the push alias as registered and tagged the device. The report list is checked last because it
 * keeps loading after the splash is gone.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cynonex.kmanager.activity.AppSplashActivity;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.bean.User;
import com.cynonex.kmanager.business.OtherBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.LanveRixPushMessageUtil;
import com.lanverix.commonlib.util.EvDateTimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

/** A launch with a saved log-in renews it, registers push, loads the report list and opens the main page. */
public class SavedLoginLaunchTest extends AppTestBase {

    @Test
    public void savedLoginIsRenewedAndOpensTheMainPage() {
        AppShareDataManager data = AppShareDataManager.getInstance();
        data.cacheBoolean(true, "protocol_auth");
        loginAs("13800000002");
        // Alias and tag are removed first, so the push_alias_success flag and the title tag found
        // later prove that this launch registered them, not the earlier log-in.
        LanveRixPushMessageUtil.aliyunRemoveAccountAliasAndTag();   // push not registered on this device yet
        // the launch ad was already seen today
        data.cacheString(EvDateTimeUtil.date2Str(new Date(), EvDateTimeUtil.FORMAT_YMD), "last_guide_date");

        // The relaunch only restores from storage, so the checks below see the user, the store and
        // a still-false alias flag before any splash page has run.
        relaunchApp();
        User restored = data.mCurrentUser;
        assertEquals(1002, restored.getUid());
        assertEquals("S1001", data.mCurrentStore.getSec_id());
        assertEquals(false, data.getCacheBoolean("push_alias_success"));

        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        TestSupport.runClockUntil(splash::isFinishing, 10000);
        assertEquals(EvTabBarActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNotSame(restored, data.mCurrentUser);            // replaced by the renew reply
        assertEquals(1002, data.mCurrentUser.getUid());
        assertTrue(data.getCacheBoolean("push_alias_success"));
        String[] tags = new String[1];
        // listTags answers through its callback, and tags[0] is read right after the call, so the
        // check relies on the callback having run before listTags returns.
        PushServiceFactory.getCloudPushService().listTags(CloudPushService.DEVICE_TARGET, new CommonCallback() {
            public void onSuccess(String s) { tags[0] = s; }
            public void onFailed(String code, String msg) { }
        });
        assertTrue(tags[0].contains("title_id_2"));
        // This is polled rather than asserted at once because the size reaches 3 only after the
        // list's request completes, with up to 10 s of pumping allowed.
        TestSupport.pumpUntil(() -> OtherBusiness.getReportList().size() == 3, 10000);
    }
}
