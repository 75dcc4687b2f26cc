// Stand-in for Epic/Xposed (de.robv.android.xposed), written for this project.
package de.robv.android.xposed;

import java.lang.reflect.Member;

/** Callback around a hooked method. */
public abstract class XC_MethodHook {
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    public static class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
    }
}
