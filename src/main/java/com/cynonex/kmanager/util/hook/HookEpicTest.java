/*
 * Reads the asset privacy_methods.json and parses it into a PrivacyMethod. For each entry in its
 * methods list, it installs a hook that logs before every call to the named method. hookTest is
 * the entry point and uses the Context only to open the asset. hookPrivacyMethod takes one entry,
 * splits its "class.method" string and installs the hook. Each hook logs the receiver object, then
 * the entry's name_regex joined to its message.
 */
package com.cynonex.kmanager.util.hook;

import android.content.Context;
import android.content.res.AssetManager;

import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;

import de.robv.android.xposed.DexposedBridge;
import de.robv.android.xposed.XC_MethodHook;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class HookEpicTest {

    /**
     * Splits at the last dot, so "android.telephony.TelephonyManager.getDeviceId" gives class
     * "android.telephony.TelephonyManager" and method "getDeviceId". Entries with a null
     * name_regex are skipped. A string with no dot makes lastIndexOf return -1, and substring(0,
     * -1) then throws; that exception reaches hookTest's catch.
     */
    private static void hookPrivacyMethod(PrivacyMethodItem entity){
        if (entity.name_regex != null) {
            String methodName = entity.name_regex.substring(entity.name_regex.lastIndexOf(".") + 1);
            String className = entity.name_regex.substring(0, entity.name_regex.lastIndexOf("."));
            try {
                // hookAllMethods hooks every overload with that name. A missing class is caught
                // here, so only that entry is skipped.
                DexposedBridge.hookAllMethods(Class.forName(className), methodName, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                        super.beforeHookedMethod(param);
                        EvLog.i("hookTest", "beforeHookedMethod:" + param.thisObject);
                        EvLog.i("hookTest", "beforeHookedMethod:" + entity.name_regex + entity.message);
                    }
                });
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    class PrivacyMethod {
        List<PrivacyMethodItem> methods;
        List<PrivacyMethodItem> constructions;
    }

    class PrivacyMethodItem {
        String name_regex;
        String message;
    }

    public static void hookTest(Context context) {
        try {
            AssetManager manager = context.getResources().getAssets();

            InputStream inputStream = manager.open("privacy_methods.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();

            // readLine strips line terminators, so the lines are joined with no newlines in
            // between.
            String str = null;
            do {
                str = br.readLine();
                if (str != null) {
                    builder.append(str);
                }
            } while (str != null);

            // Closing the BufferedReader also closes the reader and stream beneath it.
            br.close();
            inputStream.close();
            String json = builder.toString();
            EvLog.d("hookTest" + json);
            PrivacyMethod methodResult = EvGsonUtil.toType(json, PrivacyMethod.class);

            // Entries are hooked in list order. A null methods list, or any entry that throws,
            // ends the loop, and the catch below logs it.
            if (methodResult != null) {
                for (PrivacyMethodItem methodItem : methodResult.methods) {
                    hookPrivacyMethod(methodItem);
                }
            }


        } catch (Exception e) {
            EvLog.e("hookTest", "hooks not installed: " + e);
        }

    }
}
