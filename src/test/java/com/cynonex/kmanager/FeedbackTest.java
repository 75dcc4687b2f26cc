/*
 * Drives FeedBackActivity under Robolectric as a logged-in user on store S1001 and checks its
 * submit flow against the shared test server. open logs in, selects the store and builds the page.
 * pick taps the photo list's last cell and answers the picker's result callback with files written
 * by image, and type fills the content field. The tests check four things: an empty submit only
 * raises a toast; text plus two images ends in one posted feedback whose pic URLs serve the same
 * bytes; a failed upload posts nothing and leaves the page open; and the quick-link buttons start
 * their pages.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.FeedBackActivity;
import com.cynonex.kmanager.activity.IssueController;
import com.cynonex.kmanager.activity.TutorialController;
import com.cynonex.kmanager.bean.Store;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;

/** Feedback with text and images; the images go to the file service, then the issue is posted. */
public class FeedbackTest extends AppTestBase {

    /**
     * Makes the logged-in user's store whose sec_id equals secId the current store. With no match,
     * mCurrentStore keeps its old value, and with several matches the last one wins. A user must
     * already be logged in, since it reads mCurrentUser's stores; GroupMessageTest calls it too.
     */
    static void useStore(String secId) {
        for (Store s : AppShareDataManager.getInstance().mCurrentUser.getStores()) {
            if (s.getSec_id().equals(secId)) {
                AppShareDataManager.getInstance().mCurrentStore = s;
            }
        }
    }

    /**
     * Writes size bytes into the app's files dir and returns the file. Byte i is (i*7 +
     * name.length()) cut to a byte, so for a.png (length 5) the bytes run 5, 12, 19, … The upload
     * test tells its two files apart by size, 3000 against 5000.
     */
    static File image(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 7 + name.length());
        }
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * Login must come before useStore, which reads the logged-in user's stores; setup() then runs
     * create, start and resume. Two of the tests pass a null intent.
     */
    private FeedBackActivity open(Intent intent) {
        loginAs("13800000001");
        useStore("S1001");
        return Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
    }

    /** Taps the "add" cell (always last) and answers the picker with the given files. */
    private void pick(FeedBackActivity page, File... files) {
        RecyclerView photos = page.findViewById(R.id.cv_photo);
        // the picker ignores taps within 600 ms of the (emulated) boot clock's last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The last child is the add cell; tapping it opens the picker, whose config is then read
        // back from the SelectorProviders singleton.
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        SelectorConfig picker = SelectorProviders.getInstance().getSelectorConfig();
        // The page configures the picker for at most three images.
        assertEquals(3, picker.maxSelectNum);
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        for (File f : files) {
            LocalMedia m = new LocalMedia();
            // Both the path and the real path point at the file on disk.
            m.setPath(f.getPath());
            m.setRealPath(f.getPath());
            chosen.add(m);
        }
        // Calls the page's result listener directly, as the picker would after a choice, handing
        // over the media list built above.
        picker.onResultCallListener.onResult(chosen);
    }

    private static void type(FeedBackActivity page, String text) {
        ((EditText) page.findViewById(R.id.feedback_edt_content)).setText(text);
    }

    @Test
    public void textAndImagesAreUploadedThenPosted() throws Exception {
        FeedBackActivity page = open(null);
        // Counts the feedback already on the shared server, so later checks look only at the entry
        // this test adds.
        int before = server.feedback().size();
        page.findViewById(R.id.feedback_btn_submit).performClick();
        // With empty content the first submit only raises the prompt toast; nothing is posted.
        assertEquals("请填写您的意见", ShadowToast.getTextOfLatestToast());

        type(page, "报表打不开");
        // The counter shows the characters left out of 100: the typed text has 5 characters, so
        // 100 - 5 = 95.
        assertEquals("95/100", ((TextView) page.findViewById(R.id.feedback_tv_length)).getText().toString());
        File a = image("a.png", 3000);
        File b = image("b.png", 5000);
        pick(page, a, b);
        page.findViewById(R.id.feedback_btn_submit).performClick();
        // Submit uploads the images, posts the issue and then finishes the page, so isFinishing
        // marks the end of the whole chain.
        TestSupport.pumpUntil(page::isFinishing, 10000);
        assertEquals("感谢您的反馈!", ShadowToast.getTextOfLatestToast());

        assertEquals(before + 1, server.feedback().size());
        JsonObject sent = server.feedback().get(before);
        assertEquals("报表打不开", sent.get("content").getAsString());
        assertEquals("1001", sent.get("uid").getAsString());
        // pic holds the stored image URLs joined by commas, one per picked file.
        String[] pics = sent.get("pic").getAsString().split(",");
        assertEquals(2, pics.length);
        byte[][] stored = {read(pics[0]), read(pics[1])};
        // uploads finish in any order
        boolean straight = stored[0].length == 3000;
        assertArrayEquals(Files.readAllBytes(a.toPath()), stored[straight ? 0 : 1]);
        assertArrayEquals(Files.readAllBytes(b.toPath()), stored[straight ? 1 : 0]);
    }

    /**
     * Opens the URL the file service returned and reads it to the end, giving the bytes the server
     * stored.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void nothingIsPostedWhenAnUploadFails() throws Exception {
        // The snap extra hands the page a screenshot path, so this submit has an image to upload
        // without going through the picker.
        Intent withShot = new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)
                .putExtra("snap", image("Screenshot_1.png", 2000).getPath());
        FeedBackActivity page = open(withShot);
        int before = server.feedback().size();
        type(page, "截图看不清");
        // Starting a server and stopping it at once leaves a URL that nothing listens on, so the
        // upload cannot succeed.
        StubServer gone = StubServer.start(0);
        gone.stop();
        // The kmanager.server property is set here to send the app's calls to that dead URL.
        System.setProperty("kmanager.server", gone.url());
        page.findViewById(R.id.feedback_btn_submit).performClick();
        TestSupport.pumpUntil(() -> "图片上传失败,请稍后再试~".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Points the app back at the shared server before the checks, so the tests that follow
        // reach it.
        System.setProperty("kmanager.server", server.url());
        // The failure must stop the chain before the post: the feedback count is unchanged and the
        // page stays open.
        assertEquals(before, server.feedback().size());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void quickLinksOpenTheirPages() {
        FeedBackActivity page = open(null);
        page.findViewById(R.id.fb_btn_t0).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(TutorialController.class.getName(), next.getComponent().getClassName());
        // The regex strips a '?' and everything after it up to any '#', so tutorial.html?a=1#/
        // compares as tutorial.html#/.
        assertTrue(next.getStringExtra("url").replaceAll("\\?[^#]*", "").endsWith("tutorial.html#/"));
        page.findViewById(R.id.fb_btn_q0).performClick();
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(IssueController.class.getName(), next.getComponent().getClassName());
        page.findViewById(R.id.fb_btn_q1).performClick();
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(EvTbsWebActivity.class.getName(), next.getComponent().getClassName());
        // Button q1 opens the generic web page, passing a title and a URL that ends in /wenti.
        assertEquals("常见问题一", next.getStringExtra("title"));
        assertTrue(next.getStringExtra("url").endsWith("/wenti"));
    }
}
