/*
 * Holds one process-wide instance whose public fields store the current user, the selected store,
 * the access token and account info. Other code reads these fields directly, as EvAnalysisUtil
 * does with the user and store. Its helpers save and read strings and booleans in the "cache.data"
 * preference file.
 */
package com.cynonex.kmanager.util;

import com.cynonex.kmanager.bean.Store;
import com.cynonex.kmanager.bean.User;
import com.cynonex.kmanager.bean.WangCaiAccountInfo;
import com.lanverix.commonlib.EvAppContext;
import com.lanverix.commonlib.util.EvSharePreferenceUtil;

public class AppShareDataManager {

	public User mCurrentUser;
	//当前选中门店
	public Store mCurrentStore;
	//当前 access_token
	public String mAccessToken;
	//网才
	public WangCaiAccountInfo mWCAccountInfo;
	
	private AppShareDataManager(){	}
	private static class SingletonHolder {
		/**
		 * Created on the first getInstance call; JVM class initialization makes that happen once.
		 */
		private static AppShareDataManager mInstance = new AppShareDataManager();
	}
	public static AppShareDataManager getInstance() {
		return SingletonHolder.mInstance;
	}

	public void cacheString(String str,String key){
		// Every helper opens the same "cache.data" file, so keys are shared across them. A missing
		// string key returns an empty string, and a missing boolean key returns false.
		EvSharePreferenceUtil sp = new EvSharePreferenceUtil(EvAppContext.getAppContext(), "cache.data") ;
		sp.saveString(key, str);
	}
	public String getCacheString(String key){
		EvSharePreferenceUtil sp = new EvSharePreferenceUtil(EvAppContext.getAppContext(), "cache.data") ;
		return sp.getString(key, "") ;
	}

	public void cacheBoolean(Boolean bool,String key){
		EvSharePreferenceUtil sp = new EvSharePreferenceUtil(EvAppContext.getAppContext(), "cache.data") ;
		sp.saveBoolean(key, bool) ;
	}

	public boolean getCacheBoolean(String key){
		EvSharePreferenceUtil sp = new EvSharePreferenceUtil(EvAppContext.getAppContext(), "cache.data") ;
		return sp.getBoolean(key, false) ;
	}
	
}
