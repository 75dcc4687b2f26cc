/*
 * Subclass of EvTbsWebActivity that logs an analytics event when opened and asks the server for
 * fresh user info when destroyed. On success it writes the new token and user into the shared
 * AppShareDataManager singleton and saves the user locally. It then re-points the current store to
 * the matching entry in the new store list, so later screens read up-to-date data.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;
import android.util.Log;

import com.cynonex.kmanager.api.LoginResponse;
import com.cynonex.kmanager.bean.Store;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvLog;

public class RoomSettingActivity extends EvTbsWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EvAnalysisUtil.event(this, "event_mine_room_setting",null);
	}

	@Override
	public void findViews() {
		super.findViews();
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void setListeners() {
		super.setListeners();
	}

	@Override
	public void onRetryButtonClick() {
		super.onRetryButtonClick();
	}

	@Override
	protected void onDestroy() {
		// The request is sent before super.onDestroy, and its reply arrives later through the
		// listener, so the callbacks touch only shared state. mCurrentUser must be non-null here
		// to read its uid.
		LoginBusiness.updateUserInfo(this,AppShareDataManager.getInstance().mAccessToken,
				AppShareDataManager.getInstance().mCurrentUser.getUid()+"", new EvHttpResponseListener() {
			@Override
			public void onSuccessful(Object responseObject) {
				LoginResponse response = (LoginResponse)responseObject;
				Log.i(TAG,"更新用户信息成功 uid:"+response.getUser().getUid());
				AppShareDataManager.getInstance().mAccessToken = response.getAccess_token();
				AppShareDataManager.getInstance().mCurrentUser = response.getUser();
				LoginBusiness.saveUserInfoToLocal();
				Store currentStore = AppShareDataManager.getInstance().mCurrentStore;
				// Stores are matched on sec_id, ignoring case. If none matches, mCurrentStore
				// keeps the object from before the refresh.
				for(Store store : AppShareDataManager.getInstance().mCurrentUser.getStores()){
					if(store.getSec_id().equalsIgnoreCase(currentStore.getSec_id())){
						AppShareDataManager.getInstance().mCurrentStore = store;
						break;
					}
				}
			}

			@Override
			public void onFailure(String failureMsg, int errorCode) {
				EvLog.e(TAG,"获取用户信息失败:"+ failureMsg);
			}

			@Override
			public void onCompleted() {

			}
		});
		super.onDestroy();
	}
}
