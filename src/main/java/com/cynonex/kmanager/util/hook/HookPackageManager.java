/*
 * Caches PackageInfo lookups for the current process by putting a dynamic proxy in front of the
 * package-manager binder that ActivityThread holds. replacePackageManager reads the static
 * sCurrentActivityThread and fetches the real IPackageManager through getPackageManager. It wraps
 * that object in a Proxy whose handler intercepts getPackageInfo and getPackageInfoAsUser, then
 * writes the proxy back into the static sPackageManager field. Intercepted results go into a
 * ConcurrentHashMap keyed by method name plus arguments and expire one hour after they are stored;
 * every other call passes straight through. One shared instance comes from get().
 */
package com.cynonex.kmanager.util.hook;

import android.content.pm.PackageInfo;

import com.lanverix.commonlib.util.EvLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：拦截PackageManager
 */
public class HookPackageManager {

    /**
     * A concurrent map because the proxy handler runs on whatever thread calls the package
     * manager.
     */
    private final Map<String, CachePackageInfo> mCachePackageInfoMap = new ConcurrentHashMap<>();
    private static final List<String> sHookMethodNames = Arrays.asList("getPackageInfo", "getPackageInfoAsUser");
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour.
     */
    private static final long DEFAULT_EXPIRED_TIME = 1000 * 60 * 60;

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and
     * once.
     */
    public static HookPackageManager get() {
        return SingleHolder.INSTANCE;
    }


    /**
     * 跑一次就够了
     */
    public void replacePackageManager() {
        // Any reflection failure is caught and printed; the proxy is installed only by the last
        // statement, so an earlier failure leaves the original package manager in use.
        try {
            //1. 获取ActivityThread类
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");

            //2. 获取ActivityThread#sCurrentActivityThread对象
            Field sCurrentActivityThreadField = activityThreadClass.getDeclaredField("sCurrentActivityThread");
            sCurrentActivityThreadField.setAccessible(true);
            // The field is static, so no instance is passed.
            Object activityThread = sCurrentActivityThreadField.get(null);

            //3. 获取ActivityThread#getPackageManager方法
            Method getPackageManagerMethod = activityThread.getClass().getDeclaredMethod("getPackageManager");
            getPackageManagerMethod.setAccessible(true);
            // The real IPackageManager, captured by the handler; every proxied call is forwarded
            // to it.
            Object iPackageManager = getPackageManagerMethod.invoke(activityThread);

            //4. 获取IPackageManager接口类
            Class<?> iPackageManagerClass = Class.forName("android.content.pm.IPackageManager");

            //5. 动态代理iPackageManager对象
            Object iPackageManagerProxy = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{iPackageManagerClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Matching is by name only, so every overload with either name is intercepted.
                    if (sHookMethodNames.contains(method.getName())) {
                        long currentTimeMillis = System.currentTimeMillis();
                        // For example, getPackageInfo called with "com.example" and 0 gives the
                        // key "getPackageInfo-[com.example, 0]".
                        String cacheKey = generateCacheKey(method, args);
                        CachePackageInfo cachePackageInfo = mCachePackageInfoMap.get(cacheKey);

                        if (null != cachePackageInfo) {
                            // The comparison is strict, so an entry is already stale at exactly
                            // its expiry time.
                            if (currentTimeMillis < cachePackageInfo.expiredTime) {
                                EvLog.d("HookPackageManager => 命中缓存，直接返回PackageInfo");
                                return cachePackageInfo.packageInfo;
                            } else {
                                // The stale entry is dropped before the real call, so a null
                                // result that is never cached cannot leave old data behind.
                                mCachePackageInfoMap.remove(cacheKey);
                            }
                        }

                        Object invoke = method.invoke(iPackageManager, args);
                        EvLog.d("HookPackageManager => 未命中缓存！");

                        // A null result fails instanceof and is not cached, so lookups that return
                        // nothing reach the real manager every time.
                        if (invoke instanceof PackageInfo) {
                            PackageInfo packageInfo = (PackageInfo) invoke;
                            // Expiry counts from the time taken before the real call, not after
                            // it.
                            mCachePackageInfoMap.put(cacheKey, new CachePackageInfo(createExpiredTime(currentTimeMillis), packageInfo));
                        }

                        return invoke;
                    }

                    return method.invoke(iPackageManager, args);
                }
            });

            //6. 替换ActivityThread#IPackageManager对象
            Field sPackageManagerField = activityThreadClass.getDeclaredField("sPackageManager");
            sPackageManagerField.setAccessible(true);
            // For a static field, Field.set ignores the instance argument.
            sPackageManagerField.set(activityThread, iPackageManagerProxy);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private String generateCacheKey(Method method, Object[] args) {
        StringBuilder keyBuilder = new StringBuilder();
        String methodName = method.getName();
        // With null args the key becomes just "methodName-".
        String params = args != null ? Arrays.toString(args) : ""; //参数可有可无
        keyBuilder.append(methodName).append("-").append(params);
        return keyBuilder.toString();
    }


    private long createExpiredTime(long currentTimeMillis) {
        return currentTimeMillis + DEFAULT_EXPIRED_TIME;
    }


    private static final class SingleHolder {
        private static final HookPackageManager INSTANCE = new HookPackageManager();
    }

    /**
     * One cache entry: the result plus the absolute time in milliseconds after which it is
     * ignored.
     */
    private static class CachePackageInfo {
        long expiredTime;
        PackageInfo packageInfo;

        public CachePackageInfo(long expiredTime, PackageInfo packageInfo) {
            this.expiredTime = expiredTime;
            this.packageInfo = packageInfo;
        }
    }
}
