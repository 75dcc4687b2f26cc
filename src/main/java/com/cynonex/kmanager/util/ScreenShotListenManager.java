/*
 * Reports screenshots the user takes while the screen is listening. startListen records a start
 * time and registers one content observer each on the internal and external image collections.
 * Their callbacks run on the main looper and call handleMediaContentChange, which reads the newest
 * row and passes its path and time to checkScreenShot. The start time, the 10-second window and
 * the last reported path are the state that rejects older images and repeated notifications for
 * the same file. stopListen unregisters both observers and clears the start time, so a
 * notification that is still pending is ignored after that.
 */
package com.cynonex.kmanager.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.lanverix.commonlib.util.EvLog;

import java.util.Locale;

/**
 * Watches MediaStore images while started (startListen in onResume, stopListen in onPause) and
 * reports each new screenshot file path once through OnScreenShotListener.onShot.
 */
public class ScreenShotListenManager {

    private static final String TAG = "ScreenShotListenManager";

    /**
     * Only these three columns are read: the file path, and the two times used to decide how new
     * the image is.
     */
    private static final String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED,
    };

    /** 截屏文件路径中常见的关键字 */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap", "截屏"
    };

    /** 只处理开始监听之后、且在这个时间内生成的图片 */
    private static final long MAX_DELAY_MS = 10 * 1000L;

    /**
     * Holds the application context where one exists, so the manager does not keep an Activity
     * alive through the observers.
     */
    private final Context mContext;
    /**
     * Passed to each observer, so onChange, the query and the onShot callback all run on the main
     * thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private OnScreenShotListener mListener;
    /**
     * 0 means not listening, and checkScreenShot rejects every image while it is 0.
     */
    private long mStartListenTime;
    /**
     * Not cleared by stopListen, so the same file is not reported again after a restart either.
     */
    private String mLastShotPath;
    private MediaContentObserver mInternalObserver;
    private MediaContentObserver mExternalObserver;

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private ScreenShotListenManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    /**
     * A second call while listening returns early, which keeps the first start time.
     */
    public void startListen() {
        if (mExternalObserver != null) {
            return;
        }
        // Set before the observers are registered, so every image they can see is compared against
        // this moment.
        mStartListenTime = System.currentTimeMillis();
        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // A failed registration is logged but not rethrown.
        try {
            mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
            mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
        } catch (Exception e) {
            EvLog.e(TAG, "注册截屏监听失败:" + e.getLocalizedMessage());
        }
    }

    public void stopListen() {
        if (mInternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
            mExternalObserver = null;
        }
        mStartListenTime = 0;
    }

    /**
     * Reads the newest image of the changed collection and reports it if it looks like a
     * screenshot taken since startListen.
     */
    private void handleMediaContentChange(Uri contentUri) {
        // Rows are sorted by DATE_ADDED descending, so moveToFirst lands on the newest image; an
        // empty collection or a null cursor ends the method quietly.
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(contentUri, MEDIA_PROJECTIONS, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            // Some images have no DATE_TAKEN. Then DATE_ADDED, which is in seconds, is used after
            // multiplying by 1000; for example 1003 becomes 1003000 ms.
            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
            if (dateTaken <= 0) {
                // DATE_ADDED is in seconds
                dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000L;
            }
            // Remembering the path before calling the listener means later notifications for the
            // same file fail the equality check in checkScreenShot.
            if (checkScreenShot(path, dateTaken)) {
                mLastShotPath = path;
                EvLog.d(TAG, "截屏:" + path);
                if (mListener != null) {
                    mListener.onShot(path);
                }
            }
        } catch (Exception e) {
            // Any failure from the query or the column reads, such as a missing column, is logged
            // and swallowed, so the observer keeps running.
            EvLog.e(TAG, "读取截屏图片失败:" + e.getLocalizedMessage());
        } finally {
            // The cursor is closed on every path, including the early return and the exception
            // case.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * All four tests must pass. Example: listening started at 1,000,000 ms, the image was taken at
     * 1,003,000 ms and the time is now 1,005,000 ms; the image is 2,000 ms old, within the 10,000
     * ms window, so a path containing "Screenshots" matches "screenshot".
     */
    private boolean checkScreenShot(String path, long dateTaken) {
        if (path == null || mStartListenTime == 0) {
            return false;
        }
        // Rejects images taken before startListen and images found more than MAX_DELAY_MS after
        // they were taken.
        if (dateTaken < mStartListenTime || System.currentTimeMillis() - dateTaken > MAX_DELAY_MS) {
            return false;
        }
        // 同一张截屏会触发多次变化通知
        if (path.equals(mLastShotPath)) {
            return false;
        }
        // The path is lower-cased so matching ignores case; "截屏" has no case and matches as
        // written.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inner class so that it can use mUiHandler and call the outer handleMediaContentChange; each
     * instance remembers which collection it watches.
     */
    private class MediaContentObserver extends ContentObserver {

        private final Uri mContentUri;

        MediaContentObserver(Uri contentUri) {
            super(mUiHandler);
            mContentUri = contentUri;
        }

        /**
         * selfChange and the changed row are not used; the observer always queries its whole
         * collection again for the newest row.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleMediaContentChange(mContentUri);
        }
    }
}
