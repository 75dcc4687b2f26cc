/*
 * Drives the article detail page against the local test server. A web message on the list page
 * starts FindDetailController. The test then clicks like, share, comment and comment list, pumping
 * the looper until server counters, toasts or private fields show each reply. Private page state
 * is read through reflection. The second test opens an unknown article id directly and expects the
 * server's refusal message.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.cynonex.kmanager.activity.CommentListActivity;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.FindDetailController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import q.rorbin.badgeview.QBadgeView;

/** Open an article from the article list page, like it, share it, comment on it, see the comment list. */
public class ArticleTest extends AppTestBase {

    /** Plays the web page finishing its load, as the web engine would report it. */
    static void finishPageLoad(EvTbsWebActivity activity) {
        // The app's web view wraps a platform WebView, and the Robolectric shadow of that inner
        // view holds the client whose onPageFinished the page reacts to.
        android.webkit.WebView inner = (android.webkit.WebView) activity.getWebFragment().getmWebView().getView();
        shadowOf(inner).getWebViewClient().onPageFinished(inner, inner.getUrl());
    }

    private static boolean liked(FindDetailController page) {
        // isUserZan is private to the page, so the like state is read by reflection.
        return ReflectionHelpers.<Boolean>getField(page, "isUserZan");
    }

    private static int commentBadge(FindDetailController page) {
        // vBadge is the private comment-count badge; its number is used to detect the new comment
        // after the reload.
        return ReflectionHelpers.<QBadgeView>getField(page, "vBadge").getBadgeNumber();
    }

    @Test
    public void articleFromTheListPageIsReadLikedSharedAndCommented() {
        loginWithFirstStore("13800000001");
        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), EvTbsWebActivity.class)
                .putExtra("url", server.url() + "/manager_static/article.html#/article").putExtra("title", "发现");
        EvTbsWebActivity list = Robolectric.buildActivity(EvTbsWebActivity.class, listIntent).setup().get();
        // The counters are read before acting, so later waits look for exactly one more read and
        // one more share, whatever earlier requests did.
        int reads = server.counter("read:12");
        int shares = server.counter("share:12");
        // Plays the page posting a push_web message through the nativeHandler bridge. The article
        // field is itself a JSON string, hence the doubly escaped quotes.
        list.getWebFragment().getmWebView().dispatchPageMessage("nativeHandler",
                "{\"action\":\"push_web\",\"type\":\"find_detail\",\"title\":\"酒水营销小技巧\","
                        + "\"data\":\"" + server.url() + "/manager_static/article.html#/detail?id=12\","
                        + "\"article\":\"{\\\"id\\\":12,\\\"title\\\":\\\"酒水营销小技巧\\\"}\"}", null);
        // The list page only starts an intent, and the detail activity is built from that intent
        // next.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(FindDetailController.class.getName(), next.getComponent().getClassName());

        ActivityController<FindDetailController> ctl = Robolectric.buildActivity(FindDetailController.class, next).setup();
        FindDetailController page = ctl.get();
        // Opening the detail page reports one read of article 12 to the server.
        TestSupport.pumpUntil(() -> server.counter("read:12") == reads + 1, 10000);
        finishPageLoad(page);
        TestSupport.pumpUntil(() -> page.findViewById(R.id.btn_zan).isShown(), 10000);
        // The badge value is clamped at 0, so the final check for exactly one more comment starts
        // from a non-negative base.
        int commentsBefore = Math.max(commentBadge(page), 0);

        // like, unlike, like again: the state follows the server's answer
        boolean[] states = new boolean[3];
        for (int i = 0; i < 3; i++) {
            boolean before = liked(page);
            page.findViewById(R.id.btn_zan).performClick();
            // Each click waits for the field to flip, so the state recorded is the one after the
            // server's reply.
            TestSupport.pumpUntil(() -> liked(page) != before, 10000);
            states[i] = liked(page);
        }
        // share: the sheet, then the friend button
        page.findViewById(R.id.btn_share).performClick();
        // The share sheet is a PopupWindow, fetched through the application's shadow.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.btn_wechat).performClick();
        TestSupport.pumpUntil(() -> server.counter("share:12") == shares + 1, 10000);

        // comment: empty text refused, then a comment stored
        page.findViewById(R.id.btn_comment).performClick();
        // Posting with empty text must be refused with a toast.
        page.findViewById(R.id.btn_post).performClick();
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.tv_comment)).setText("很有用");
        page.findViewById(R.id.btn_post).performClick();
        // This toast is shown only once the server has stored the comment.
        TestSupport.pumpUntil(() -> "评论被精选后公开".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // comment list; closing it reloads the article
        page.findViewById(R.id.btn_comment_list).performClick();
        Intent comments = shadowOf(page).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        // The like field is set to the wrong value on purpose. Only a reload of the article
        // restores states[2], so the wait below can tell when the reload has happened.
        ReflectionHelpers.setField(page, "isUserZan", !states[2]);
        // Taking the comment list through its whole lifecycle, up to destroy, is what makes the
        // page reload the article.
        Robolectric.buildActivity(CommentListActivity.class, comments).setup().pause().stop().destroy();
        // A badge one higher than before confirms that the reload picked up the new comment.
        TestSupport.pumpUntil(() -> liked(page) == states[2] && commentBadge(page) == commentsBefore + 1, 10000);
        // Like, unlike, like again: the first and third states agree, and the second differs from
        // both.
        assertEquals(states[0], states[2]);
        assertEquals(!states[0], states[1]);
    }

    @Test
    public void unknownArticleKeepsItsToolBarHiddenAndItsCommentIsRefusedWithTheServersMessage() {
        loginWithFirstStore("13800000001");
        // Starts the detail page directly with id 99, an article the server does not have.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindDetailController.class)
                .putExtra("url", server.url() + "/manager_static/article.html#/detail?id=99").putExtra("article", "{\"id\":99}");
        FindDetailController page = Robolectric.buildActivity(FindDetailController.class, intent).setup().get();
        finishPageLoad(page);
        page.findViewById(R.id.btn_comment).performClick();
        ((EditText) page.findViewById(R.id.tv_comment)).setText("  评论  ");
        page.findViewById(R.id.btn_post).performClick();
        TestSupport.pumpUntil(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // For an unknown article, the toolbar holding the like button stays INVISIBLE (not GONE).
        assertEquals(View.INVISIBLE, ((View) page.findViewById(R.id.btn_zan).getParent()).getVisibility());
        assertEquals("  评论  ", ((EditText) page.findViewById(R.id.tv_comment)).getText().toString());
    }
}
