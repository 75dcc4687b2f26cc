/*
 * Holds static helpers that build auth headers from the shared session in AppShareDataManager
 * (access token plus the current store's sec id) and send asynchronous JSON requests through
 * EvHttpMamager, handing each parsed response to the caller's listener. Most calls go to
 * EvNetworkConfig.getBaseUrl(); file upload uses the file base URL and the two group-message calls
 * use the SOP base URL with extra headers. Two flows also keep local caches: updateReportList
 * replaces the report rows in a greenDAO database that getReportList reads back, and
 * checkBridgeAuth can answer from stored AuthItem rows and writes fresh results back to them.
 * External links are cached as one JSON string under the key K_EXTERN_LINKS in
 * AppShareDataManager. Any method that calls getSec_id needs mCurrentStore set before it runs.
 */
package com.cynonex.kmanager.business;

import com.cynonex.kmanager.api.AuthCheckResponse;
import com.cynonex.kmanager.api.BankCardUrlResponse;
import com.cynonex.kmanager.api.ExternLinkListResponse;
import com.cynonex.kmanager.api.GuideListResponse;
import com.cynonex.kmanager.api.ReportListResponse;
import com.cynonex.kmanager.api.SopCheckResponse;
import com.cynonex.kmanager.api.VersionResponse;
import com.cynonex.kmanager.bean.AuthItem;
import com.cynonex.kmanager.bean.AuthItemDao;
import com.cynonex.kmanager.bean.DaoMaster;
import com.cynonex.kmanager.bean.DaoSession;
import com.cynonex.kmanager.bean.ExternLinkItem;
import com.cynonex.kmanager.bean.ReportItem;
import com.cynonex.kmanager.bean.ReportItemDao;
import com.cynonex.kmanager.db.EvDBManager;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanverix.commonlib.EvAppContext;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.http.UploadFileResponse;
import com.lanverix.commonlib.util.EvDateTimeUtil;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherBusiness {
	/**
	 * Endpoint paths with a leading slash, appended to EvNetworkConfig.getBaseUrl(); the two /Api/
	 * paths are appended to getSopBaseUrl() instead.
	 */
	private static final String URL_USER_SETTINGS = "/manager_app/user/settings";
	private static final String URL_JIANKE_USER_INFO = "/manager_app/jianke/trans";
	private static final String URL_AUTH_CHECK = "/manager_app/auth/check";
	private static final String URL_REPORT_LIST = "/manager_app/report/components";
	private static final String URL_VENDER_LINKS = "/manager_app/settings/external_links";

	private static final String URL_BANK_CARD_URL = "/manager_app/pay/card_list_req";
	private static final String URL_FEEDBACK = "/manager_app/issue";
	private static final String URL_VERSION_CHECK = "/manager_app/version";
	private static final String URL_GET_ACTIVITY_LIST = "/manager_app/activity/query";
	private static final String URL_GET_ACCESS_ACTIVITY_CNT = "/manager_app/settings/add_access_count";

	private static final String URL_SOP_SEND_GROUP_CNT = "/Api/WechatGroupMsg/getSendNum";
	private static final String URL_SOP_SEND_GROUP_MSG = "/Api/WechatGroupMsg/sendAllMsg";
	private static final String URL_USER_SWITCH_LIST = "/manager_app/user/switch/list";
	private static final String URL_USER_SWITCH_UPDATE = "/manager_app/user/switch/update";
	private static final String URL_USER_EDIT_INFO = "/manager_app/user/edit_info";


	/**
	 * Database file opened by both saveReportListToLocalDB and getReportList; the auth cache in
	 * checkBridgeAuth uses EvDBManager's session rather than a helper on this name.
	 */
	private static final String LANVERIX_MANAGER_DATABASE = "LanveRixManager.db";
	
	/**
	 * 意见反馈提交
	 * @param token
	 * @param uid
	 * @param content
	 * @param pic 以逗号分隔的字符串
	 * @param responseListener
	 */
	public static void submitFeedBack(String token, String uid, String content, String pic, EvHttpResponseListener responseListener) {

		// The token and sec id headers are added only when non-null, but getSec_id() is called on
		// mCurrentStore without a check, so a store must already be selected.
		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		if (AppShareDataManager.getInstance().mAccessToken != null) {
			header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
		}
		if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
			header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
		}

		Map<String, String> body = new HashMap<>();
		body.put("token", token);
		body.put("uid", uid);
		body.put("content", content);
		// pic为空时不提交该字段
		if(!EvStringUtil.isEmpty(pic)){
			body.put("pic", pic);
		}
		// Serialises the map, e.g. {"token":"t","uid":"7","content":"hi"} when pic is empty;
		// HashMap gives no fixed key order.
		String json = EvGsonUtil.toJson(body);

		EvHttpMamager.getInstance().sendAsyncPostJSONRequest(EvNetworkConfig.getBaseUrl() + URL_FEEDBACK,
				responseListener, EvBaseResponse.class, json, header);
	}
	
	/**
	 * 版本更新
	 * @param responseListener
	 */
	public static void versionCheck(EvHttpResponseListener<VersionResponse> responseListener) {

		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		if (AppShareDataManager.getInstance().mAccessToken != null) {
			header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
		}
		if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
			header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
		}
		// GET requests carry no body, so an empty string is passed and the only parameter travels
		// in the query string.
		String json = "";
		EvHttpMamager.getInstance().sendAsyncGetJSONRequest(
				EvNetworkConfig.getBaseUrl() + URL_VERSION_CHECK + "?os=1",
				responseListener, VersionResponse.class,
				json, header);
	}
	
	
	/**
	 * 查询所有报表item信息、并存入本地数据库
	 * @param responseListener
	 */
	public static void updateReportList(String token, String secid, final EvHttpResponseListener responseListener) {

		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		// Headers come from the arguments, not from AppShareDataManager, so this call does not
		// touch mCurrentStore.
		header.put("x-auth-token", token);
		header.put("x-auth-secid", secid);

		String json = "";
		EvHttpMamager.getInstance().sendAsyncGetJSONRequest(
				EvNetworkConfig.getBaseUrl() + URL_REPORT_LIST,
				new EvHttpResponseListener<ReportListResponse>(){

					@Override
					public void onSuccessful(ReportListResponse result) {
						// The local table is rewritten before the caller hears of success, so a
						// listener that calls getReportList inside onSuccessful already sees the
						// new rows.
						saveReportListToLocalDB(result.getData());
						if(responseListener != null){
							responseListener.onSuccessful(result);
						}
					}

					@Override
					public void onFailure(String message, int errorNo) {
						// Failure and completion are only forwarded; the local report table is
						// left as it was.
						if(responseListener != null){
							responseListener.onFailure(message, errorNo);
						}
					}

					@Override
					public void onCompleted() {
						if(responseListener != null){
							responseListener.onCompleted();
						}
					}
					
				},
				ReportListResponse.class,
				json, header);
	}
	
	
	/**
	 * 获取外部链接列表
	 * @param responseListener
	 */
	public static void getExternalLinkList(int type, EvHttpResponseListener<ExternLinkListResponse> responseListener) {

		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		if (AppShareDataManager.getInstance().mAccessToken != null) {
			header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
		}
		if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
			header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
		}

		Map<String, Integer> body = new HashMap<>();
		// Sent as a JSON object with an integer value, e.g. type 2 becomes {"type":2}.
		body.put("type", type);

		String json = EvGsonUtil.toJson(body);
		EvHttpMamager.getInstance().sendAsyncPostJSONRequest(
				EvNetworkConfig.getBaseUrl() + URL_VENDER_LINKS,
				responseListener,
				ExternLinkListResponse.class,
				json, header);
	}
	
	
	/**
	 * 保存报表信息到本地
	 * @param list
	 */
	private static void saveReportListToLocalDB(final List<ReportItem> list){
		// A new helper is opened on LanveRixManager.db on every call and closed after it. getReportList
		// must use the same file name to read these rows.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(EvAppContext.getAppContext(), LANVERIX_MANAGER_DATABASE, null);
		// Builds a fresh DaoMaster and session on the helper's writable database for this single
		// write.
		DaoSession daoSession = new DaoMaster(helper.getWritableDb()).newSession();
		final ReportItemDao daoReport = daoSession.getReportItemDao();
		
		// runInTx runs deleteAll and the inserts in one transaction on the calling thread, so
		// readers never see a half-replaced table and an exception rolls back to the previous
		// rows.
		daoReport.getSession().runInTx(new Runnable() {
			
			@Override
			public void run() {
				daoReport.deleteAll();	// 清之前的表，以本次报表信息为最新
				for(int i = 0; i < list.size(); i++){
					ReportItem data = list.get(i);
					// insertOrReplace means two items with the same key do not fail; the later one
					// in the list wins.
					daoReport.insertOrReplace(data);
				}
				
			}
		});
		// Closed only after runInTx has returned, so the transaction has finished before the
		// database is released.
		helper.close();
	}
	
	
	/**
	 * 保存外部链接信息到本地
	 * 
	 * @param list
	 */
	public static void saveExternalLinks(List<ExternLinkItem> list) {
		// A null list leaves the previous cache untouched rather than clearing it.
		if(list != null) {
			String json = EvGsonUtil.toJson(list);
			if(json != null) {
				// This key must match the one read in getExternalLinksList.
				AppShareDataManager.getInstance().cacheString(json, "K_EXTERN_LINKS");
			}
		}
	}
	
	/**
	 * 获取本地外部链接列表
	 * @return
	 */
	public static List<ExternLinkItem> getExternalLinksList() {
		// 读取本地缓存
		String json = AppShareDataManager.getInstance().getCacheString("K_EXTERN_LINKS");
		// 解析出列表
		Type type = new TypeToken<List<ExternLinkItem>>(){}.getType();
		// Gson returns null when nothing was cached (null string), and an empty list for a cached
		// "[]".
		return new Gson().fromJson(json, type);
	}
	
	
	/**
	 * 获取本地所有的报表类型列表信息
	 * @return
	 */
	public static List<ReportItem> getReportList(){
		// Must open the same file name that saveReportListToLocalDB writes to, or the list comes
		// back empty.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(EvAppContext.getAppContext(), LANVERIX_MANAGER_DATABASE, null);
		DaoSession daoSession = new DaoMaster(helper.getWritableDb()).newSession();
		final ReportItemDao daoReport = daoSession.getReportItemDao();
		
		// list() loads every row into memory at once, so the returned list stays usable after the
		// helper is closed below.
		List<ReportItem> reportList = daoReport.queryBuilder().list();
		helper.close();
		return reportList;
	}
	
	/**
	 * 储蓄卡绑定
	 * @param responseListener
	 */
	public static void getBankCarUrl(EvHttpResponseListener responseListener) {

		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		if (AppShareDataManager.getInstance().mAccessToken != null) {
			header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
		}
		if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
			header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
		}
		
		// POST with an empty body; only the auth headers identify the user, and the reply is
		// parsed as BankCardUrlResponse.
		EvHttpMamager.getInstance().sendAsyncPostJSONRequest(
				EvNetworkConfig.getBaseUrl() + URL_BANK_CARD_URL,
				responseListener, BankCardUrlResponse.class,
				"", header);
	}
	
	/**
	 * 获取刷新页面元素
	 * 
	 * @param responseListener
	 */
	public static void getGuidePages(EvHttpResponseListener<GuideListResponse> responseListener) {

		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		if (AppShareDataManager.getInstance().mAccessToken != null) {
			header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
		}
		if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
			header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
		}


		// Guide pages come from the activity query endpoint, again a POST with an empty body.
		EvHttpMamager.getInstance().sendAsyncPostJSONRequest(
				EvNetworkConfig.getBaseUrl() + URL_GET_ACTIVITY_LIST,
				responseListener, GuideListResponse.class,
				"", header);
	}

	/**
	 * 页面访问次数
	 * 
	 * @param responseListener
	 */
	public static void accessActivityCount(int activityId, EvHttpResponseListener<EvBaseResponse> responseListener) {

		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		if (AppShareDataManager.getInstance().mAccessToken != null) {
			header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
		}
		if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
			header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
		}

		Map<String, Integer> body = new HashMap<>();
		// E.g. activityId 12 sends {"activity_id":12}.
		body.put("activity_id", activityId);

		String json = EvGsonUtil.toJson(body);
		EvHttpMamager.getInstance().sendAsyncPostJSONRequest(EvNetworkConfig.getBaseUrl() + URL_GET_ACCESS_ACTIVITY_CNT,
				responseListener, EvBaseResponse.class, json, header);
	}

	/**
	 * 上传文件
	 */
	public static void uploadFile(File file, EvHttpResponseListener<UploadFileResponse> responseListener) {

		// Uploads go to the file service URL with no auth headers, unlike every other call here.
		EvHttpMamager.getInstance().uploadFile(
				EvNetworkConfig.getFileBaseUrl() + "FileService/uploadfile.do",
				file,
				responseListener,
				UploadFileResponse.class);

	}
    
	/**
	 * 获取公众号已发送次数
	 */
	public static void getOfficialAccountSentCnt(EvHttpResponseListener<SopCheckResponse> responseListener) {

		// getHeader adds km-cv and appid on top of the usual headers; only the two SOP calls use
		// it.
		Map<String, String> header = getHeader();

		Map<String, String> body = new HashMap<>();
		if(AppShareDataManager.getInstance().mCurrentStore.extDict() != null) {
			// String.valueOf turns a missing company_code entry into the text "null" instead of
			// leaving the field out; without an ext dict the body is just {}.
			body.put("company_code", String.valueOf(AppShareDataManager.getInstance().mCurrentStore.extDict().get("company_code")));
		}

		String json = EvGsonUtil.toJson(body);

		EvHttpMamager.getInstance().sendAsyncPostJSONRequest(
				EvNetworkConfig.getSopBaseUrl() + URL_SOP_SEND_GROUP_CNT, responseListener,
				SopCheckResponse.class, json, header);
	}

	/**
	 * 发送公众号图片消息
	 */
	public static void sendImageToOfficialAccount(String imgUrl, EvHttpResponseListener<EvBaseResponse> responseListener) {

		Map<String, String> header = getHeader();

		Map<String, String> body = new HashMap<>();
		body.put("img_url", imgUrl);

		if(AppShareDataManager.getInstance().mCurrentStore.extDict() != null) {
			body.put("company_code", String.valueOf(AppShareDataManager.getInstance().mCurrentStore.extDict().get("company_code")));
		}
		// group_id is always sent as the string "0"; callers cannot choose a group.
		body.put("group_id", "0");

		String json = EvGsonUtil.toJson(body);
		EvHttpMamager.getInstance().sendAsyncPostJSONRequest(
				EvNetworkConfig.getSopBaseUrl() + URL_SOP_SEND_GROUP_MSG,
				responseListener, EvBaseResponse.class,
				json, header);
	}


	/**
	 * Same token and sec id logic as the other methods, plus two fixed header values.
	 */
	private static Map<String, String> getHeader() {
		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		if (AppShareDataManager.getInstance().mAccessToken != null) {
			header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
		}
		if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
			header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
		}
		header.put("km-cv", "1");
		header.put("appid","2020");
		return header;
	}

	/**
	 * 接入权限校验
	 */
	public static void checkBridgeAuth(final String appId, final String appToken, boolean useCache, final EvHttpResponseListener<AuthCheckResponse> responseListener) {
		// 参数非空判断
		if(EvStringUtil.isEmpty(appId) || EvStringUtil.isEmpty(appToken)){
			// Rejected before any cache or network access with errorNo -1; onCompleted is not
			// called on this path.
			if(responseListener != null){
				responseListener.onFailure("参数非法,appId和appToken不能为空", -1);
			}
			return;
		}

		// When useCache is false, the lookup is skipped and any stored entry is neither used nor
		// deleted.
		if(useCache) { // 使用缓存
			EvLog.d("使用缓存信息进行校验");
			AuthItemDao dao = EvDBManager.getInstance().getDaoSession().getAuthItemDao();
			// Both appId and appToken must match; if several rows match, only the first is
			// checked.
			List<AuthItem> list = dao.queryBuilder().where(AuthItemDao.Properties.AppId.eq(appId), AuthItemDao.Properties.AppToken.eq(appToken)).list();
			if (list != null && list.size() > 0) { // 查询到缓存信息
				AuthItem item = list.get(0);
				EvLog.w("授权信息缓存命中:" + item.toString());
				EvLog.e("缓存失效时间为:" + EvDateTimeUtil.getDateToString(item.getTimeStamp(), "yyyy-MM-dd HH:mm:ss:SSS"));
				// 缓存信息有效期判断
				long now = System.currentTimeMillis();
				// timeStamp holds the absolute expiry time in ms (set in onSuccessful below), so
				// now < timeStamp means still valid; e.g. expire 3600 stored at t gives timeStamp
				// t+3,600,000. An entry with expire <= 0 never counts as valid.
				if(item.getExpire() > 0 && now < item.getTimeStamp()) { // 缓存未过期
					// A successful response is built locally with ret 0, so the caller cannot tell
					// a cache hit from a server reply; onCompleted is not called on a hit.
					AuthCheckResponse response = new AuthCheckResponse();
					response.setRet(0);
					response.setMsg("授权成功");
					response.setCompany_id(item.getCompanyId());
					response.setExpire(item.getExpire());
					if(responseListener != null) {
						responseListener.onSuccessful(response);
						EvLog.d("授权校验成功");
					}
					return;
				}else{ // 缓存过期或者失效，删除本地缓存信息
					// The stale entry is removed and execution falls through to the network check
					// below.
					dao.delete(item);
					EvLog.d("删除无效的授权缓存信息");
				}
			}else{
				EvLog.w("未查询到授权缓存信息");
			}
		}

		// 平台授权校验
		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		if (AppShareDataManager.getInstance().mAccessToken != null) {
			header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
		}
		if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
			header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
		}

		Map<String, String> body = new HashMap<>();
		body.put("appid", appId);

		body.put("apptoken", appToken);

		if(AppShareDataManager.getInstance().mCurrentUser != null){
			// uid is sent as a string and left out when no user is logged in.
			body.put("uid", AppShareDataManager.getInstance().mCurrentUser.getUid() + "");
		}

		String json = EvGsonUtil.toJson(body);

		EvHttpMamager.getInstance().sendAsyncPostJSONRequest(EvNetworkConfig.getBaseUrl() + URL_AUTH_CHECK,
				new EvHttpResponseListener<AuthCheckResponse>() {
					@Override
					public void onSuccessful(AuthCheckResponse result) {
						// 缓存有效期大于0，更新缓存
						if(result.getExpire() > 0) {
							EvLog.d("更新授权缓存信息");
							AuthItem authItem = new AuthItem();
							authItem.setAppId(appId);
							authItem.setAppToken(appToken);
							authItem.setCompanyId(result.getCompany_id());
							authItem.setExpire(result.getExpire());
							// Converts expire seconds to an absolute deadline, e.g. expire 600 at
							// now=1,000,000 gives 1,600,000.
							authItem.setTimeStamp(System.currentTimeMillis() + result.getExpire() * 1000);

							DaoSession dao = EvDBManager.getInstance().getDaoSession();
							// When no session is available the cache write is skipped silently and
							// the caller still gets success.
							if (dao != null) {
								// insertOrReplace returns the row id, so a value above 0 is logged
								// as stored.
								long ret = dao.getAuthItemDao().insertOrReplace(authItem);
								if (ret > 0) {
									EvLog.d("授权信息缓存成功," + authItem.toString());
								} else {
									EvLog.d("授权信息缓存失败," + authItem.toString());
								}
							}
						}
						// 授权成功
						if(responseListener != null) {
							responseListener.onSuccessful(result);
						}
					}

					@Override
					public void onFailure(String message, int errorNo) {
						if(responseListener != null){
							responseListener.onFailure(message, errorNo);
						}
					}

					@Override
					public void onCompleted() {
						if(responseListener != null) {
							responseListener.onCompleted();
						}
					}
				},
				AuthCheckResponse.class, json, header);
	}

	public static void clearAuthInfoCache(){
		// Removes every cached auth entry, so the next checkBridgeAuth call with useCache true
		// goes to the network.
		AuthItemDao dao = EvDBManager.getInstance().getDaoSession().getAuthItemDao();
		if(dao != null) {
			dao.deleteAll();
		}
	}

}
