// Stand-in for the Geetest OneLogin SDK (com.geetest.onelogin), written for this project.
// Plain one-tap sign-in: the "carrier" answer is built from this device's own line number
// (TelephonyManager.getLine1Number). With a number the token is "onelogin:<number>", which the
// project's server exchanges for a session; without one (or before init) the request fails.
// No sign-in page is shown; the answer is posted to the main thread.
package com.geetest.onelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OneLoginHelper {
    public static final String TOKEN_PREFIX = "onelogin:";
    /** errorCode when no carrier number can be read. */
    public static final String ERROR_NO_NUMBER = "-20105";
    /** errorCode before init. */
    public static final String ERROR_NOT_INIT = "-20100";

    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context appContext;
    private String appId = "";

    private OneLoginHelper() {
    }

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    /** Binds the helper to the application and its OneLogin app id. */
    public OneLoginHelper init(Context context, String appId) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        this.appId = appId == null ? "" : appId;
        return this;
    }

    /** No token is fetched ahead of time. */
    public boolean isPreGetTokenResultValidate() {
        return false;
    }

    public void requestToken(OneLoginThemeConfig config, final AbstractOneLoginListener listener) {
        final JSONObject result = new JSONObject();
        try {
            String number = appContext == null ? null : lineNumber(appContext);
            if (appContext == null) {
                result.put("status", 500);
                result.put("errorCode", ERROR_NOT_INIT);
                result.put("errorMsg", "OneLogin is not initialised");
            } else if (number == null || number.length() == 0) {
                result.put("status", 500);
                result.put("errorCode", ERROR_NO_NUMBER);
                result.put("errorMsg", "no carrier number");
            } else {
                result.put("status", 200);
                result.put("process_id", UUID.randomUUID().toString().replace("-", ""));
                result.put("token", TOKEN_PREFIX + number);
                result.put("authcode", "");
                result.put("app_id", appId);
            }
        } catch (JSONException e) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }

    private static String lineNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        try {
            String number = tm.getLine1Number();
            if (number != null && number.startsWith("+86")) {
                number = number.substring(3);
            }
            return number;
        } catch (SecurityException e) {
            return null;
        }
    }

    /** No sign-in page is shown, so there is nothing to close. */
    public void dismissAuthActivity() {
    }
}
