package com.lanverix.commonlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class AndroidLifecycleUtils {

    /**
     * False when the context is null or belongs to an Activity that is finishing or destroyed, so
     * an image load would target a dead window.
     */
    public static boolean canLoadImage(Context context) {
        if (context == null) {
            return false;
        }
        Context ctx = context;
        while (!(ctx instanceof Activity) && ctx instanceof ContextWrapper
                && ((ContextWrapper) ctx).getBaseContext() != null
                && ((ContextWrapper) ctx).getBaseContext() != ctx) {
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
