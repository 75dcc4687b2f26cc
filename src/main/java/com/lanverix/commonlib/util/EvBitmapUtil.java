/*
 * Inserts a MediaStore image row first, then streams the JPEG into that row, and deletes the row
 * whenever the stream cannot be opened or writing fails. Every failure reaches the caller only as
 * a null return.
 */
package com.lanverix.commonlib.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;

public class EvBitmapUtil {

    /**
     * Saves the bitmap as a JPEG in the gallery (Pictures) and returns its content Uri, or null
     * when it cannot be written (for example without storage permission).
     */
    public static Uri saveImageToAlbum(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The name comes from the millisecond clock, e.g. IMG_ followed by the current millis and
        // .jpg.
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists only from Android Q (API 29); earlier versions leave the file's
        // location to MediaStore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            OutputStream out = resolver.openOutputStream(uri);
            if (out == null) {
                resolver.delete(uri, null, null);
                return null;
            }
            try {
                // Quality 100 is the JPEG maximum; the finally closes the stream even when
                // compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            return uri;
        } catch (Exception e) {
            EvLog.e("EvBitmapUtil", "saveImageToAlbum failed: " + e.getMessage());
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }
}
