/*
 * Talks to the manager_app login endpoints and keeps the logged-in user in the shared
 * AppShareDataManager singleton and in a "user.dat" preference file. Each network method builds a
 * map, serializes it to JSON and sends it asynchronously to EvNetworkConfig's base URL. The three
 * calls that return a LoginResponse wrap the caller's listener, so a response whose
 * signValidated() is false reaches the caller as a failure. saveUserInfoToLocal,
 * recoverLoginedUser and clearLocalUser share one file and its keys: save writes what recover
 * later reads back, and clear wipes both. The rights queries read only the in-memory user, so they
 * find nothing until a login or recoverLoginedUser has set it.
 */
package com.cynonex.kmanager.business;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cynonex.kmanager.api.LoginResponse;
import com.cynonex.kmanager.api.OneLoginStatusResponse;
import com.cynonex.kmanager.api.SendSMSResponse;
import com.cynonex.kmanager.api.TimestampResponse;
import com.cynonex.kmanager.app.LanveRixApplication;
import com.cynonex.kmanager.bean.Store;
import com.cynonex.kmanager.bean.User;
import com.cynonex.kmanager.bean.UserRight;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.cynonex.kmanager.util.LanveRixEncryptUtil;
import com.cynonex.kmanager.util.LanveRixPushMessageUtil;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvSharePreferenceUtil;
import com.lanverix.commonlib.util.EvStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hashids.Hashids;

/**
 * Stateless helper made of static methods only; all state it reads or changes lives in
 * AppShareDataManager and the "user.dat" preferences.
 */
public class LoginBusiness {

  /**
   * Paths relative to EvNetworkConfig.getBaseUrl(); each request concatenates base and path, so a
   * path must begin with a slash.
   */
  private final static String URL_ONE_LOGIN_STATUS = "/manager_app/user/get_jy_status";
  private final static String URL_JY_ONE_LOGIN = "/manager_app/security_login/jy_one_login";
  private final static String URL_LOGIN = "/manager_app/security_login/login";
  private final static String URL_SEND_VALID_SMS = "/manager_app/user/send_valid_message";
  private final static String URL_TIMESTAMP = "/manager_app/time/get_timestamp";
  private final static String URL_UPDATE_USERINFO = "/manager_app/security_login/renew";


/**
 * Asks the server for the one-login status under the fixed name "app_check_phone"; the raw
 * response goes straight to the caller's listener, with no signature check.
 */
public static void getOneLoginStatus(final EvHttpResponseListener<OneLoginStatusResponse> listener) {
  Map<String, Object> map = new HashMap<String, Object>();
  map.put("name", "app_check_phone");
  String body = EvGsonUtil.toJson(map);
  String url = EvNetworkConfig.getBaseUrl() + URL_ONE_LOGIN_STATUS;
  EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener, OneLoginStatusResponse.class, body);
}

/**
 * All four identifiers go into the JSON body under the server's field names, and ssotoken is sent
 * under the key "token".
 */
