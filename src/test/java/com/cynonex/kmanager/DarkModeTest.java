/*
 * Checks the dark mode setting page end to end. Choosing a row stores the mode in the app's cache
 * and swaps the skin colours read through SkinCompatResources. It also tags the home tab's web
 * user agent and reloads that page. The skin manager singleton is reset by reflection to play a
 * restart. Choosing the light row must then undo everything, without the user agent tags piling
 * up.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.cynonex.kmanager.activity.DarkModeSettingActivity;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.base.EvTbsWebFragment;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

/** Dark mode switches the skin and the web pages, and survives a restart. */
public class DarkModeTest extends AppTestBase {

    private static int background() {
        // The colour is resolved through the active skin, so it returns the night colour while the
        // dark skin is loaded.
        return SkinCompatResources.getColor(RuntimeEnvironment.getApplication(), R.color.dm_bg_base);
    }

    /**
     * The home tab is the first EvTbsWebFragment among the activity's fragments. If there is none,
     * the test fails.
     */
    private static WebView homePage(EvTabBarActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof EvTbsWebFragment) {
                return ((EvTbsWebFragment) f).getmWebView();
            }
        }
        throw new AssertionError("no web tab");
    }

    private static DarkModeSettingActivity choose(int row) {
        DarkModeSettingActivity page = Robolectric.buildActivity(DarkModeSettingActivity.class).setup().get();
        page.findViewById(row).performClick();
        // Runs three seconds of simulated main-looper time, so skin loading and delayed posts
        // finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return page;
    }

    @Test
    public void nightSkinAndDarkPagesUntilSwitchedBack() throws Exception {
        loginAs("13800000001");
        EvTabBarActivity main = Robolectric.buildActivity(EvTabBarActivity.class).setup().get();
        WebView web = homePage(main);
        int light = background();
        // The reload count is taken before switching, so the check after the switch expects
        // exactly one reload.
        int reloads = shadowOf((android.webkit.WebView) web.getView()).getReloadInvocations();
        assertFalse(web.getSettings().getUserAgentString().contains("LanveRixDarkMode"));

        DarkModeSettingActivity page = choose(R.id.ll_manual_dark);
        assertEquals(View.VISIBLE, page.findViewById(R.id.check_dark_mode).getVisibility());
        assertEquals("Dark", AppShareDataManager.getInstance().getCacheString("dark_mode_type"));
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.dm_bg_base_night), background());
        // The dark marker is appended after a space, ahead of the client origin marker.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" LanveRixDarkMode origin/LanveRixMgrClient"));
        assertEquals(reloads + 1, shadowOf((android.webkit.WebView) web.getView()).getReloadInvocations());

        // a restart restores the skin the user chose
        Field instance = SkinCompatManager.class.getDeclaredField("sInstance");
        // Clearing sInstance makes withoutActivity build a new manager, which must restore the
        // stored skin the way a restarted process would.
        instance.setAccessible(true);
        instance.set(null, null);
        SkinCompatManager.withoutActivity(RuntimeEnvironment.getApplication());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.dm_bg_base_night), background());
        page = choose(R.id.ll_manual_normal);
        assertEquals(View.VISIBLE, page.findViewById(R.id.check_normal_mode).getVisibility());
        assertEquals("Light", AppShareDataManager.getInstance().getCacheString("dark_mode_type"));
        assertEquals(light, background());
        String agent = web.getSettings().getUserAgentString();
        // Switching back must drop the dark marker and must not append the origin marker a second
        // time.
        assertFalse(agent, agent.contains("LanveRixDarkMode") || agent.endsWith("origin/LanveRixMgrClient origin/LanveRixMgrClient"));
    }
}
