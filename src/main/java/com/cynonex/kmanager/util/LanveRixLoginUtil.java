/*
 * Decides how the user logs in from the given activity. It asks the server whether phone-number
 * one-click login is enabled, then either opens the one-click authorization page or sends the user
 * to the input login screen. A token from the one-click page is verified by the server, after
 * which onLogin stores the access token and user, saves them locally, and registers the push alias
 * and tags. The activity is held through a WeakReference, so each UI step checks it for null and
 * skips the UI work when it is gone. Every failure path ends in turnToInputLogin.
 */
package com.cynonex.kmanager.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cynonex.kmanager.R;
import com.cynonex.kmanager.activity.DarkModeSettingActivity;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.activity.LoginActivity;
import com.cynonex.kmanager.api.LoginResponse;
import com.cynonex.kmanager.api.OneLoginStatusResponse;
import com.cynonex.kmanager.business.LoginBusiness;
import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.config.ProtocolShakeStyle;
import com.geetest.onelogin.config.UserInterfaceStyle;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.lanverix.commonlib.base.EvBaseActivity;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvToastUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LanveRixLoginUtil {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * A weak reference, so a pending callback does not keep a finished activity reachable; each
     * use calls get() and handles null.
     */
    private WeakReference<EvBaseActivity> mContextRef;

    private LanveRixLoginUtil(EvBaseActivity activity) {
        mContextRef = new WeakReference<EvBaseActivity>(activity);
    }

    /**
     * Creates a new helper on each call, and an instance holds nothing but the activity reference.
     */
    public static LanveRixLoginUtil getUtil(EvBaseActivity activity) {
        return new LanveRixLoginUtil(activity);
    }

    /**
     * Entry point of the flow. Status 0 from the server chooses one-click login, while any other
     * status or a request failure goes to input login.
     */
    public void decideLogin() {
        LoginBusiness.getOneLoginStatus(new EvHttpResponseListener<OneLoginStatusResponse>() {
            @Override
            public void onSuccessful(OneLoginStatusResponse response) {
                if (response.getStatus() == 0) {
                    // Only a non-empty app id is cached under "oneLoginAppId". A null or empty one
                    // leaves the cache untouched before the one-click flow starts.
                    if (response.getCheck_app_id() != null && response.getCheck_app_id().length() > 0) {
                        //缓存一键登录的appId
                        AppShareDataManager.getInstance().cacheString(response.getCheck_app_id(), "oneLoginAppId");
                    }
                    doOneLogin();
                } else {
                    turnToInputLogin();
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                turnToInputLogin();
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    private void doOneLogin() {
        EvBaseActivity activity = mContextRef.get();
        // The dialog is shown only when isPreGetTokenResultValidate reports false. With a valid
        // pre-fetched result, no dialog is shown here.
        if (!OneLoginHelper.with().isPreGetTokenResultValidate() && activity != null) {
            activity.showProgressDialog();
        }
        OneLoginHelper.with().requestToken(generateUiConfig(), new AbstractOneLoginListener() {
            @Override
            public void onResult(JSONObject jsonObj) {
                try {
                    // With status 200, a missing process_id, token or app_id makes getString throw
                    // JSONException, which the catch turns into input login. authcode uses
                    // optString, so it becomes "" when absent.
                    if (jsonObj.getInt("status") == 200) {
                        //认证成功
                        String processId = jsonObj.getString("process_id");
                        String authToken = jsonObj.getString("token");
                        String authcode = jsonObj.optString("authcode");
                        String appId = jsonObj.getString("app_id");
                        verify(processId, authToken, authcode, appId);
                    } else {
                        //认证未完成，例如用户切换/取消登录等
                        String errorCode = jsonObj.getString("errorCode");
                        // Input login follows whatever the error code is; the codes only choose
                        // which line is logged.
                        if (errorCode.equals("-20301") || errorCode.equals("-20302")) {
                            //用户点击关闭授权页面或点击返回键
                            EvLog.d("TAG", "用户点击返回键关闭了授权页面");
                        } else if (errorCode.equals("-20303")) {
                            EvLog.d("TAG", "用户点击切换账号");
                        }
                        turnToInputLogin();
                    }
                } catch (JSONException e) {
                    EvLog.e("TAG", e.getLocalizedMessage());
                    turnToInputLogin();
                }
            }
        });
    }

    private void verify(String processId, String authToken, String authcode, String appId) {
        // The activity is read once and captured by the listener, so all three callbacks act on
        // that same object.
        EvBaseActivity activity = mContextRef.get();
        if (activity != null) {
            activity.showProgressDialog("登录中...");
        }
        LoginBusiness.oneLogin(authcode, authToken, appId, processId, new EvHttpResponseListener<LoginResponse>() {
            @Override
            public void onSuccessful(LoginResponse response) {
                // The authorization page is closed before the result is checked, so it is gone on
                // both the success path and the refusal path.
                OneLoginHelper.with().dismissAuthActivity();
                if (activity != null) {
                    // When onLogin refuses, input login opens in place of the tab bar screen. With
                    // no activity, neither screen opens.
                    if (onLogin(response, activity)) {
                        activity.startActivity(EvTabBarActivity.class, null);
                    } else {
                        turnToInputLogin();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                if (activity != null) {
                    EvToastUtil.showLong(activity, errorMsg);
                }
                turnToInputLogin();
            }

            @Override
            public void onCompleted() {
                // Hides the dialog that verify showed at its start. turnToInputLogin also hides it
                // on the failure and refusal paths.
                if (activity != null) {
                    activity.hideProgressDialog();
                }
            }
        });
    }

    /** Returns false when the user is refused (no stores); nothing is stored then. */
    public static boolean onLogin(Object result, Context context) {
        // The cast expects a LoginResponse; any other type throws ClassCastException, and a null
        // result or user throws NullPointerException at the store check.
        LoginResponse loginResult = (LoginResponse) result;
        if (loginResult.getUser().getStores().isEmpty()) {
            if (context != null) {
                EvToastUtil.showLong(context, "授权场所获取失败,请联系K米工作人员");
            }
            return false;
        }
        Log.i("", "登陆成功成功");
        Log.i("", "uid = " + loginResult.getUser().getUid());
        // 仅在成功登陆成功的情况下将用户信息存储到本地
        AppShareDataManager.getInstance().mAccessToken = loginResult.getAccess_token();
        AppShareDataManager.getInstance().mCurrentUser = loginResult.getUser();
        LoginBusiness.saveUserInfoToLocal();

        // Prepending "" turns the numeric uid into text, which then serves as the push alias and
        // as both account arguments below.
        final String uId = "" + loginResult.getUser().getUid();
        // Becomes the tag "title_id_" plus the number, so title id 3 gives "title_id_3".
        final int title_id = loginResult.getUser().getTitle_id();

        // 添加推送别名
        PushServiceFactory.getCloudPushService().addAlias(uId, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                AppShareDataManager.getInstance().cacheBoolean(true, "push_alias_success");
                EvLog.w("", "推送别名设置成功:" + uId);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                EvLog.w("", "推送别名设置失败" + errorCode + "|" + errorMsg);
            }
        });
        // 添加账号别名和标签
        LanveRixPushMessageUtil.aliyunAddAccountAliasAndTag(uId, uId, "title_id_" + title_id);
        return true;
    }

    /**
     * 自定义授权页面样式
     *
     * @return OneLoginThemeConfig实例
     */
    private OneLoginThemeConfig generateUiConfig() {
        // Builds the authorization page theme. The dark-mode flag picks the night or day colors,
        // images and button text, and the calls after the branch set the nav bar, logo, slogan and
        // privacy layout for both modes.
        final OneLoginThemeConfig.Builder builder = new OneLoginThemeConfig.Builder();
        // Read once, so the branch and the protocol URL suffixes below agree on the mode.
        boolean isDarkMode = DarkModeSettingActivity.isCurrentDarkMode();

        if (isDarkMode) {
            builder.setAuthBGImgPath("bg_one_login_page_night");
            builder.setStatusBar(R.color.dm_blue_black_night, UserInterfaceStyle.DARK, false);
            builder.setAuthNavLayout(R.color.dm_blue_black_night, 44, false, false);
            builder.setNumberView(R.color.dm_txt_first_night, 30, 200, 0, 0);
            builder.setSwitchView("其他号码登录", R.color.dm_bg_blue_gold_night, 14, false, 250, 0, 0);
            builder.setLogBtnLayout("login_btn_login_new_night", "login_btn_login_new_night", 300, 43, 310, 0, 0)
                    .setLogBtnTextView("本机号码一键登录", 0xFF1D1B20, 16)
                    .setLogBtnDisableIfUnChecked(true);
            builder.setPrivacyCheckBox("ic_checkbox_nor_night",
                            "ic_checkbox_hl_night",
                            false, 25, 25, 0)
                    .setPrivacyClauseView(Color.parseColor("#898989"), R.color.dm_bg_blue_gold_night, 12);
        } else {
            builder.setAuthBGImgPath("bg_one_login_page");
            builder.setStatusBar(R.color.common_theme_color, UserInterfaceStyle.LIGHT, false);
            builder.setAuthNavLayout(R.color.common_theme_color, 44, false, false);
            builder.setNumberView(R.color.dm_txt_first, 30, 200, 0, 0);
            builder.setSwitchView("其他号码登录", R.color.dm_bg_blue_gold, 14, false, 250, 0, 0);
            builder.setLogBtnLayout("login_btn_login_new", "login_btn_login_new", 300, 43, 310, 0, 0)
                    .setLogBtnTextView("一键登录", Color.WHITE, 16)
                    .setLogBtnDisableIfUnChecked(true);
            builder.setPrivacyCheckBox("ic_checkbox_nor", "ic_checkbox_hl", false, 25, 25, 0)
                    .setPrivacyClauseView(Color.parseColor("#898989"), R.color.common_theme_color, 12);
        }

        builder.setAuthNavReturnImgView("ic_one_login_back", 23, 23, true, 8);
        builder.setAuthNavTextView("登录", R.color.white, 18, false, "", R.color.white, 18);
        builder.setLogoImgView("ic_launcher", 94, 94, false, 105, 0, 0);
        builder.setSwitchViewLayout("", 300, 20);
        builder.setSloganView(R.color.text_gray_89, 12, 375, 0, 0);
        builder.setPrivacyLayout(300, 0, 20, 0, true);
        // In dark mode both protocol URLs get "?kd=1" appended. The two conditions are written in
        // opposite forms but give the same result, and in light mode both URLs are left as they
        // are.
        builder.setPrivacyClauseViewTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.defaultFromStyle(Typeface.NORMAL))
                .setPrivacyClauseTextStrings("我已阅读并同意",
                        "",
                        "",
                        "",
                        "和",
                        "《K米商户通商户服务协议》",
                        EvNetworkConfig.getServiceProtocolWitKtvUrl() + (!isDarkMode ? "" : "?kd=1"),
                        "",
                        "和",
                        "《K米商户通App隐私政策》",
                        EvNetworkConfig.getServiceProtocolUrl() + (isDarkMode ? "?kd=1" : ""),
                        "并授权K米商户通使用该账号信息（如昵称、头像）进行统一管理"
                )
                .setPrivacyAddFrenchQuotes(false)
                .setProtocolShakeStyle(ProtocolShakeStyle.SHAKE_HORIZONTAL);
        return builder.build();
    }

    /**
     * The shared fallback. It closes the one-click page and then, if the activity is still alive,
     * hides the dialog and opens LoginActivity; with the activity gone, only the page is closed.
     */
    private void turnToInputLogin() {
        OneLoginHelper.with().dismissAuthActivity();
        EvBaseActivity activity = mContextRef.get();
        if (activity != null) {
            activity.hideProgressDialog();
            activity.startActivity(LoginActivity.class, null);
        }
    }
}
