// Stand-in for Epic/Xposed (de.robv.android.xposed), written for this project.
// Epic rewrites ART method entry points natively; that cannot be done on a JVM. This stand-in
// only finds the methods a hook would cover and intercepts nothing.
package de.robv.android.xposed;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public final class DexposedBridge {
    private DexposedBridge() {
    }

    /** The methods of hookClass named methodName (declared in the class itself). */
    public static Set<Member> hookAllMethods(Class<?> hookClass, String methodName, XC_MethodHook callback) {
        Set<Member> members = new HashSet<>();
        for (Method method : hookClass.getDeclaredMethods()) {
            if (method.getName().equals(methodName)) {
                members.add(method);
            }
        }
        return members;
    }
}
