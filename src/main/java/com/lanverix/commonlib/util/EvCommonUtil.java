package com.lanverix.commonlib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.regex.Pattern;

public class EvCommonUtil {

    /**
     * Mainland China mobile number: 11 digits starting with 1 and a second digit 3-9.
     */
    private static final Pattern TEL_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Returns 0 when the package info cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Returns "" when the package info cannot be read.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isNotNullOrZeroLenght(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean isTel(String tel) {
        return tel != null && TEL_PATTERN.matcher(tel).matches();
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
