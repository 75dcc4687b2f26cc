package com.cynonex.kmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cynonex.kmanager.activity.AppSplashActivity;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.MobLinkActivity;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.lanverix.commonlib.base.EvPageParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A link from outside opens its tab or one of the app's own pages, or the splash. */
public class DeepLinkTest extends AppTestBase {

    /** Opens the link and returns the screens it started, in order. */
    private static List<Intent> open(String link) {
        // Settles pending main-thread work and forgets intents started earlier, so the list holds
        // only what this link starts.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MobLinkActivity mob = Robolectric.buildActivity(MobLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mob.isFinishing());
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity returns the latest intent first, so inserting each one at index 0
        // restores the order of starting.
        for (Intent next; (next = shadowOf(mob).getNextStartedActivity()) != null; ) {
            started.add(0, next);   // the latest comes first
        }
        return started;
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void linksOpenTheirTabOrPage() {
        loginAs("13800000001");
        LoginBusiness.recoverLoginedUser();
        // The main activity is kept so the kmi_me check can read its pager.
        EvTabBarActivity main = Robolectric.buildActivity(EvTabBarActivity.class).setup().get();

        List<Intent> find = open("kmanager://link/kmi_find");
        assertEquals(EvTabBarActivity.class.getName(), screen(find.get(0)));
        assertEquals(EvTbsWebActivity.class.getName(), screen(find.get(1)));
        // kmi_find opens the article list page in a web screen stacked over the tabs.
        assertEquals(EvNetworkConfig.getArticleListUrl(), find.get(1).getStringExtra("url"));

        List<Intent> me = open("kmanager://link/kmi_me");
        assertEquals(EvTabBarActivity.class.getName(), screen(me.get(0)));
        // kmi_me moves the existing main activity's pager to tab index 3.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.tab_viewpager)).getCurrentItem());

        List<Intent> web = open("kmanager://link/kmi_web?url=" + server.url() + "/act.html?sht_hn=1");
        assertEquals(EvTbsWebActivity.class.getName(), screen(web.get(1)));
        assertEquals(server.url() + "/act.html?sht_hn=1", web.get(1).getStringExtra("url"));
        // The sht_hn=1 query in the target address yields an ext whose isHideNavBar is set. An
        // address without it gets no ext at all.
        assertTrue(EvPageParam.getPageParamFromExt(web.get(1).getStringExtra("ext")).isHideNavBar);
        assertNull(open("kmanager://link/kmi_web?url=" + server.url() + "/plain").get(1).getStringExtra("ext"));
        // an encoded address keeps all of its own query
        String page = server.url() + "/manager_static/index.html?a=1&b=2#/x";
        // Because Uri.encode was applied, the inner ?, & and # stay inside the url parameter
        // instead of splitting the link's own query.
        assertEquals(page, open("kmanager://link/kmi_web?url=" + Uri.encode(page)).get(1).getStringExtra("url"));
    }

    @Test
    public void unknownLinksAndLoggedOutUsersGetTheSplash() {
        loginAs("13800000001");
        for (String link : new String[]{"kmanager://link/kmi_shop", "kmanager://link/other", "kmanager://link/kmi_web?page=1",
                "kmanager://link/kmi_web?url=http://h/act.html"}) {
            List<Intent> started = open(link);
            // The link doubles as the assertion message, so a failure names the link.
            assertEquals(link, 1, started.size());
            assertEquals(AppSplashActivity.class.getName(), screen(started.get(0)));
        }
        LoginBusiness.clearLocalUser();
        // Once the local user is cleared, even a known link leads only to the splash.
        assertEquals(AppSplashActivity.class.getName(), screen(open("kmanager://link/kmi_find").get(0)));
    }
}
