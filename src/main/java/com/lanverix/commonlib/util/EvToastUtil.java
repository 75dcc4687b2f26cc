/*
 * Shows a long toast, and does nothing at all when the context is null.
 */
package com.lanverix.commonlib.util;

import android.content.Context;
import android.widget.Toast;

public class EvToastUtil {

    public static void showLong(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
