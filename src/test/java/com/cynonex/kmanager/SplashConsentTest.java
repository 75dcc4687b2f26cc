/*
 * Drives, under Robolectric, the consent dialog that AppSplashActivity shows on a first launch, by
 * clicking its three buttons in turn. The neutral button starts ProtocolActivity, whose WebView
 * loads the service-protocol URL, or the WitKtv protocol URL when the intent carries the witktv
 * extra. The negative button shows a toast and a fresh dialog, and the cached protocol_auth flag
 * stays false. The positive button sets that flag and has the application start AppSplashActivity
 * again.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.activity.AppSplashActivity;
import com.cynonex.kmanager.activity.ProtocolActivity;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvNetworkConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first launch asks for consent; reject asks again, the policy (or the one with K米) opens, agree goes on. */
public class SplashConsentTest extends AppTestBase {

    @Test
    public void firstLaunchAsksForConsentUntilTheUserAgrees() {
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        // getLatestDialog returns whichever dialog was shown last, so this cast relies on the
        // splash showing a MaterialDialog during setup.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        Intent policy = shadowOf(splash).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), policy.getComponent().getClassName());
        ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, policy).setup().get();
        assertEquals(EvNetworkConfig.getServiceProtocolUrl(), shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        // The second page is built from a copy of the first intent, so the witktv extra is the
        // only difference between the two loads.
        page = Robolectric.buildActivity(ProtocolActivity.class, new Intent(policy).putExtra("witktv", true)).setup().get();
        assertEquals(EvNetworkConfig.getServiceProtocolWitKtvUrl(), shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());

        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Rejecting puts up a new dialog instance instead of keeping the old one, so the positive
        // click below must go to again and not to dialog.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        assertFalse(AppShareDataManager.getInstance().getCacheBoolean("protocol_auth"));

        again.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppShareDataManager.getInstance().getCacheBoolean("protocol_auth"));
        // the app starts again from its launcher, now with consent
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppSplashActivity.class.getName(), restart.getComponent().getClassName());
    }
}
