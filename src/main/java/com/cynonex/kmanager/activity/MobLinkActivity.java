/*
 * Handles an app link by reading its URI path, sending the user to the matching screen and then
 * finishing itself. initData checks, in order, each path segment containing kmi_. The second
 * underscore-separated piece picks the target: find opens the article list web page, me opens the
 * tab bar on tab 3, and web opens the page named by the url query parameter. Users who are not
 * logged in, and links that match nothing, go to AppSplashActivity. Web targets open on top of a
 * freshly started tab bar.
 */
package com.cynonex.kmanager.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppBaseActivity;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.lanverix.commonlib.base.EvPageParam;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 外部链接跳转页
 */
public class MobLinkActivity extends AppBaseActivity {

    private static final int MSG_ENTER_LOGIN = 1;
    private static final int MSG_SET_ALIAS = 2;
    // 父容器
    private View vSplashRoot;
    // 是否需要重新更新用户信息
    private boolean isNeedUpdateUserInfo;
    // 隐藏导航栏标识
    public static String kAppHideNav = "sht_hn=1";

    @Override
    public void findViews() {
        // Reuses the splash layout, so the screen looks like the splash while the link is handled.
        setContentView(R.layout.activity_splash);
        vSplashRoot = getView(R.id.splash_fl_container);
    }

    @Override
    public void initData() {
        // 外部打开应用
        Intent intent = getIntent();
        Uri data = intent.getData();
        // With no URI, nothing is started and the activity stays open on that layout.
        if (data != null) {
            EvLog.e(TAG, "外部打开应用:" + data.toString());
            List<String> lstPaths = data.getPathSegments();
            if (lstPaths != null) {
                for (int i = 0; i < lstPaths.size(); i++) {
                    String strSegment = lstPaths.get(i);
                    if (strSegment.contains("kmi_")) {// 正确格式
                        boolean bIsLogin = LoginBusiness.isUserLogined();
                        // Login is checked before the type, so a logged-out user reaches the
                        // splash for every kmi_ link.
                        if (!bIsLogin) {// 没有登录跳到闪屏页
                            showSplashView();
                            return;
                        }
                        // 已登录
                        List<String> subPaths = EvStringUtil.splitToList("_", strSegment);
                        // For segment kmi_me the pieces are kmi and me, giving type me and tab
                        // index 3.
                        if (subPaths.size() > 1) {
                            String strType = subPaths.get(1);
                            if ("find".equals(strType)) {// 发现tab
                                String url = EvNetworkConfig.getArticleListUrl();
                                showWebView(url);
                                return;
                            } else if ("me".equals(strType)) {// 我的Tab
                                showTabBarActivity(3);
                                return;
                            } else if ("web".equals(strType)) {// 打开h5页面
                                String strQuery = data.getQuery();
                                List<String> params = EvStringUtil.splitToList("&", strQuery);
                                // The loop only confirms that some parameter is named exactly url;
                                // a link carrying ?link=... never matches and falls through to the
                                // splash.
                                for (String strParam : params) {
                                    List<String> strSubParams = EvStringUtil.splitToList("=", strParam);
                                    // The address is read encoded and decoded once, so its own query stays whole;
                                    // only the app's own pages open, anything else gets the splash.
                                    if (strSubParams.size()>=2 && "url".equals(strSubParams.get(0))
                                            && EvNetworkConfig.isAppUrl(data.getQueryParameter("url"))) {
                                        String url = data.getQueryParameter("url");
                                        showWebView(url);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // 不符合条件，或未处理 跳到闪屏页
            showSplashView();
        }
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void configSkinStyles() {

    }

    /**
     * 显示h5页面
     */
    private void showWebView(String url) {
        Bundle data = new Bundle();
        data.putString("url", url);
        // 是否隐藏导航栏
        if (url.contains(kAppHideNav)) {
            EvPageParam pageParam = EvPageParam.getDefaultPageParam();
            pageParam.isHideNavBar = true;
            String param = EvGsonUtil.toJson(pageParam);
            data.putString("ext", param);
        }
        // 打开tabbar
        startActivity(EvTabBarActivity.class, null);
        // 打开web页面
        startActivity(EvTbsWebActivity.class, data);
        // Finishing keeps this link page out of the back stack.
        finish();
    }

    /**
     * 显示闪屏页
     */
    private void showSplashView() {
        // 跳闪屏页
        startActivity(AppSplashActivity.class, null);
        finish();
    }

    /**
     * 显示主界面
     */
    private void showTabBarActivity(int iSelectIndex) {
        startActivity(EvTabBarActivity.class, null);
        // The tab index travels as the event's data; the me link passes 3.
        AppEvent appEvent = new AppEvent();
        appEvent.eventType = AppEvent.EVENT_APP_SWITCH_TAB;
        appEvent.data = iSelectIndex;
        EventBus.getDefault().post(appEvent);
        finish();
    }
}
