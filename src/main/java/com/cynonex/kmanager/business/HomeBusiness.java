/*
 * Builds and sends the data-agreement confirmation request. The auth headers come from the shared
 * AppShareDataManager state, the token and uid go into a JSON body, and the asynchronous reply
 * reaches the caller's listener.
 */
package com.cynonex.kmanager.business;

import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Home-page requests.
 */
public class HomeBusiness {

    /**
     * Path relative to EvNetworkConfig.getBaseUrl; the two are joined into the full request URL.
     */
    private final static String URL_USER_CONFIRMATION = "/manager_app/user/confirmation";

    /**
     * Posts the user's acceptance of the data agreement. The reply is a plain EvBaseResponse whose
     * msg the caller shows.
     */
    public static void confirmation(String token, String uid, EvHttpResponseListener listener) {
        // Content-Type is always set because the body is JSON.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        // The access-token header is added only when one is stored, so a request made before
        // sign-in goes out without it.
        if (AppShareDataManager.getInstance().mAccessToken != null) {
            headers.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        // The store header needs both a current store and its sec id; if either is null, the
        // header is left out.
        if (AppShareDataManager.getInstance().mCurrentStore != null
                && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            headers.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", token);
        map.put("uid", uid);

        // The two values are serialised as JSON strings, giving for example
        // {"token":"abc","uid":"42"}; HashMap does not fix the key order.
        String body = EvGsonUtil.toJson(map);
        String url = EvNetworkConfig.getBaseUrl() + URL_USER_CONFIRMATION;
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener, EvBaseResponse.class, body, headers);
    }
}
