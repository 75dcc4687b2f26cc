/*
 * Sends the wealth-account requests: fetch account info, get an open or view link, and close an
 * account, each a POST with the usual token and sec id headers. The no-argument
 * getWangcaiAccountInfo wraps the listener version: it stores the result in
 * AppShareDataManager.mWCAccountInfo and posts an AppEvent of type EVENT_WANG_CAI_UPDATED on the
 * default EventBus after both success and failure, so subscribers re-read that shared field
 * instead of getting data in the event. The other methods just forward the caller's listener.
 */
package com.cynonex.kmanager.business;

import com.cynonex.kmanager.api.UrlResponse;
import com.cynonex.kmanager.api.WangcaiAccountInfoResponse;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class WealthBusiness {

	private static final String URL_WANGCAI_ACCOUNT_INFO = "manager_app/wealth/wang_cai/user_info";
	private static final String URL_WANGCAI_ACCOUNT_LINK = "manager_app/wealth/wang_cai/third_center";
	private static final String URL_WANGCAI_ACCOUNT_CLOSE = "manager_app/wealth/wang_cai/close";
	private static final String URL_WANGCAI_OPEN_ACC_LINK = "manager_app/wealth/wang_cai/open";

	/**
	 * 直接调用接口，获取网财账户信息，注意线程
	 */

	public static void getWangcaiAccountInfo() {
		getWangcaiAccountInfo(new EvHttpResponseListener<WangcaiAccountInfoResponse>() {
			
			@Override
			public void onSuccessful(WangcaiAccountInfoResponse result) {
				// The shared field is set before the event is posted, so subscribers read the new
				// data.
				AppShareDataManager.getInstance().mWCAccountInfo = result.getData();
				EvLog.e("onSuccessful" + EvGsonUtil.toJson(result.getData()));
				AppEvent eventCommon = new AppEvent();
				eventCommon.eventType = AppEvent.EVENT_WANG_CAI_UPDATED;
				EventBus.getDefault().post(eventCommon);
			}
			
			@Override
			public void onFailure(String message, int errorNo) {
				// Only error 80010 clears the stored info; any other failure keeps the previous
				// value, yet the update event is still posted.
				if(errorNo == 80010) {
					//没开通
					AppShareDataManager.getInstance().mWCAccountInfo = null;
				}
				AppEvent eventCommon = new AppEvent();
				eventCommon.eventType = AppEvent.EVENT_WANG_CAI_UPDATED;
				EventBus.getDefault().post(eventCommon);
			}
			
			@Override
			public void onCompleted() {
				// Completion only logs the current value; it posts no event.
				EvLog.e("onCompleted" + EvGsonUtil.toJson(AppShareDataManager.getInstance().mWCAccountInfo));
			}
		});
	}
	
	
	/**
	 * 获取理财网财账户信息
	 * @param responseListener
	 */
	public static void getWangcaiAccountInfo(EvHttpResponseListener<WangcaiAccountInfoResponse> responseListener) {

		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		if (AppShareDataManager.getInstance().mAccessToken != null) {
			header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
		}
		if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
			header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
		}
		Map<String, String> body = new HashMap<>();
		
		
		// The body is an empty map, so the request sends an empty JSON object.
		String json = EvGsonUtil.toJson(body);
		EvHttpMamager.getInstance().sendAsyncPostJSONRequest(EvNetworkConfig.getBaseUrl() + URL_WANGCAI_ACCOUNT_INFO,
				responseListener, WangcaiAccountInfoResponse.class, json, header);
	}

	/**
	 * 直接调用接口，获取网财账户链接，注意线程
	 */
	public static void getWangcaiAccountUrl(boolean isOpen, String mchId, EvHttpResponseListener<UrlResponse> responseListener) {

		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		if (AppShareDataManager.getInstance().mAccessToken != null) {
			header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
		}
		if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
			header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
		}
		Map<String, String> body = new HashMap<>();	// 开户时用
		// When opening an account the body stays empty; when viewing, it carries the merchant id,
		// e.g. {"mchid":"123"}.
		if(!isOpen) {
			body.put("mchid", mchId);	// 查看吧网财，用
		}
		
		// isOpen true selects the open endpoint; false selects the third_center endpoint used with
		// mchid.
		String url = (isOpen ? URL_WANGCAI_OPEN_ACC_LINK : URL_WANGCAI_ACCOUNT_LINK);	// 开户和查看地址不同
				
		String json = EvGsonUtil.toJson(body);
		EvHttpMamager.getInstance().sendAsyncPostJSONRequest(EvNetworkConfig.getBaseUrl() + url,
				responseListener, UrlResponse.class, json, header);
	}
	
	
	/**
	 * 注销网财账户
	 * @param mchId
	 * @param responseListener
	 */
	public static void closeWangcaiAccount(String mchId, EvHttpResponseListener<EvBaseResponse> responseListener) {

		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		if (AppShareDataManager.getInstance().mAccessToken != null) {
			header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
		}
		if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
			header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
		}
		Map<String, String> body = new HashMap<>();
		// mchid is put in as given, without an emptiness check.
		body.put("mchid", mchId);
		
		String json = EvGsonUtil.toJson(body);
		EvHttpMamager.getInstance().sendAsyncPostJSONRequest(EvNetworkConfig.getBaseUrl() + URL_WANGCAI_ACCOUNT_CLOSE,
				responseListener, EvBaseResponse.class, json, header);
	}

}
