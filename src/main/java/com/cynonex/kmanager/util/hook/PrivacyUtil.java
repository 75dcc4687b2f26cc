package com.cynonex.kmanager.util.hook;

import com.lanverix.commonlib.util.EvLog;

import java.util.HashMap;
import java.util.List;

public class PrivacyUtil {

    private static String TAG = "PrivacyUtil";

    boolean isAgreePrivacy = false;//是否同意隐私政策
    boolean isUseCache = true;//开启缓存功能
    /**
     * Entries stay until replaced; nothing here evicts them.
     */
    private HashMap<String, Object> anyCache = new HashMap<String, Object>();//用于缓存内容

    /**
     * 检查对应方法是否可以使用
     *
     * @param packageName 包名
     * @return 是否授权对应包名
     */
    private boolean checkAgreePrivacy(String packageName) {
        // packageName is ignored; the result depends only on isAgreePrivacy.
        return isAgreePrivacy;
    }

    /**
     * 获取List缓存
     *
     * @param <T> List对象的类型
     * @param key 缓存key
     * @return 缓存的List对象
     */
    private <T> List<T> getListCache(String key) {
        // With caching off, both getters report a miss, but putCache still stores.
        if(!isUseCache)
            return null;
        Object obj = anyCache.get(key);
        if (obj instanceof List) {
            try {
                // The cast is unchecked, so element types are not verified; a wrong T fails later
                // at the caller.
                return (List<T>) obj;
            } catch (Exception e) {
                EvLog.d(TAG, e.getMessage());
                return null;
            }

        }
        return null;
    }

    /**
     * 获取缓存
     *
     * @param key 缓存key
     * @return 缓存对象
     */
    private Object getCache(String key) {
        if(!isUseCache)
            return null;
        Object cache = anyCache.get(key);
        if (cache != null) {
            return cache;
        }
        return null;
    }

    /**
     * 添加一个缓存
     *
     * @param key   缓存key
     * @param value 缓存对象
     * @return 当前缓存对象
     */
    private Object putCache(String key, Object value) {
        anyCache.put(key, value);
        return value;
    }
}
