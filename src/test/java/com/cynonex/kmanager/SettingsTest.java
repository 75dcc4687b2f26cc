/*
 * Walks the settings page for a user with full rights and for one without them. The first test
 * opens the main page before settings, so logging out can be seen finishing it and starting the
 * splash. In between it follows the fixed rows, the rows built from the server's links, clear
 * cache, the version check and the about page, reading each opened page from the next started
 * intent. The second test shows the rows that are hidden when rights are missing, and the
 * staff-group row refused with a toast.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.activity.AboutActivity;
import com.cynonex.kmanager.activity.AppSplashActivity;
import com.cynonex.kmanager.activity.DarkModeSettingActivity;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.SettingActivity;
import com.cynonex.kmanager.fragment.MineFragment;
import com.cynonex.kmanager.util.AppShareDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Settings pages by rights and the server's links, clear cache, version check, about, and log out to the splash. */
public class SettingsTest extends AppTestBase {

    /**
     * Logs in, selects store S1001, and only then builds settings, so the rows reflect that
     * store's rights.
     */
    private static SettingActivity openSettings(String phone) {
        loginAs(phone);
        FeedbackTest.useStore("S1001");
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Clicks the positive button of the most recent dialog. Call it only right after a click that
     * opens a MaterialDialog, or the cast fails.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void settingsOfferTheirPagesCacheVersionAboutAndLogOut() throws Exception {
        loginAs("13800000001");
        // The main page is kept so that its started intents later show where logging out leads.
        EvTabBarActivity main = Robolectric.buildActivity(EvTabBarActivity.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.mine_cell_user_mgr).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.mine_cell_store_setting).getVisibility());
        settings.findViewById(R.id.mine_cell_dark_mode).performClick();
        assertEquals(DarkModeSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.mine_cell_staff_group).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(EvTbsWebActivity.class.getName(), page.getComponent().getClassName());
        // The query string is cut from the first ? up to the #, so "tool.html?t=1#/groupList"
        // becomes "tool.html#/groupList" and any parameters the page adds do not matter.
        assertTrue(page.getStringExtra("url").replaceAll("\\?[^#]*", "").endsWith("tool.html#/groupList"));

        // the dynamic rows come from settings/external_links (type 1) and open their link
        View screen = settings.getWindow().getDecorView();
        // The link rows appear only after the reply arrives, so the test waits for the row's text
        // before tapping it.
        TestSupport.pumpUntil(() -> PageSupport.findText(screen, "使用教程") != null, 10000);
        PageSupport.clickText(screen, "使用教程");
        assertTrue(shadowOf(settings).getNextStartedActivity().getStringExtra("url").endsWith("/manager_static/tutorial.html#/"));
        // a later reply without a list keeps the rows shown; a tap on one then opens nothing
        java.lang.reflect.Field links = MineFragment.class.getDeclaredField("externalLinks");
        links.setAccessible(true);
        links.set(PageSupport.fragment(settings, MineFragment.class), null);
        // Cleared so that the null check below sees only what this tap started.
        shadowOf(settings).clearNextStartedActivities();
        PageSupport.clickText(screen, "使用教程");
        assertNull(shadowOf(settings).getNextStartedActivity());

        settings.findViewById(R.id.mine_cell_clearcache).performClick();
        confirm();
        // Two seconds of clock let the clearing finish and post its toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());

        // Reset so that the wait below ends on the version check's own toast, not an earlier one.
        ShadowToast.reset();
        settings.findViewById(R.id.mine_cell_version).performClick();
        TestSupport.pumpUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.mine_cell_about).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        AboutActivity aboutPage = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("V1.0", ((TextView) aboutPage.findViewById(R.id.about_tv_three)).getText().toString());
        aboutPage.findViewById(R.id.about_cell_versiondesc).performClick();
        assertTrue(shadowOf(aboutPage).getNextStartedActivity().getStringExtra("url").contains("tutorial.html"));

        settings.findViewById(R.id.mine_cell_userexit).performClick();
        confirm();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppShareDataManager.getInstance().mCurrentUser);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user.dat", 0).getAll().isEmpty());
        assertTrue(settings.isFinishing());
        // Started intents with no component are skipped until the splash's explicit intent is
        // found.
        Intent splash = shadowOf(main).getNextStartedActivity();
        while (splash != null && splash.getComponent() == null) {
            splash = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(AppSplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pagesNeedTheirRights() {
        SettingActivity settings = openSettings("13800000002");   // no 53, 59, 63
        assertEquals(View.GONE, settings.findViewById(R.id.mine_cell_user_mgr).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.mine_cell_invitation_setting).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_section_two).getVisibility());
        settings.findViewById(R.id.mine_cell_staff_group).performClick();
        assertEquals("暂无权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
