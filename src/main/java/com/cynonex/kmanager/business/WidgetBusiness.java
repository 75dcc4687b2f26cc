/*
 * Fetches the two home-screen widget data sets over HTTP: room occupancy and real-time revenue.
 * Each static method builds its headers from the shared AppShareDataManager singleton (access
 * token and the current store's sec id), adds a fixed path to the base URL, and starts an
 * asynchronous JSON POST with an empty body. Results come back through the caller's listener,
 * parsed into the response class given. Nothing is kept between calls.
 */
package com.cynonex.kmanager.business;

import com.cynonex.kmanager.api.WidgetRealTimeResponse;
import com.cynonex.kmanager.api.WidgetRoomResponse;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;

import java.util.HashMap;
import java.util.Map;

public class WidgetBusiness {
    /**
     * Relative paths, appended to EvNetworkConfig.getBaseUrl() when each request is made.
     */
    private final static String URL_ROOM_OCCUPY = "/manager_app/main_page/component/occupy";
    private final static String URL_REAL_TIME = "/manager_app/main_page/component/revenue";

    /**
     * 获取包厢状态
     * @param listener
     */
    public static void getRoomOccupy(EvHttpResponseListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The auth header is sent only once a token has been stored, so a request made before
        // login goes out without it.
        if(AppShareDataManager.getInstance().mAccessToken != null){
            headers.put("x-auth-token",AppShareDataManager.getInstance().mAccessToken);
        }
        // Unlike getRealTime, this checks only that a store is selected, not that its sec id is
        // non-null.
        if (AppShareDataManager.getInstance().mCurrentStore != null) {
            headers.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }
        // The empty string is the request body, and WidgetRoomResponse is the type the reply is
        // parsed into before the listener gets it.
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(EvNetworkConfig.getBaseUrl() + URL_ROOM_OCCUPY,listener,WidgetRoomResponse.class,"",headers);
    }
    /**
     * 获取包厢实时经营
     * @param listener
     */
    public static void getRealTime(EvHttpResponseListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        if(AppShareDataManager.getInstance().mAccessToken != null){
            headers.put("x-auth-token",AppShareDataManager.getInstance().mAccessToken);
        }
        // The store header is added only when a store is selected and it has a sec id.
        if (AppShareDataManager.getInstance().mCurrentStore != null
                && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            headers.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(EvNetworkConfig.getBaseUrl() + URL_REAL_TIME,listener,WidgetRealTimeResponse.class,"",headers);
    }
}
