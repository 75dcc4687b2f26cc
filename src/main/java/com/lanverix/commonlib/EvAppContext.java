package com.lanverix.commonlib;

import android.content.Context;

/**
 * Holds the application Context for code that has no Context of its own. The Application sets it
 * once at start-up; until then getAppContext returns null.
 */
public class EvAppContext {

    private static Context sAppContext;

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
