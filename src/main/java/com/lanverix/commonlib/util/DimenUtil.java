package com.lanverix.commonlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

public class DimenUtil {

    /**
     * Height of the navigation bar when it takes screen space (the real display is taller than
     * the usable one), otherwise 0. Only an Activity can tell; any other context gives 0.
     */
    public static int getNavigationBarHeightIfRoom(Context context) {
        if (!(context instanceof Activity)) {
            return 0;
        }
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        if (real.heightPixels - usable.heightPixels <= 0 && real.widthPixels - usable.widthPixels <= 0) {
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
