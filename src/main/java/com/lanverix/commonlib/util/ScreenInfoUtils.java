package com.lanverix.commonlib.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenInfoUtils {

    /**
     * Height of the status bar in pixels, read from the framework dimen; 0 if it is not defined.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
