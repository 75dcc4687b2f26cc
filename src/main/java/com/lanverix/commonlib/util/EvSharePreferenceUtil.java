/*
 * Each instance reads and writes one private preferences file chosen by name. Every write goes
 * through apply(), which updates memory at once and writes to disk in the background.
 */
package com.lanverix.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one named, private SharedPreferences file.
 */
public class EvSharePreferenceUtil {

    private final SharedPreferences mPreferences;

    public EvSharePreferenceUtil(Context context, String fileName) {
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        // Because apply() does not block, a getString call right after this one already returns
        // the new value, even if the file is not yet written.
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return mPreferences.getString(key, def);
    }

    public void saveBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return mPreferences.getBoolean(key, def);
    }

    public void clearAll() {
        // Removes every key in this one file only; other preference files are left alone.
        mPreferences.edit().clear().apply();
    }
}