public static void oneLogin(String authCode, String ssotoken, String appId
    , String processId, final EvHttpResponseListener<LoginResponse> responseListener) {
  Map<String, Object> map = new HashMap<String, Object>();
  map.put("authCode", authCode);
  map.put("token", ssotoken);
  map.put("app_id", appId);
  map.put("processId", processId);

  String body = EvGsonUtil.toJson(map);
  String url = EvNetworkConfig.getBaseUrl() + URL_JY_ONE_LOGIN;
  EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, new EvHttpResponseListener<LoginResponse>() {
    @Override
    public void onSuccessful(LoginResponse response) {
      // Only a response that passes its own signature check is delivered as success; any other is
      // turned into a failure with code -1, so callers see it the same way as a network error.
      boolean signValidation = response.signValidated();
      EvLog.d("LoginSignValidate", signValidation + "");
      if (signValidation) {
        responseListener.onSuccessful(response);
      } else {
        responseListener.onFailure("签名校验异常",-1);
      }
    }

    @Override
    public void onFailure(String msg, int errCode) {
      // Failures and completion are passed through unchanged, so the caller gets the same callback
      // order the HTTP layer produces.
      responseListener.onFailure(msg,errCode);
    }

    @Override
    public void onCompleted() {
      responseListener.onCompleted();
    }
  }, LoginResponse.class, body);
}

  /**
   * Sends an empty map as the body of a GET request; the result is the raw TimestampResponse, with
   * no signature check.
   */
  public static void getTimeStamp(final EvHttpResponseListener<TimestampResponse> listener) {
    Map<String, Object> map = new HashMap<String, Object>();
    String body = EvGsonUtil.toJson(map);
    String url = EvNetworkConfig.getBaseUrl() + URL_TIMESTAMP;
    EvHttpMamager.getInstance().sendAsyncGetJSONRequest(url, listener, TimestampResponse.class, body);
  }

  /**
   * mobile must be all digits: Long.parseLong throws NumberFormatException on anything else,
   * before any request is made.
   */
  public static void sendEncryptSMS(String mobile, String timeStamp, final EvHttpResponseListener<SendSMSResponse> listener) {
    final Map<String, Object> map = new HashMap<String, Object>();

    // The phone is encoded with Hashids and the salt, and this form replaces the plain number in
    // the body sent to the server.
    Hashids hashids = new Hashids(LanveRixEncryptUtil.HASH_SALT);
    String hashPhoneNumber = hashids.encode(Long.parseLong(mobile));

    // The nonce is an md5 of the timestamp joined to a random number drawn with bounds 0 and
    // 999999, e.g. timestamp "123" and random 45 hash the string "12345".
    String nonce = EvStringUtil.md5(timeStamp+LanveRixEncryptUtil.getRandomNumber(0, 999999));

    map.put("phone", mobile);
    map.put("timestamp", timeStamp);
    map.put("nonce", nonce);

    // The signature covers the plain phone, timestamp and nonce; it is computed before the phone
    // value is swapped for its hashed form.
    String sign = LanveRixEncryptUtil.signLoginSmsParam(map, false, LanveRixEncryptUtil.BIG_DATA_SEC_KEY);

    // When signing returns null, nothing is sent and the listener gets no callback at all, so a
    // caller waiting on onCompleted would wait forever.
    if (sign != null) {
      // put on an existing key replaces its value, so the body carries the hashed phone,
      // timestamp, nonce and sign.
      map.put("phone", hashPhoneNumber);
      map.put("sign", sign);

      String body = EvGsonUtil.toJson(map);
      String url = EvNetworkConfig.getBaseUrl() + URL_SEND_VALID_SMS;
      EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener, SendSMSResponse.class, body);
    }
  }

  /**
   * Logs in with a phone and its SMS code; device_type is sent as the number 1.
   */
  public static void login(String phone, String code, final EvHttpResponseListener<LoginResponse> responseListener) {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("phone", phone);
    map.put("valid_code", code);
    map.put("device_type", 1);

    String body = EvGsonUtil.toJson(map);
    String url = EvNetworkConfig.getBaseUrl() + URL_LOGIN;
    EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, new EvHttpResponseListener<LoginResponse>() {
      @Override
      public void onSuccessful(LoginResponse response) {
        boolean signValidation = response.signValidated();
        EvLog.d("LoginSignValidate", signValidation + "");
        if (signValidation) {
          responseListener.onSuccessful(response);
        } else {
          responseListener.onFailure("签名校验异常",-1);
        }
      }

      @Override
      public void onFailure(String msg, int errCode) {
        responseListener.onFailure(msg,errCode);
      }

      @Override
      public void onCompleted() {
        responseListener.onCompleted();
      }
    }, LoginResponse.class, body);
  }

  /**
   * Every call records an analytics event named "event_daily_active_cnt" before the request goes
   * out.
   */
  public static void updateUserInfo(Context context,String token, String uid, final EvHttpResponseListener<LoginResponse> responseListener) {
    EvAnalysisUtil.event(context, "event_daily_active_cnt", null);

    Map<String, Object> map = new HashMap<String, Object>();
    map.put("token", token);
    map.put("uid", uid);

    // secid is added only when a current store is set, so calling this before recoverLoginedUser
    // has chosen a store sends just the token and uid.
    if (AppShareDataManager.getInstance().mCurrentStore != null) {
      map.put("secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
    }

    String body = EvGsonUtil.toJson(map);
    String url = EvNetworkConfig.getBaseUrl() + URL_UPDATE_USERINFO;
    EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, new EvHttpResponseListener<LoginResponse>() {
      @Override
      public void onSuccessful(LoginResponse response) {
        boolean signValidation = response.signValidated();
        EvLog.d("LoginSignValidate", signValidation + "");
        if (signValidation) {
          responseListener.onSuccessful(response);
        } else {
          responseListener.onFailure("签名校验异常",-1);
        }
      }

      @Override
      public void onFailure(String msg, int errCode) {
        responseListener.onFailure(msg,errCode);
      }

      @Override
      public void onCompleted() {
        responseListener.onCompleted();
      }
    }, LoginResponse.class, body);
  }

  /**
   * Writes whatever mCurrentUser and mAccessToken hold at call time; a null user or token is
   * stored as such, and the stored values are what recoverLoginedUser reads back.
   */
  public static void saveUserInfoToLocal() {
    EvSharePreferenceUtil preferenceUtil = new EvSharePreferenceUtil(LanveRixApplication.mApplication, "user.dat");

    String userJson = EvGsonUtil.toJson(AppShareDataManager.getInstance().mCurrentUser);
    String accessToken = AppShareDataManager.getInstance().mAccessToken;

    preferenceUtil.saveString("login_user", userJson);
    preferenceUtil.saveString("access_token", accessToken);

    EvLog.i("用户信息保存成功:" + userJson);
  }

  /**
   * Restores the token and user from "user.dat" and then picks the current store. The first choice
   * is the store whose sec_id matches the cached "last_company_id"; next is the first store with a
   * successful plug-in, and then the first store in the list.
   */
  public static void recoverLoginedUser()
  {
    EvSharePreferenceUtil preferenceUtil = new EvSharePreferenceUtil(LanveRixApplication.mApplication, "user.dat");
    String userJson = preferenceUtil.getString("login_user", "");
    String accessToken = preferenceUtil.getString("access_token", "");
    // Keys missing from the file default to an empty string, so the token becomes "" rather than
    // null after a clear.
    AppShareDataManager.getInstance().mAccessToken = accessToken;
    AppShareDataManager.getInstance().mCurrentUser = EvGsonUtil.toType(userJson, User.class);
    if (AppShareDataManager.getInstance().mCurrentUser != null) {
      ArrayList<Store> stores = new ArrayList<>();
      if (AppShareDataManager.getInstance().mCurrentUser.getStores() != null) {
        stores.addAll(AppShareDataManager.getInstance().mCurrentUser.getStores());
      }

      // A user with no stores returns here and leaves mCurrentStore as it was.
      if (stores.size() == 0) {
        return;
      }

      //分析最后登入门店
      String lastStore = AppShareDataManager.getInstance().getCacheString("last_company_id");
      Store validTmpStore = null;
      Store singedInStore = null;
      // Example: for stores A (plug-in failed), B (plug-in ok) and C (sec_id "y"), a cached "y"
      // picks C; an empty cache picks B; if no store had a plug-in success, A would be picked.
      for(Store store : stores) {
        // Only the first store with a successful plug-in is kept, because of the null check.
        if (store.isStorePlugSuccess() && singedInStore == null) {
          singedInStore = store;
        }

        //寻找上次登入门店
        if (lastStore != null && lastStore.length() > 0){
          // The loop has no break, so if several stores share the matching sec_id, the last of
          // them wins.
          if (lastStore.equalsIgnoreCase(store.getSec_id())) {
            validTmpStore = store;
          }
        }
      }

      //恢复最后登入门店
      if (validTmpStore != null){
        AppShareDataManager.getInstance().mCurrentStore = validTmpStore;
      }
      else {
        //检查是否有插件成功的
        if (singedInStore != null) {
          AppShareDataManager.getInstance().mCurrentStore = singedInStore;
        }
        else {
          AppShareDataManager.getInstance().mCurrentStore = stores.get(0);
        }
      }
    }
  }

  /**
   * Wipes every key in "user.dat", clears the in-memory token, user and store, and empties the
   * cached "user_ignore_report" and "last_company_id" entries, so the next recoverLoginedUser
   * finds no last store.
   */
  public static void clearLocalUser() {
    EvSharePreferenceUtil preferenceUtil = new EvSharePreferenceUtil(LanveRixApplication.mApplication, "user.dat");
    preferenceUtil.clearAll();

    AppShareDataManager.getInstance().mAccessToken = null;
    AppShareDataManager.getInstance().mCurrentUser = null;
    AppShareDataManager.getInstance().mCurrentStore = null;
    AppShareDataManager.getInstance().cacheString("", "user_ignore_report");
    AppShareDataManager.getInstance().cacheString("", "last_company_id");

    //删除推送别名
    CloudPushService pushService = PushServiceFactory.getCloudPushService();
    // Removing the push alias is asynchronous; the "push_alias_success" flag is reset to false
    // only when the push service reports success, and a failure is only logged.
    pushService.removeAlias("", new CommonCallback() {
      @Override
      public void onSuccess(String s) {
        AppShareDataManager.getInstance().cacheBoolean(false, "push_alias_success");
      }

      @Override
      public void onFailed(String errorCode, String errorMsg) {
        EvLog.e(errorCode+errorMsg);
      }
    });

    LanveRixPushMessageUtil.aliyunRemoveAccountAliasAndTag();
  }

  /**
   * Checks the in-memory user only, so after a restart it returns false until recoverLoginedUser
   * restores the user.
   */
  public static boolean isUserLogined() {
    if (AppShareDataManager.getInstance().mCurrentUser != null) {
      return true;
    }
    return false;
  }

  /**
   * Collects every right whose parent_id matches parentId, ignoring case; with no user or no
   * rights it returns an empty list, never null.
   */
  public static List<UserRight> getUserSubRightsWithParentId(String parentId) {
    List<UserRight> tmpUserRights = new ArrayList<>();
    User curUser = AppShareDataManager.getInstance().mCurrentUser;
    if (curUser != null) {
      if (curUser.getRights() != null) {
        for (UserRight right : curUser.getRights()) {
          if (right.getParent_id().equalsIgnoreCase(parentId)) {
            tmpUserRights.add(right);
          }
        }
      }
    }
    return tmpUserRights;
  }

  /**
   * The first right whose right_id matches, ignoring case, decides the result; it counts as
   * granted only when its status equals "1". An unknown id or a missing user gives false.
   */
  public static boolean isUserHasRightForRightId(String rightId) {
    UserRight tmpRight = null;
    User curUser = AppShareDataManager.getInstance().mCurrentUser;
    if (curUser != null) {
      if (curUser.getRights() != null) {
        for (UserRight right : curUser.getRights()) {
          if (right.getRight_id().equalsIgnoreCase(rightId)) {
            tmpRight = right;
            break;
          }
        }
      }
    }

    if (tmpRight != null) {
      return tmpRight.getStatus().equalsIgnoreCase("1");
    }
    return false;
  }

  /**
   * Same rule as the id lookup, but matched by right_name: the first match, ignoring case, is
   * granted only when its status is "1".
   */
  public static boolean isUserHasRightForRightName(String rightName) {
    UserRight tmpRight = null;
    User curUser = AppShareDataManager.getInstance().mCurrentUser;
    if (curUser != null) {
      if (curUser.getRights() != null) {
        for (UserRight right : curUser.getRights()) {
          if (right.getRight_name().equalsIgnoreCase(rightName)) {
            tmpRight = right;
            break;
          }
        }
      }
    }

    if (tmpRight != null) {
      return tmpRight.getStatus().equalsIgnoreCase("1");
    }
    return false;
  }
}
