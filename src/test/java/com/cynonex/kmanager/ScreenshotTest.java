/*
 * Replaces the media store with a provider that serves one newest image row. It then fires a
 * content change on the external images URI so the app's screenshot listener looks at that row. A
 * popup counts as shown only when the application's latest popup window changes. The test checks
 * that nothing shows while logged out, that the feedback button starts FeedBackActivity with the
 * shot's path, that the same path is not offered twice, and that the share button leads to a share
 * sheet with its WeChat mini-program row hidden.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.cynonex.kmanager.activity.AboutActivity;
import com.cynonex.kmanager.activity.FeedBackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A new screenshot on a navigation page offers feedback with it, or the WeChat share sheet. */
public class ScreenshotTest extends AppTestBase {

    /** The system's media store as the screenshot listener sees it: the newest image first. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Path of the image reported as newest. While it is null, query returns an empty cursor.
         */
        static String newest;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor's columns come from the caller's projection, so the row fits whatever
            // columns the listener asks for.
            MatrixCursor c = new MatrixCursor(columns);
            if (newest != null) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // DATA gets the path, DATE_TAKEN the current time in milliseconds, and every
                    // other column the current time in seconds, so each date field reads as a shot
                    // taken just now.
                    row[i] = columns[i].equals(MediaStore.Images.ImageColumns.DATA) ? newest
                            : columns[i].equals(MediaStore.Images.ImageColumns.DATE_TAKEN) ? System.currentTimeMillis()
                            : System.currentTimeMillis() / 1000;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Returns the popup this screenshot caused. It returns null when the latest popup is the very
     * same object as before, meaning no new popup was shown.
     */
    private static PopupWindow screenshot(String path) {
        PopupWindow before = latestPopup();
        MediaStoreProvider.newest = path;
        // notifyChange with a null observer reaches the observers registered on this URI. Idling
        // the looper runs their handling before the latest popup is read.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow after = latestPopup();
        return after == before ? null : after;
    }

    @Test
    public void screenshotGoesToFeedbackOrToTheShareSheet() {
        // Registering under the media store authority makes the listener's queries reach this
        // provider and not the real store.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertNull("no popup while logged out", screenshot("/sdcard/Pictures/Screenshots/Screenshot_1.png"));

        loginAs("13800000001");
        PopupWindow popup = screenshot("/sdcard/Pictures/Screenshots/Screenshot_2.png");
        popup.getContentView().findViewById(R.id.fb_btn_feedback).performClick();
        Intent feedback = shadowOf(page).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("/sdcard/Pictures/Screenshots/Screenshot_2.png", feedback.getStringExtra("snap"));
        assertSame("the same shot is reported once", null, screenshot("/sdcard/Pictures/Screenshots/Screenshot_2.png"));

        popup = screenshot("/sdcard/Pictures/Screenshots/Screenshot_3.png");
        popup.getContentView().findViewById(R.id.fb_btn_share).performClick();
        // The clock is moved on 300 ms before the latest popup is read as the share sheet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow sheet = latestPopup();
        assertNotSame(popup, sheet);
        assertEquals(View.GONE, sheet.getContentView().findViewById(R.id.btn_wechat_mp).getVisibility());
        sheet.getContentView().findViewById(R.id.btn_wechat).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());   // no WeChat client here
    }
}
