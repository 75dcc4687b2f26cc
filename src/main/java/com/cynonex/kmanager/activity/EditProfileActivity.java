/*
 * A profile-editing web page built on EvTbsWebActivity that logs an analytics event when created
 * and asks for camera permission after the parent's data setup. On destroy it requests fresh user
 * info with the stored token and uid; on success it replaces the shared token and user, saves them
 * locally and posts EVENT_USER_UPDATED on EventBus.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;
import android.util.Log;

import com.cynonex.kmanager.api.LoginResponse;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvLog;

import de.greenrobot.event.EventBus;

public class EditProfileActivity extends EvTbsWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EvAnalysisUtil.event(this, "event_edit_profile", null);
    }

    @Override
    public void findViews() {
        super.findViews();
    }

    @Override
    public void initData() {
        super.initData();

        //权限检查
        requestCameraPermission(null);
    }

    @Override
    public void setListeners() {
        super.setListeners();
    }

    @Override
    public void onRetryButtonClick() {
        super.onRetryButtonClick();
    }

    /**
     * The request reads mCurrentUser's uid, so a current user must be set when this page closes;
     * super.onDestroy runs right after the request is started.
     */
    @Override
    protected void onDestroy() {

        //退出时候调用一次获取用户信息
        LoginBusiness.updateUserInfo(this,
            AppShareDataManager.getInstance().mAccessToken,
            "" + AppShareDataManager.getInstance().mCurrentUser.getUid(),
            new EvHttpResponseListener<LoginResponse>() {
            @Override
            public void onSuccessful(LoginResponse response) {
                Log.i(TAG, "更新用户信息成功 uid:" + response.getUser().getUid());
                //更新token
                AppShareDataManager.getInstance().mAccessToken = response.getAccess_token();
                //更新用户信息
                AppShareDataManager.getInstance().mCurrentUser = response.getUser();
                //缓存到本地
                LoginBusiness.saveUserInfoToLocal();
                //发送修改完成通知
                AppEvent event = new AppEvent();
                // Posted last, after token, user and local copy are all replaced, so subscribers
                // see the new values.
                event.eventType = AppEvent.EVENT_USER_UPDATED;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(String errorReason, int errorType) {
                // On failure the stored token and user stay as they were.
                EvLog.e(TAG, "获取用户信息失败:" + errorReason);
            }

            @Override
            public void onCompleted() {

            }
        });

        super.onDestroy();
    }
}
