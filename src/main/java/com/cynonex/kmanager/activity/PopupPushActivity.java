package com.cynonex.kmanager.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.util.LanveRixPushMessageUtil;
import com.lanverix.commonlib.util.EvLog;

import java.util.Map;

/**
 * Opened from a system notification. It hands the push extras to LanveRixPushMessageUtil and then
 * opens the splash screen.
 */
public class PopupPushActivity extends AndroidPopupActivity{

    static final String TAG = "PopupPushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        EvLog.d("OnMiPushSysNoticeOpened, title: " + title + ", content: " + summary + ", extMap: " + extraMap);

        // With no logged-in user the payload is not handled; the splash screen opens (and leads to
        // the log-in) and this screen closes.
        if(!LoginBusiness.isUserLogined()){
            startActivity(new Intent(this, AppSplashActivity.class));
            finish();
            return;
        }

        if(extraMap != null) {
            EvLog.d(TAG, extraMap.toString());

            // Map.get yields null for any absent key, so each of these may be null.
            String custom_type = extraMap.get("type");
            String custom_imgUrl = extraMap.get("image");
            String custom_linkUrl = extraMap.get("url");
            String custom_extValue = extraMap.get("ext");

            LanveRixPushMessageUtil.processCustomMessageWithParams(
                    PopupPushActivity.this,
                    custom_type,
                    custom_imgUrl,
                    custom_linkUrl,
                    custom_extValue);

        }else{
            EvLog.d(TAG, "没有扩展信息");
        }

        // Started whether or not extras were present.
        Intent splashIntent = new Intent(this, AppSplashActivity.class);
        startActivity(splashIntent);

        finish();
    }

}
