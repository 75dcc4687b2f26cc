package com.lanverix.commonlib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * Static Gson helpers. Numbers parsed into Object/Map values become Long when they are whole
 * and Double otherwise, so String.valueOf(map.get("type")) reads "1" and not "1.0".
 */
public class EvGsonUtil {

    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Returns null for null, empty or unparseable input.
     */
    public static <T> T toType(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            EvLog.e("EvGsonUtil", "toType failed: " + e.getMessage());
            return null;
        }
    }
}
