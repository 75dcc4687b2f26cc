/*
 * Opens screens directly by class, because nothing else in the app starts them, and checks what
 * each one visibly does. Covered are the demo page's load states and buttons, the two-tab message
 * centre's read-all and clear, the guide's last page, the H5 and X5 debug pages, the web pages,
 * the upgrade page and two fragments. Small helpers search the view tree by class and text, tap by
 * text, and take the next started page from the application's queue after letting the main looper
 * run.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.activity.*;
import com.cynonex.kmanager.base.EvTbsWebFragment;
import com.cynonex.kmanager.fragment.HomeFragment;
import com.cynonex.kmanager.fragment.TestFragment;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.github.iielse.switchbutton.SwitchView;
import com.lanverix.commonlib.ui.view.placeholder.EvEmptyPromptView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Screens from other versions that nothing in this version starts, each opened on its own. */
public class OtherVersionScreensTest extends AppTestBase {

    /**
     * Walks the tree depth first, root before children, collecting every view of the type. A
     * non-null text also needs an exact match, and because root is then cast to TextView, text may
     * only be given with a TextView type.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && (text == null || text.equals(String.valueOf(((TextView) root).getText())))) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type, text));
            }
        }
        return found;
    }

    private static void clickText(Activity a, String text) {
        // Taps the first match in tree order, and fails with an index error when no view shows the
        // text.
        find(a.getWindow().getDecorView(), TextView.class, text).get(0).performClick();
    }

    private static Intent next() {
        // Runs the main looper 20 ms forward so posted starts happen, then waits up to five
        // seconds for a page started from the application and removes it from the queue, so each
        // call returns a new intent.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        TestSupport.pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String shown(EvEmptyPromptView v) {
        // The four views are checked in this order and the first visible one is named; "none"
        // means none of them is visible.
        View[] states = {v.getLoadingView(), v.getContentView(), v.getRetryView(), v.getEmptyView()};
        String[] names = {"loading", "content", "retry", "empty"};
        for (int i = 0; i < states.length; i++) {
            if (states[i].getVisibility() == View.VISIBLE) {
                return names[i];
            }
        }
        return "none";
    }

    private void login() {
        loginWithFirstStore("13800000001");
    }

    @Test
    public void demoPageLoadsIntoContentRetryOrEmptyAndItsButtonsOpenPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EvEmptyPromptView states = find(main.getWindow().getDecorView(), EvEmptyPromptView.class, null).get(0);
        // Two rounds: each load starts in loading and must settle into content, retry or empty
        // within six seconds; the retry tap at the end of the first round is what puts the second
        // round back in loading.
        for (int load = 0; load < 2; load++) {
            assertEquals("loading", shown(states));
            TestSupport.pumpUntil(() -> !"loading".equals(shown(states)), 6000);
            assertTrue(List.of("content", "retry", "empty").contains(shown(states)));
            main.findViewById(R.id.main_btn_retry).performClick();
        }
        clickText(main, "新增");
        assertEquals("点击了新增", ShadowToast.getTextOfLatestToast());
        assertEquals(OtherActivity.class.getName(), next().getComponent().getClassName());
        // Of all image views, only those with a click listener are kept; the last of them in tree
        // order is the one whose tap shows the toast and opens the main page.
        List<ImageView> icons = find(main.getWindow().getDecorView(), ImageView.class, null);
        icons.removeIf(v -> !v.hasOnClickListeners());
        icons.get(icons.size() - 1).performClick();
        assertEquals("点击了编辑", ShadowToast.getTextOfLatestToast());
        assertEquals(EvTabBarActivity.class.getName(), next().getComponent().getClassName());

        OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        // Exactly one text view on OtherActivity shows that label.
        assertEquals(1, find(other.getWindow().getDecorView(), TextView.class, "其它").size());
        clickText(other, "确定");
        assertEquals("点击了确定", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageCentreShowsTwoTabsAndClearsOrReadsTheShownOne() {
        login();
        MessageContainerActivity centre = Robolectric.buildActivity(MessageContainerActivity.class).setup().get();
        View decor = centre.getWindow().getDecorView();
        assertEquals(1, find(decor, TextView.class, "通知").size());
        assertEquals(1, find(decor, TextView.class, "消息").size());
        ((ViewPager) centre.findViewById(R.id.message_viewPager)).setCurrentItem(1);
        // tab 1 lists the first page (15) of the server's twenty messages of type 1
        TestSupport.pumpUntil(() -> find(decor, RecyclerView.class, null).stream().anyMatch(r -> r.getAdapter().getItemCount() == 15), 10000);

        // The edit menu stays gone until the edit text is tapped, and once the read-all dialog is
        // confirmed and the success toast appears, the menu must be gone again.
        View menu = centre.findViewById(R.id.message_menu_container);
        assertEquals(View.GONE, menu.getVisibility());
        clickText(centre, "编辑");
        assertEquals(View.VISIBLE, menu.getVisibility());
        centre.findViewById(R.id.message_btn_read).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.pumpUntil(() -> "已全部标为已读".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(View.GONE, menu.getVisibility());

        clickText(centre, "编辑");
        centre.findViewById(R.id.message_btn_clear).performClick();
        // The clear dialog is checked by its message before confirming; after the success toast,
        // every list on the page, on both tabs, must be empty.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认清空所有消息吗?", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.pumpUntil(() -> "清空成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(find(decor, RecyclerView.class, null).stream().allMatch(r -> r.getAdapter().getItemCount() == 0));
    }

    @Test
    public void guideEndsInLogInOrTheMainPage() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pages = guide.findViewById(R.id.guide_viewpager);
        // Three guide pages; on the last one, index 2, the tap goes to the image's parent view.
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        ((View) guide.findViewById(R.id.guide_image).getParent()).performClick();
        // While logged out, the last page leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        login();
        // A new guide is built after logging in; from this one the last page leads to the main
        // page, and the guide finishes itself.
        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        pages = guide.findViewById(R.id.guide_viewpager);
        pages.setCurrentItem(2);
        ((View) guide.findViewById(R.id.guide_image).getParent()).performClick();
        assertEquals(EvTabBarActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void testAndDebugPagesAndOldWebPagesOpen() {
        login();
        H5TestActivity h5 = Robolectric.buildActivity(H5TestActivity.class).setup().get();
        // An empty field only shows a toast; a non-URL is echoed back in its toast; a valid URL
        // opens EvTbsWebActivity with the typed text unchanged as the "url" extra.
        h5.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入Url地址", ShadowToast.getTextOfLatestToast());
        ((EditText) h5.findViewById(R.id.edt_content)).setText("not a url");
        h5.findViewById(R.id.btn_submit).performClick();
        assertEquals("URL非法，请输入有效的URL链接:not a url", ShadowToast.getTextOfLatestToast());
        String typed = server.url() + "/manager_static/article.html";
        ((EditText) h5.findViewById(R.id.edt_content)).setText(typed);
        h5.findViewById(R.id.btn_submit).performClick();
        Intent web = next();
        assertEquals(EvTbsWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(typed, web.getStringExtra("url"));

        X5DetectionActivity x5 = Robolectric.buildActivity(X5DetectionActivity.class).setup().get();
        SwitchView core = x5.findViewById(R.id.switch_system_core);
        // The system-core switch starts off. Tapping it caches "use_x5_core" as true and starts
        // the splash, and a newly built page then shows the switch on.
        assertFalse(core.isOpened());
        core.performClick();
        assertTrue(AppShareDataManager.getInstance().getCacheBoolean("use_x5_core"));
        assertEquals(AppSplashActivity.class.getName(), next().getComponent().getClassName());
        x5 = Robolectric.buildActivity(X5DetectionActivity.class).setup().get();
        assertTrue(((SwitchView) x5.findViewById(R.id.switch_system_core)).isOpened());
        x5.findViewById(R.id.x5_cell_debug).performClick();
        assertEquals("http://debugtbs.qq.com", next().getStringExtra("url"));

        // urls[i] goes with pages[i]: each page gets its url as the "url" extra, and once the
        // looper is idle, the web fragment in web_container must have loaded exactly that url.
        // Both arrays must keep the same length and order.
        String[] urls = {EvNetworkConfig.getGameOpenUrl(), EvNetworkConfig.getHelpCenterUrl(), EvNetworkConfig.getSaiMaUrl(),
                server.url() + "/manager_static/schedule.html", server.url() + "/manager_static/zhanbao.html"};
        Class<?>[] pages = {GameOpenServiceActivity.class, HelpCenterActivity.class, SaimaServiceController.class,
                ScheduleActivity.class, ZhanBaoActivity.class};
        for (int i = 0; i < pages.length; i++) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), pages[i]).putExtra("url", urls[i]);
            // The cast is unchecked; each page is then used as a FragmentActivity, so every class
            // listed in pages has to be one.
            FragmentActivity page = Robolectric.buildActivity((Class<FragmentActivity>) pages[i], open).setup().get();
            // Idling runs the page's pending main-looper work before its web view's url is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            EvTbsWebFragment web0 = (EvTbsWebFragment) page.getSupportFragmentManager().findFragmentById(R.id.web_container);
            assertEquals(urls[i], web0.getmWebView().getUrl());
        }

        BuglyVersionUpdateActivity upgrade = Robolectric.buildActivity(BuglyVersionUpdateActivity.class).setup().get();
        // The upgrade page only has to put some view into its content frame.
        assertNotNull(((ViewGroup) upgrade.findViewById(android.R.id.content)).getChildAt(0));
        for (Fragment f : new Fragment[]{new HomeFragment(), new TestFragment()}) {
            // Each fragment gets a fresh OtherActivity as host; commitNow runs the transaction at
            // once, so getView is already set when it is checked.
            FragmentActivity hostPage = Robolectric.buildActivity(OtherActivity.class).setup().get();
            hostPage.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            assertNotNull(f.getView());
        }
    }
}
