// Stand-in for the PhotoPicker library (me.iwf.photopicker), written for this project.
package me.iwf.photopicker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class AndroidLifecycleUtils {
    private AndroidLifecycleUtils() {
    }

    /** False when the context belongs to an activity that is finishing or destroyed. */
    public static boolean canLoadImage(Context context) {
        if (context == null) {
            return true;
        }
        Context base = context;
        while (!(base instanceof Activity) && base instanceof ContextWrapper
                && ((ContextWrapper) base).getBaseContext() != base) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (base instanceof Activity) {
            Activity activity = (Activity) base;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
