// Stand-in for the Android-skin-support library (skin.support), written for this project.
// Only the built-in skin strategy: a skin named "night" makes SkinCompatResources return
// the "<name>_night" resources. The chosen skin is kept in SharedPreferences.
package skin.support;

import android.content.Context;
import android.content.SharedPreferences;

public class SkinCompatManager {
    public static final int SKIN_LOADER_STRATEGY_NONE = -1;
    public static final int SKIN_LOADER_STRATEGY_ASSETS = 0;
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;

    private static final String PREF_NAME = "meta-data";
    private static final String KEY_SKIN_NAME = "skin-name";
    private static final String KEY_SKIN_STRATEGY = "skin-strategy";

    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    private static volatile SkinCompatManager sInstance;

    private Context mAppContext;
    private String mSkinName = "";

    private SkinCompatManager() {
    }

    public static SkinCompatManager getInstance() {
        if (sInstance == null) {
            synchronized (SkinCompatManager.class) {
                if (sInstance == null) {
                    sInstance = new SkinCompatManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Binds the manager to the application and restores the skin saved by the last loadSkin.
     * SkinCompatResources calls it on first use, so an explicit call is optional.
     */
    public static SkinCompatManager withoutActivity(Context context) {
        SkinCompatManager manager = getInstance();
        manager.attach(context);
        return manager;
    }

    void attach(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Bound once per application; a new application (a new process) restores again.
        if (app == mAppContext) {
            return;
        }
        mAppContext = app;
        SharedPreferences sp = prefs();
        if (sp.getInt(KEY_SKIN_STRATEGY, SKIN_LOADER_STRATEGY_NONE) == SKIN_LOADER_STRATEGY_BUILD_IN) {
            mSkinName = sp.getString(KEY_SKIN_NAME, "");
        } else {
            mSkinName = "";
        }
    }

    private SharedPreferences prefs() {
        return mAppContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Name of the active skin; empty for the default skin. */
    public String getCurSkinName() {
        return mSkinName;
    }

    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        if (listener != null) {
            listener.onStart();
        }
        if (mAppContext == null) {
            if (listener != null) {
                listener.onFailed("SkinCompatManager is not initialised");
            }
            return;
        }
        if (strategy != SKIN_LOADER_STRATEGY_BUILD_IN || skinName == null || skinName.length() == 0) {
            if (listener != null) {
                listener.onFailed("皮肤资源获取失败");
            }
            return;
        }
        mSkinName = skinName;
        prefs().edit().putString(KEY_SKIN_NAME, skinName).putInt(KEY_SKIN_STRATEGY, strategy).apply();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void restoreDefaultTheme() {
        mSkinName = "";
        if (mAppContext != null) {
            prefs().edit().putString(KEY_SKIN_NAME, "").putInt(KEY_SKIN_STRATEGY, SKIN_LOADER_STRATEGY_NONE).apply();
        }
    }
}
