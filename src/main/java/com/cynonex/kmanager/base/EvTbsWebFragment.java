/*
 * Shows web pages in a bridge-enabled X5 web view inside a pull-to-refresh container, and answers
 * the requests those pages send to native code. findViews builds the container and the progress
 * bar, then calls setupBridgeView to apply web settings, the page-lifecycle listener, the chrome
 * client and the "nativeHandler" bridge handler. A page message is parsed from JSON and checked
 * against EvNetworkConfig.isAppUrl for the page's current URL. If it passes, dealBridgeAction
 * picks a branch on its "action" field and usually replies through the callback with a JSON map
 * carrying a "code". Messages go the other way through sendCMDToH5 on the page's "jsHandler", as
 * PageStatusChange onLoad and onUnload at the start and end of the fragment's life. Pending
 * file-chooser callbacks are kept in mUploadMessage, and host screens can watch page start,
 * finish, error and title through EvWebFragmentListener.
 */
package com.cynonex.kmanager.base;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import cn.sharesdk.framework.Platform;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cynonex.kmanager.R;
import com.cynonex.kmanager.activity.BusinessTotalActivity;
import com.cynonex.kmanager.activity.DarkModeSettingActivity;
import com.cynonex.kmanager.activity.DateTimeSelectActivity;
import com.cynonex.kmanager.activity.DayOrderDetailActivity;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.FindDetailController;
import com.cynonex.kmanager.activity.GameActivity;
import com.cynonex.kmanager.activity.OrderDetailActivity;
import com.cynonex.kmanager.activity.RealRoomStatuActivity;
import com.cynonex.kmanager.activity.RoomReportActivity;
import com.cynonex.kmanager.activity.ScanCodeActivity;
import com.cynonex.kmanager.activity.SellReportActivity;
import com.cynonex.kmanager.activity.VIPReportActivity;
import com.cynonex.kmanager.activity.WisdomKTVReportActivity;
import com.cynonex.kmanager.api.AuthCheckResponse;
import com.cynonex.kmanager.api.LoginResponse;
import com.cynonex.kmanager.bean.ReportItem;
import com.cynonex.kmanager.bean.Store;
import com.cynonex.kmanager.bean.User;
import com.cynonex.kmanager.bean.UserRight;
import com.cynonex.kmanager.business.FindBusiness;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.business.OtherBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.cynonex.kmanager.util.GlideEngine;
import com.cynonex.kmanager.util.LanveRixDarkModeUtil;
import com.cynonex.kmanager.util.LanveRixEncryptUtil;
import com.cynonex.kmanager.util.MimeUtils;
import com.hjhrq1991.library.tbs.BridgeHandler;
import com.hjhrq1991.library.tbs.CallBackFunction;
import com.hjhrq1991.library.tbs.DefaultHandler;
import com.hjhrq1991.library.tbs.SimpleBridgeWebViewClientListener;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.jpay.JPay;
import com.jpay.weixin.WeiXinPay;
import com.lanverix.commonlib.EvAppContext;
import com.lanverix.commonlib.base.EvEvent;
import com.lanverix.commonlib.base.EvNavgationActivity;
import com.lanverix.commonlib.base.EvPageParam;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.http.UploadFileResponse;
import com.lanverix.commonlib.ui.view.placeholder.EvEmptyPromptView;
import com.lanverix.commonlib.util.EvBitmapUtil;
import com.lanverix.commonlib.util.EvCommonUtil;
import com.lanverix.commonlib.util.EvFileUtil;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.EvToastUtil;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.permission.FileProvider;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import skin.support.content.res.SkinCompatResources;

/**
 * Extends AppBaseFragment and overrides its hooks setContentView, findViews, initData,
 * configSkinStyles, lazyLoadData, setListeners and onEvent. The fields mAttachActivity,
 * mEmptyPromptManager and TAG that are used below are not declared here, so they come from that
 * base class.
 */
public class EvTbsWebFragment extends AppBaseFragment {
    /**
     * Set from the "url" argument in onCreateView and loaded by lazyLoadData. reloadWebViewUrl
     * replaces it when asked to load a different address, so it holds the last URL this fragment
     * loaded on request, not the page the user has navigated to since.
     */
    private String mUrl = null;
    private String mTitle = null;
    /**
     * Protected so subclasses can reach the bridge view. onDestroy sets it to null after
     * destroying it, so the public reload and command methods check for null before use.
     */
    protected TbsBridgeWebView mWebView;
    /* 是否显示进度条 */
    private boolean isEnableProgress = false;

    /**
     * 设置是否需要显示webview加载进度
     * @param enableProgress
     */
    public void setEnableProgress(boolean enableProgress) {
        // The flag is stored first so that onProgressChanged sees the new value on its next
        // callback. The bar is shown or hidden at once only if findViews has already created it.
        // Called earlier, only the flag is recorded, and the bar's visibility is then settled by
        // the next progress callback.
        this.isEnableProgress = enableProgress;
        if (mProgressBar != null){
            if (enableProgress){
                mProgressBar.setVisibility(View.VISIBLE);
            }
            else{
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    public boolean isEnableProgress() {
        return this.isEnableProgress;
    }

    /* 是否支持下拉刷新 */
    public boolean enablePullToRefresh = false;
    /**
     * 设置是否需要下拉刷新
     * @param enablePullToRefresh
     */
    public void setEnablePullToRefresh(boolean enablePullToRefresh) {
        // checkCanDoRefresh reads this on every pull gesture, so a change takes effect on the next
        // drag without rebuilding the container. The "ui" bridge action calls this setter when the
        // page sends enablePullToRefresh.
        this.enablePullToRefresh = enablePullToRefresh;
    }

    public boolean isEnablePullToRefresh() {
        return this.enablePullToRefresh;
    }

    /**
     * Created in findViews and added as a child of the web view, so it draws over the top edge of
     * the page. It is null before findViews runs.
     */
    private ProgressBar mProgressBar;
    /**
     * The progress drawable whose level onProgressChanged sets. It is replaced both by findViews
     * and by setProgressColor, and whichever runs last decides the bar's color.
     */
    private ClipDrawable clipDrawable;
    /**
     * Pull-to-refresh layout that wraps the web view. Its refresh gesture is gated by
     * checkCanDoRefresh and closed again from onPageFinished.
     */
    private PtrClassicFrameLayout mWebViewContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must not be null here, so the fragment has to be created with a Bundle,
        // or this line throws a NullPointerException. A missing "url" key leaves mUrl null, and
        // lazyLoadData then loads nothing, leaving a blank page.
        mUrl = getArguments().getString("url");
        mTitle = getArguments().getString("title");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container) {
        EvLog.i(TAG, "EvWebFragment->onCreateView");
        // The layout must contain the ids bridge_tbs_webview_container and bridge_tbs_webview,
        // which findViews looks up right after inflation.
        return inflater.inflate(R.layout.fragment_tbs_webview, container, false);
    }

    @Override
    public void findViews() {
        // Both views must exist in fragment_tbs_webview, because every later step here
        // dereferences them without a null check.
        mWebViewContainer = getView(R.id.bridge_tbs_webview_container);
        mWebView = getView(R.id.bridge_tbs_webview);
        // Built in code rather than in the layout so it can be placed inside the web view. Its
        // height of 3 is in pixels, because RelativeLayout.LayoutParams takes raw pixel sizes, and
        // ALIGN_PARENT_TOP pins it to the top edge.
        mProgressBar = new ProgressBar(getActivity(), null,
                android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                3);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mProgressBar.setLayoutParams(layoutParams);

        // A ClipDrawable with LEFT gravity and HORIZONTAL orientation draws the theme color from
        // the left edge in proportion to its level, which runs from 0 to 10000. The reference is
        // kept so that onProgressChanged can set that level directly.
        ClipDrawable clipDrawable = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.common_theme_color)),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        mProgressBar.setProgressDrawable(clipDrawable);
        this.clipDrawable = clipDrawable;

        // Adding the bar as a child of the web view keeps it on top of the page while it loads.
        // onDestroy later removes it together with all other children through removeAllViews.
        mWebView.addView(mProgressBar);
        // Must run after mWebView is found and before any URL is loaded, so that JavaScript, the
        // user agent and the bridge handler are in place for the first page.
        setupBridgeView();

        // Pull tuning: a resistance of 1.7 moves the header less than the finger, and a ratio of
        // 1.2 means the pull must pass 1.2 times the header height before a refresh starts. The
        // header then closes over 200 ms, or over 1000 ms after a refresh. With
        // setPullToRefresh(false), the refresh fires when the finger is released, not while it is
        // still dragging.
        mWebViewContainer.setResistance(1.7f);
        mWebViewContainer.setRatioOfHeaderHeightToRefresh(1.2f);
        mWebViewContainer.setDurationToClose(200);
        mWebViewContainer.setDurationToCloseHeader(1000);
        mWebViewContainer.setPullToRefresh(false);
        mWebViewContainer.setKeepHeaderWhenRefresh(false);
        // Keys the header's "last updated" time to this fragment instance, so separate web
        // fragments keep separate times.
        mWebViewContainer.setLastUpdateTimeRelateObject(this);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getActivity());
        // The header gets 15 dp of top padding, converted to pixels by PtrLocalDisplay.dp2px.
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mWebViewContainer.setHeaderView(header);
        mWebViewContainer.addPtrUIHandler(header);
        // Horizontal swipes inside the page, such as carousels, do not start a pull, so only
        // clearly vertical drags reach checkCanDoRefresh.
        mWebViewContainer.disableWhenHorizontalMove(true);
        mWebViewContainer.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the page has enabled it and the web content is
                // scrolled to the very top. For example, with getWebScrollY at 0 a downward pull
                // opens the header, while at 120 the same gesture just scrolls the page back up.
                return enablePullToRefresh && mWebView.getWebScrollY() == 0;
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                EvLog.d("#EvLog", "onRefreshBegin");
                // The reload is posted 10 ms later rather than run inside the library callback.
                // The header stays open until onPageFinished calls refreshComplete on the
                // container.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadWebView();
                    }
                }, 10);
            }
        });
    }

    @Override
    public void initData() {
        // Tells the page through the jsHandler channel that the native page is loading, using the
        // same action name that onDestroy uses for "onUnload".
        sendCMDToH5("PageStatusChange","onLoad");
    }

    @Override
    public void configSkinStyles() {
        // Paints the container, its header views and the web view with dm_bg_base, taken from the
        // active skin through SkinCompatResources, so the areas around the page follow dark or
        // light mode. Each view is null-checked because this can run before findViews or after
        // onDestroy.
        if (mWebViewContainer != null){
            mWebViewContainer.setBackgroundColor(
                    SkinCompatResources.getColor(mAttachActivity,R.color.dm_bg_base));
            if(mWebViewContainer.getHeaderView() != null ){
                mWebViewContainer.getHeaderView().setBackgroundColor(
                        SkinCompatResources.getColor(mAttachActivity,R.color.dm_bg_base));
            }
            if(mWebViewContainer.getHeader() != null ){
                mWebViewContainer.getHeader().setBackgroundColor(
                        SkinCompatResources.getColor(mAttachActivity,R.color.dm_bg_base));
            }
            mWebViewContainer.setVerticalScrollBarEnabled(false); //滚动条
        }

        if (mWebView != null){
            mWebView.setBackgroundColor(
                    SkinCompatResources.getColor(mAttachActivity,R.color.dm_bg_base));
        }
        // mEmptyPromptManager comes from the base class. Each of its four state views (empty,
        // loading, retry, content) gets the same skin background when it exists, so switching
        // between states does not flash a different color.
        if (mEmptyPromptManager != null && mEmptyPromptManager.mLoadingAndRetryLayout != null){
            EvEmptyPromptView promptView = mEmptyPromptManager.mLoadingAndRetryLayout;
            View emptyView = promptView.getEmptyView();
            if (emptyView != null){
                emptyView.setBackgroundColor(
                        SkinCompatResources.getColor(mAttachActivity,R.color.dm_bg_base));
            }
            View loadingView = promptView.getLoadingView();
            if (loadingView != null){
                loadingView.setBackgroundColor(
                        SkinCompatResources.getColor(mAttachActivity,R.color.dm_bg_base));
            }
            View retryView = promptView.getRetryView();
            if (retryView != null){
                retryView.setBackgroundColor(
                        SkinCompatResources.getColor(mAttachActivity,R.color.dm_bg_base));
            }
            View contentView = promptView.getContentView();
            if (contentView != null){
                contentView.setBackgroundColor(
                        SkinCompatResources.getColor(mAttachActivity,R.color.dm_bg_base));
            }
        }
    }

    /**
     * 设置进度条颜色
     * @param color
     */
    public void setProgressColor(int color){
        // The new drawable is stored even if the bar does not exist yet. However, findViews
        // overwrites both the bar's drawable and this field with the theme color, so this must be
        // called after findViews for the custom color to last.
        ClipDrawable clipDrawable = new ClipDrawable(new ColorDrawable(color),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        this.clipDrawable = clipDrawable;
        if (mProgressBar != null){
            mProgressBar.setProgressDrawable(clipDrawable);
        }
    }

    @Override
    public void lazyLoadData() {

        EvLog.i(TAG, "Fragment懒加载");
        // Only a non-null, non-empty mUrl is loaded. Otherwise the web view stays blank, and
        // reloadWebViewUrl is the way to load a page later.
        if (EvCommonUtil.isNotNullOrZeroLenght(mUrl)) {
            EvLog.i(TAG, "加载网页:" + mUrl);
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onResume() {
        // Page JavaScript and timers are resumed before the base onResume. In the platform WebView
        // API, which this X5 view mirrors, resumeTimers and pauseTimers act on every web view in
        // the process, not only this one.
        if (mWebView != null) {
            mWebView.onResume();// 恢复Js执行
            mWebView.resumeTimers();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pausing here stops page scripts and timers while the fragment is hidden. Because the
        // timer pause is global to the process, another web view shown at the same time is paused
        // as well.
        if (mWebView != null) {
            mWebView.onPause();// WebView暂停时会暂缓Js的执行
            mWebView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The onUnload notice has to go out first, while mWebView still exists, because
        // sendCMDToH5 does nothing once the field is null.
        sendCMDToH5("PageStatusChange","onUnload");

        if (mWebView != null) {
            // Loading an empty document before destroy() stops the current page's scripts and
            // media. The view is then taken out of its container and has its children, including
            // the progress bar, removed before destroy() is called, and the field is cleared so
            // later calls become no-ops.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebViewContainer.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

        // A file chooser still waiting for a result is answered with null, so the page's file
        // request is closed instead of being left open after the view is gone.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }

        super.onDestroy();
    }

    /**
     * Used by the pull-to-refresh handler. It reloads whatever page is currently shown, which may
     * differ from mUrl if the user has navigated inside the page.
     */
    public void reloadWebView() {
        EvLog.d("reloadWebView" + getClass());
        EvLog.d("reloadWebView" + mWebView);
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public void reloadWebViewUrl(String url) {
        if (mWebView != null) {
            // The url must not be null, because equals is called on it. The same address as mUrl
            // triggers a plain reload, while a new one replaces mUrl and loads it. If mWebView is
            // already gone, mUrl is left unchanged.
            if (url.equals(mUrl)) {
                mWebView.reload();
            } else {
                mUrl = url;
                mWebView.loadUrl(url);
            }
        }
    }

    /**
     * Public so it can be called again after the theme changes. It takes effect on later requests,
     * not on the page already shown.
     */
    public void configUserAgent() {

        if (mWebView != null) {
            // Both tokens are stripped first so that repeated calls do not stack them. For
            // example, a dark-mode call turns "...Mobile" into "...Mobile LanveRixDarkMode
            // origin/LanveRixMgrClient". A later light-mode call strips both tokens and yields
            // "...Mobile origin/LanveRixMgrClient". The dark token always comes before the origin
            // token.
            String userAgent = mWebView.getSettings().getUserAgentString().replace(" LanveRixDarkMode","").replace(" origin/LanveRixMgrClient","");
            String newUserAgent;
            if (DarkModeSettingActivity.isCurrentDarkMode()){
                newUserAgent = userAgent + " LanveRixDarkMode";
            } else {
                newUserAgent = userAgent;
            }
            mWebView.getSettings().setUserAgentString(newUserAgent +  " origin/LanveRixMgrClient");
        }
    }



    private void setupBridgeView() {

        // JavaScript must be enabled for the bridge library to send messages to nativeHandler and
        // for sendCMDToH5 to reach jsHandler.
        mWebView.getSettings().setJavaScriptEnabled(true);

        // The web view is told not to save form input or passwords, so credentials typed into a
        // page are not kept by the web view.
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setSavePassword(false);
        // 不支持缩放，且不显示缩放控件
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        // 自适应屏幕
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // A fixed text zoom of 100 percent stops the system font-size setting from enlarging page
        // text, so page layouts keep the sizes the page itself sets.
        mWebView.getSettings().setTextZoom(100);

        // 自适应屏幕拿大小
        mWebView.getSettings().setUseWideViewPort(true);
        // 支持加载图片
        mWebView.getSettings().setBlockNetworkImage(false);
        // 不加载Mixed Content：https页面中的http内容不加载
        mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);


        // 将图片调整到适合WebView的大小
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 支持JS执行window.open()函数
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持本地缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // DOM存储功能
        mWebView.getSettings().setDomStorageEnabled(true);
        // 支持本而数据库存储数据
        mWebView.getSettings().setDatabaseEnabled(true);
        // 支持网页应用程序缓存API
        mWebView.getSettings().setAppCacheEnabled(true);

        // 允许使用文件协义
        mWebView.getSettings().setAllowFileAccess(true);

        // 设置程序应用缓存文件最大的空间
        mWebView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);

        // Run after the settings and before any page loads, so the first request already carries
        // the dark-mode and origin tokens.
        configUserAgent();

        mWebView.setBridgeWebViewClientListener(new SimpleBridgeWebViewClientListener() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer with the number filled in through ACTION_DIAL, which
                // needs no call permission. Returning true keeps the web view from trying to load
                // the tel: address itself. All other URLs go to the library's default handling.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The host listener is optional, so each forward below checks it for null before
                // calling it.
                if (webFragmentListener != null) {
                    webFragmentListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                isWebLoadSuccess = true;
                EvLog.d(TAG, "注入版本信息");
                webView.loadUrl("javascript:window.appVersion=\"" +
                        EvCommonUtil.getAppVersionName(getActivity()) + "." +
                        EvCommonUtil.getAppVersionCode(getActivity()) +
                        "\";console.log(\"版本信息注入成功\")");

                if (webFragmentListener != null) {
                    webFragmentListener.onPageFinished(webView, url);
                }

                if(mWebViewContainer != null){
                    // Closes the pull-to-refresh header opened by onRefreshBegin once the reloaded
                    // page finishes. The null check covers a finish callback that arrives after
                    // teardown.
                    mWebViewContainer.refreshComplete();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isWebLoadSuccess = false;
                if (webFragmentListener != null) {
                    webFragmentListener.onReceivedError(view,errorCode, description, failingUrl);
                }
            }

            // 证书校验失败时记录原因并取消加载
            @Override
            public boolean onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                                              SslError error) {

                String message = "证书错误";
                // Maps the primary certificate error to a readable reason, used only for the log.
                // Any code not listed keeps the generic "证书错误".
                switch (error.getPrimaryError()) {
                    case android.net.http.SslError.SSL_DATE_INVALID:
                        message = "证书日期无效";
                        break;
                    case android.net.http.SslError.SSL_EXPIRED:
                        message = "证书过期";
                        break;
                    case android.net.http.SslError.SSL_IDMISMATCH:
                        message = "网站名称与证书不一致";
                        break;
                    case android.net.http.SslError.SSL_NOTYETVALID:
                        message = "证书无效";
                        break;
                    case android.net.http.SslError.SSL_UNTRUSTED:
                        message = "证书颁发机构不受信任";
                        break;
                }

                EvLog.e(TAG, "onReceivedSslError:" + message);

                // The load is cancelled rather than allowed to proceed, so a page whose
                // certificate fails validation is never shown.
                sslErrorHandler.cancel();
                return true;
            }
        });


        // Installed as the fallback for bridge messages sent without a handler name. Page calls
        // meant for this fragment must target "nativeHandler".
        mWebView.setDefaultHandler(new DefaultHandler());

        // The chrome client drives the progress bar, title forwarding, file choosing and
        // full-screen views.
        mWebView.setWebChromeClient(new MyTbsWebChromeClient());

        // Entry point for page-to-native calls. data is a JSON text with at least an "action"
        // field; other fields depend on the action and are read in dealBridgeAction.
        mWebView.registerHandler("nativeHandler",new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                EvLog.e(TAG, "js调用参数:" + data);
                // The JSON is parsed into an untyped map, so nested objects arrive as Map values
                // and numbers may arrive as non-String types. That is why several branches below
                // convert values with String.valueOf before parsing them.
                HashMap params = EvGsonUtil.toType(data, HashMap.class);
                String action = (String) params.get("action");
                // Only the app's own pages may use the bridge; others are refused like an unknown action.
                if (EvStringUtil.isEmpty(action) || !EvNetworkConfig.isAppUrl(mWebView.getUrl())) {
                    Map backDic = new HashMap();
                    backDic.put("code", "-1");
                    backDic.put("msg", "暂不支持此功能");

                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(backDic));
                    }
                    return;
                }

                // At this point the action is non-empty and the page's URL at the moment the
                // message arrived has passed isAppUrl.
                dealBridgeAction(params, callBackFunction);
            }
        });

    }

    public TbsBridgeWebView getmWebView() {
        return mWebView;
    }

    /**
     * Wraps a command as {"action": action, "data": data}, with a null data sent as "". For
     * example, ("PageStatusChange", "onLoad") is sent as the map action=PageStatusChange,
     * data=onLoad. It goes to the page's "jsHandler" with no reply callback, and a null action or
     * a destroyed web view means nothing is sent.
     */
    public void sendCMDToH5(String action, Object data) {
        EvLog.d("sendCMDToH5",action);
        if( action == null){
            return;
        }
        Object sendData = "";
        if(data != null){
            sendData = data;
        }
        Map cmdDic = new HashMap();
        cmdDic.put("action", action);
        cmdDic.put("data", sendData);
        TbsBridgeWebView webView = getmWebView();
        if( webView != null){
            webView.callHandler("jsHandler", EvGsonUtil.toJson(cmdDic), null);
        }
    }

    /**
     * A long if/else chain on "action". Most names are matched ignoring case, but toast, push_web,
     * company, company_list, invalid_token and event must match exactly. Unknown names get code
     * -1. Some branches reply through callBackFunction, while toast, push_web, pop_web,
     * invalid_token, event, read_article, ui, navigation, scan_code, renew and play_vibrate send
     * no reply. Every reply is null-checked, because the page may call without a callback.
     */
    private void dealBridgeAction(final Map request, final CallBackFunction callBackFunction) {

        String action = (String) request.get("action");

        if (action == null) {
            return;
        }

        if (action.equals("toast")) {

            // The toast text is the "data" field, and no reply is sent.
            String message = (String) request.get("data");
            showToast(message);
        }

        else if(action.equalsIgnoreCase("dark_mode")){
            // Replies {"code":"0","msg":"","data":1} in dark mode and data 0 otherwise, so a page
            // can pick its styles without parsing the user agent.
            int isDarkMode = 0;
            if (DarkModeSettingActivity.isCurrentDarkMode()){
                isDarkMode = 1;
            }

            Map responseMap = new HashMap();
            responseMap.put("code", "0");
            responseMap.put("msg", "");
            responseMap.put("data", isDarkMode);
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(responseMap));
            }
        }

        else if (action.equals("push_web")){
            // "data" holds the URL to open, and an empty URL returns silently with no reply.
            // "title", "type", "tag" and "ext" are optional; "type" chooses the native screen and
            // is compared ignoring case.
            String title = (String) request.get("title");
            String url = (String) request.get("data");
            if(EvStringUtil.isEmpty(url)){
                return;
            }
            String jumptype = (String) request.get("type");
            String pageTag = (String) request.get("tag");
            String ext = (String) request.get("ext");
            // Each named type opens its own activity with url and title, plus ext when it is
            // non-empty. The exceptions: vipReport never passes ext, find_detail also passes
            // "article", and selectDateTime is opened for a result under REQUEST_CODE_DATE_PICKER.
            if(jumptype != null){
                if(jumptype.equalsIgnoreCase("report")){
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    if(!EvStringUtil.isEmpty(ext)){
                        bundle.putString("ext", ext);
                    }
                    mAttachActivity.startActivity(DayOrderDetailActivity.class, bundle);
                }
                else if(jumptype.equalsIgnoreCase("orderdetail")){
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    if(!EvStringUtil.isEmpty(ext)){
                        bundle.putString("ext", ext);
                    }
                    mAttachActivity.startActivity(OrderDetailActivity.class, bundle);

                }
                else if(jumptype.equalsIgnoreCase("selectDateTime")){
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    if(!EvStringUtil.isEmpty(ext)){
                        bundle.putString("ext", ext);
                    }
                    mAttachActivity.openActivityForResult(DateTimeSelectActivity.class,AppEvent.REQUEST_CODE_DATE_PICKER, bundle);

                }
                else if(jumptype.equalsIgnoreCase("businessTotal")){
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    if(!EvStringUtil.isEmpty(ext)){
                        bundle.putString("ext", ext);
                    }
                    mAttachActivity.startActivity(BusinessTotalActivity.class, bundle);

                }
                else if(jumptype.equalsIgnoreCase("roomReport")){
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    if(!EvStringUtil.isEmpty(ext)){
                        bundle.putString("ext", ext);
                    }
                    mAttachActivity.startActivity(RoomReportActivity.class, bundle);

                }
                else if(jumptype.equalsIgnoreCase("sellReport")){
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    if(!EvStringUtil.isEmpty(ext)){
                        bundle.putString("ext", ext);
                    }
                    mAttachActivity.startActivity(SellReportActivity.class, bundle);

                }
                else if(jumptype.equalsIgnoreCase("vipReport")){
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    mAttachActivity.startActivity(VIPReportActivity.class, bundle);

                }
                else if(jumptype.equalsIgnoreCase("wisdomKTV")){
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    if(!EvStringUtil.isEmpty(ext)){
                        bundle.putString("ext", ext);
                    }
                    mAttachActivity.startActivity(WisdomKTVReportActivity.class, bundle);

                }
                else if(jumptype.equalsIgnoreCase("find_detail")){


                    String article = (String) request.get("article");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    if(!EvStringUtil.isEmpty(ext)){
                        bundle.putString("ext", ext);
                    }
                    if(!EvStringUtil.isEmpty(article)){
                        bundle.putString("article", article);
                    }
                    mAttachActivity.startActivity(FindDetailController.class, bundle);

                }
                else if(jumptype.equalsIgnoreCase("game")){
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    if(!EvStringUtil.isEmpty(ext)){
                        bundle.putString("ext", ext);
                    }
                    mAttachActivity.startActivity(GameActivity.class, bundle);

                }
                else if(jumptype.equalsIgnoreCase("room")){
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    if(!EvStringUtil.isEmpty(ext)){
                        bundle.putString("ext", ext);
                    }
                    mAttachActivity.startActivity(RealRoomStatuActivity.class, bundle);

                }
                else {
                    // A type that matches none of the named screens falls back to another
                    // EvTbsWebActivity, which also receives pagetag when "tag" is non-empty.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    if(EvStringUtil.isNotEmpty(pageTag)){
                        bundle.putString("pagetag", pageTag);
                    }
                    if(EvStringUtil.isNotEmpty(ext)){
                        bundle.putString("ext", ext);
                    }

                    // Only the exact text "1" (any case) for enablePageCallBack opens the page for
                    // a result under REQUEST_CODE_BRIDGE. Otherwise the page is started normally,
                    // and if ext parses to an EvPageParam whose closeCurrentPageOnPushed is true,
                    // the current activity finishes, so the new page replaces it.
                    String enablePageCallBack = (String) request.get("enablePageCallBack");
                    if (enablePageCallBack != null && enablePageCallBack.equalsIgnoreCase("1")){
                        mAttachActivity.openActivityForResult(EvTbsWebActivity.class, AppEvent.REQUEST_CODE_BRIDGE, bundle);
                    } else {
                        mAttachActivity.startActivity(EvTbsWebActivity.class, bundle);
                        if(EvStringUtil.isNotEmpty(ext)){
                            EvPageParam pageParam = EvGsonUtil.toType(ext, EvPageParam.class);
                            if(pageParam != null){
                                if(pageParam.closeCurrentPageOnPushed){
                                    if( mAttachActivity != null){
                                        mAttachActivity.finish();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else{
                // With no type at all, the new web page gets the same extras as the fallback
                // branch plus progress=true, which the typed fallback does not add.
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title", title);
                if(EvStringUtil.isNotEmpty(pageTag)){
                    bundle.putString("pagetag", pageTag);
                }
                if(EvStringUtil.isNotEmpty(ext)){
                    bundle.putString("ext", ext);
                }
                bundle.putBoolean("progress", true);
                String enablePageCallBack = (String) request.get("enablePageCallBack");
                if (enablePageCallBack != null && enablePageCallBack.equalsIgnoreCase("1")){
                    mAttachActivity.openActivityForResult(EvTbsWebActivity.class, AppEvent.REQUEST_CODE_BRIDGE, bundle);
                } else {
                    mAttachActivity.startActivity(EvTbsWebActivity.class, bundle);
                    if(EvStringUtil.isNotEmpty(ext)){
                        EvPageParam pageParam = EvGsonUtil.toType(ext, EvPageParam.class);
                        if(pageParam != null){
                            if(pageParam.closeCurrentPageOnPushed){
                                if( mAttachActivity != null){
                                    mAttachActivity.finish();
                                }
                            }
                        }
                    }
                }

            }

        }
        else if(action.equalsIgnoreCase("pop_web")) {
            // The "data" string, or "" when missing, is returned as the "result" extra through
            // setResultOk, and then the activity finishes. A page pushed with enablePageCallBack=1
            // was opened for a result, so this is how it hands a value back to its opener.
            String data = (String) request.get("data");
            if (data != null){
                Bundle bundle = new Bundle();
                bundle.putString("result", data);
                mAttachActivity.setResultOk(bundle,true);
            } else{
                Bundle bundle = new Bundle();
                bundle.putString("result", "");
                mAttachActivity.setResultOk(bundle,true);
            }
            if(mAttachActivity != null){
                mAttachActivity.finish();
            }

        }
        else if(action.equals("company")){

            // Every value defaults to "", so the reply always has string fields even with no
            // login. Note the naming: "ext" carries the user's ext, while the store's ext goes out
            // as "company_ext". The "confirm" key ("1" or "0") is present only when a user is
            // logged in.
            Map<String, String> backDic = new HashMap();

            String accessToken = "";
            if (AppShareDataManager.getInstance().mAccessToken != null){
                accessToken = AppShareDataManager.getInstance().mAccessToken;
            }

            String name = "";
            String secid = "";
            String ext = "";
            if (AppShareDataManager.getInstance().mCurrentStore != null){
                if (EvCommonUtil.isNotNullOrZeroLenght(AppShareDataManager.getInstance().mCurrentStore.getSec_id())){
                    secid = AppShareDataManager.getInstance().mCurrentStore.getSec_id();
                }
                if (EvCommonUtil.isNotNullOrZeroLenght(AppShareDataManager.getInstance().mCurrentStore.getExt())){
                    ext = AppShareDataManager.getInstance().mCurrentStore.getExt();
                }
                if (EvCommonUtil.isNotNullOrZeroLenght(AppShareDataManager.getInstance().mCurrentStore.getName())){
                    name = AppShareDataManager.getInstance().mCurrentStore.getName();
                }
            }

            String uext = "";
            if (AppShareDataManager.getInstance().mCurrentUser != null){
                if (EvCommonUtil.isNotNullOrZeroLenght(AppShareDataManager.getInstance().mCurrentUser.getExt())){
                    uext = AppShareDataManager.getInstance().mCurrentUser.getExt();
                }
            }

            if (AppShareDataManager.getInstance().mCurrentUser != null){
               if (AppShareDataManager.getInstance().mCurrentUser.isUserConfirm()){
                    backDic.put("confirm", "1");
                } else {
                    backDic.put("confirm", "0");
                }
            }

            backDic.put("access_token", accessToken);
            backDic.put("sec_id", secid);
            backDic.put("name", name);
            backDic.put("ext", uext);
            backDic.put("company_ext", ext);
            EvLog.i("action company end");
            if (callBackFunction != null) {
                EvLog.i("action company callBackFunction");
                callBackFunction.onCallBack(EvGsonUtil.toJson(backDic));
            }
        }
        else if (action.equals("company_list")){
            // Each of the user's stores becomes {name, sec_id, ext, addr}, and "now" describes the
            // current store, or is an empty object when there is none. For example, two stores
            // with the second selected gives list of two entries plus now equal to the second one.
            List storesDic = new ArrayList();
            if (AppShareDataManager.getInstance().mCurrentUser != null){
                List<Store> stores = AppShareDataManager.getInstance().mCurrentUser.getStores();
                for (Store s:stores){
                    Map storedic = new HashMap();
                    storedic.put("name", s.getName());
                    storedic.put("sec_id", s.getSec_id());
                    storedic.put("ext", s.getExt());
                    storedic.put("addr", s.getAddress());
                    storesDic.add(storedic);
                }
            }

            Map nowStoreDic = new HashMap();
            if (AppShareDataManager.getInstance().mCurrentStore != null){
                nowStoreDic.put("name", AppShareDataManager.getInstance().mCurrentStore.getName());
                nowStoreDic.put("sec_id", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
                nowStoreDic.put("ext", AppShareDataManager.getInstance().mCurrentStore.getExt());
                nowStoreDic.put("addr", AppShareDataManager.getInstance().mCurrentStore.getAddress());
            }
            if (callBackFunction != null) {
                Map backdic = new HashMap();
                backdic.put("list",storesDic);
                backdic.put("now",nowStoreDic);
                callBackFunction.onCallBack(EvGsonUtil.toJson(backdic));
            }
        }

        else if (action.equals("invalid_token")) {


            // The invalid-token dialog is shown only when the host activity is an
            // AppNavigationActivity. In any other host the request is dropped, and the page gets
            // no reply either way.
            if (AppNavigationActivity.class.isAssignableFrom(mAttachActivity.getClass())) {
                AppNavigationActivity mainActivity = (AppNavigationActivity) mAttachActivity;
                mainActivity.showInvalidUserTokenDialog();

            }
        } else if (action.equals("event")) {

            // Analytics events are ignored unless a user is logged in. "data" is the event type as
            // text: "0" logs the named "eventId" with the "param" map, and any other number logs
            // by type.
            if (!LoginBusiness.isUserLogined()) {
                return;
            }
            String eventType = (String) request.get("data");
            EvLog.e("请求的参数:" + request.get("param"));
            Map eventParams = (Map) request.get("param");
            try {
                // Integer.valueOf throws for null or non-numeric text such as "abc"; the catch
                // below logs it and nothing is recorded.
                if (Integer.valueOf(eventType) == 0) {
                    String eventID = (String) request.get("eventId");
                    EvAnalysisUtil.eventID(getActivity(), eventID, eventParams);
                } else {
                    EvAnalysisUtil.eventType(getActivity(), eventType, eventParams);
                }
            } catch (Exception e) {
                EvLog.e(TAG, e.toString());
            }

        } else if (action.equalsIgnoreCase("read_article")) {

            // "data" must be a map with "id" and "publishTime". The id passes through Double so
            // that both "12" and 12.0 become the int 12. Nothing is recorded without a current
            // user, and no reply is sent.
            Map data = (Map) request.get("data");
            EvLog.d("FB_read_article", EvGsonUtil.toJson(data));
            if (data != null) {
                try {
                    if (data.get("id") != null) {
                        int articleId = Double.valueOf(String.valueOf(data.get("id"))).intValue();
                        if (data.get("publishTime") != null){
                            String publishTime = String.valueOf(data.get("publishTime"));
                            EvLog.d("FB_read_article", articleId + " " + publishTime + AppShareDataManager.getInstance().mCurrentUser);
                            if (AppShareDataManager.getInstance().mCurrentUser != null){
                                EvLog.d("FB_onReadArticle", "?");
                                FindBusiness.onReadArticle(articleId, publishTime, AppShareDataManager.getInstance().mCurrentUser.getUid());
                            }
                        }
                    }
                } catch (Exception e){
                    EvLog.d(e.getLocalizedMessage());
                }
            }

        }
        else if (action.equalsIgnoreCase("article_read_status")) {

            // The reply comes later, when FindBusiness calls unReadArr, as
            // {"code":"0","data":[ids]}. If that callback never fires, the page gets no answer.
            FindBusiness.updateArticleUnreadCnt(new FindBusiness.ArticleReadResponse() {
                @Override
                public void unReadArr(List<Integer> ids) {
                    Map resDic = new HashMap();
                    resDic.put("code", "0");
                    resDic.put("data", ids);
                    if (callBackFunction != null){
                        callBackFunction.onCallBack(EvGsonUtil.toJson(resDic));
                    }
                    return;
                }
            });
        }
        else if (action.equalsIgnoreCase("report")) {

            // Reports listed in the cached comma-separated "user_ignore_report" are dropped, and
            // the map is used only as a set of ignored names. For example, reports A, B, C with a
            // cache of "B" reply ["A","C"]. This reply is a bare JSON array, not a code/data
            // wrapper.
            List<ReportItem> reportList = OtherBusiness.getReportList();
            List<String> ignoreNames = EvStringUtil.splitToList(",", AppShareDataManager.getInstance().getCacheString("user_ignore_report"));
            Map ignoreDic = new HashMap();
            for (String name : ignoreNames){
                ignoreDic.put(name, true);
            }
            List<String> rightNames = new ArrayList<>();
            for (ReportItem item : reportList){
                Boolean isIgnore = (Boolean) ignoreDic.get(item.getName());
                if (isIgnore != null && isIgnore){
                    continue;
                }
                rightNames.add(item.getName());
            }
            EvLog.w(TAG, "用户关注的报表数量为:" + rightNames.size());
            if (callBackFunction != null){
                callBackFunction.onCallBack(EvGsonUtil.toJson(rightNames));
            }

        }

        else if (action.equalsIgnoreCase("version")) {
            // Replies with versionName as main_version, versionCode as a string sub_version, and
            // system "android". These are the same two parts that onPageFinished joins into
            // window.appVersion.
            Map resDic = new HashMap();
            resDic.put("main_version", EvCommonUtil.getAppVersionName(getActivity()));
            resDic.put("sub_version", EvCommonUtil.getAppVersionCode(getActivity()) + "");
            resDic.put("system", "android");
            if (callBackFunction != null){
                callBackFunction.onCallBack(EvGsonUtil.toJson(resDic));
            }

        } else if (action.equalsIgnoreCase("user_info")) {

            // Numeric user fields are sent as strings through the +"" concatenation. Nickname,
            // avatar, phone and ext are left out when null. With no user the reply is an empty
            // object {}.
            Map resDic = new HashMap();
            User user = AppShareDataManager.getInstance().mCurrentUser;
            if (user != null) {
                resDic.put("uid", user.getUid() + "");
                resDic.put("uname", user.getName());
                resDic.put("tid", user.getTitle_id() + "");
                resDic.put("tname", user.getTitle());
                resDic.put("sex", user.getSex() + "");
                resDic.put("type", user.getType() + "");
                if(user.getNickname() != null){
                    resDic.put("nickname", user.getNickname());
                }
                if(user.getAvatar() != null){
                    resDic.put("avatar", user.getAvatar());
                }
                if(user.getPhone() != null){
                    resDic.put("phone", user.getPhone());
                }
                if(user.getExt() != null){
                    resDic.put("ext", user.getExt());
                }
            }
            if (callBackFunction != null){
                callBackFunction.onCallBack(EvGsonUtil.toJson(resDic));
            }

        } else if (action.equalsIgnoreCase("user_rights")) {

            // "data" is a comma-separated list of right ids; empty or "-1" returns all of the
            // user's rights. Matches keep the request order and ignore case, and a repeated id
            // adds the right twice. For example, "3,1" against rights 1, 2, 3 gives [3, 1]. With
            // no user the list is empty but code is still "0".
            String rightsString = (String) request.get("data");
            List rights = new ArrayList();
            User user = AppShareDataManager.getInstance().mCurrentUser;
            if (user != null && user.getRights() != null) {
                if (EvStringUtil.isEmpty(rightsString) || rightsString.equalsIgnoreCase("-1")) {
                    rights.addAll(user.getRights());
                } else {
                    List<String> rightIds = EvStringUtil.splitToList(",", rightsString);
                    for (String rightId : rightIds) {
                        for (UserRight right : user.getRights()) {
                            if (right.getRight_id().equalsIgnoreCase(rightId)) {
                                rights.add(right);
                            }
                        }
                    }
                }
            }

            Map resDic = new HashMap();
            resDic.put("code", "0");
            resDic.put("msg", "权限获取成功");
            resDic.put("data", rights);
            if (callBackFunction != null){
                callBackFunction.onCallBack(EvGsonUtil.toJson(resDic));
            }

        }
        else if (action.equalsIgnoreCase("wxpay")) {

            // Payment is allowed only after checkBridgeAuth accepts the top-level "appid" and
            // "authtoken". Only then is the "data" map read for the WeChat Pay fields, all as
            // strings. An auth failure replies code -1 with the server message.
            OtherBusiness.checkBridgeAuth((String) request.get("appid"), (String) request.get("authtoken"), true , new EvHttpResponseListener() {
                @Override
                public void onSuccessful(Object data) {
                    Map paramDic = (Map) request.get("data");
                    if (paramDic != null) {
                        String appId = (String) paramDic.get("appid");
                        String partnerId = (String) paramDic.get("partnerid");
                        String nonceStr = (String) paramDic.get("noncestr");
                        String timeStamp = (String) paramDic.get("timestamp");
                        String prepayId = (String) paramDic.get("prepayid");
                        String sign = (String) paramDic.get("sign");
                        JPay.getIntance(getActivity()).toWxPay(appId, partnerId, prepayId, nonceStr, timeStamp, sign, new JPay.JPayListener() {
                            @Override
                            public void onPaySuccess() {
                                // Pay outcomes all reply code "0" and put the result in
                                // data.status: 0 for paid, 1 for error with the SDK message, 2 for
                                // cancelled. A page must therefore check data.status, not code, to
                                // know whether payment succeeded.
                                Map resultMap = new HashMap();
                                Map dataMap = new HashMap();
                                dataMap.put("status", 0);
                                dataMap.put("message", "订单支付成功");
                                resultMap.put("code", "0");
                                resultMap.put("msg", "");
                                resultMap.put("data", dataMap);
                                if (callBackFunction != null) {
                                    callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                                }
                            }

                            @Override
                            public void onPayError(int code, String message) {
                                EvLog.e(TAG, "支付错误:" + message);

                                Map resultMap = new HashMap();
                                Map dataMap = new HashMap();
                                dataMap.put("status", 1);
                                dataMap.put("message", message);
                                resultMap.put("code", "0");
                                resultMap.put("msg", "");
                                resultMap.put("data", dataMap);
                                if (callBackFunction != null) {
                                    callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                                }
                            }

                            @Override
                            public void onPayCancel() {
                                Map resultMap = new HashMap();
                                Map dataMap = new HashMap();
                                dataMap.put("status", 2);
                                dataMap.put("message", "用户取消支付");
                                resultMap.put("code", "0");
                                resultMap.put("msg", "");
                                resultMap.put("data", dataMap);
                                if (callBackFunction != null) {
                                    callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                                }
                            }

                            @Override
                            public void onUUPay(String code, String data, String signature) {

                            }
                        });
                    } else {
                        Map resultMap = new HashMap();
                        resultMap.put("code", "-1");
                        resultMap.put("msg", "支付参数有误");
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                        }
                    }
                }

                @Override
                public void onFailure(String errMsg, int code) {
                    Map resultMap = new HashMap();
                    resultMap.put("code", "-1");
                    resultMap.put("msg", "授权失败:" + errMsg);
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                    }
                }

                @Override
                public void onCompleted() {

                }
            });
        }
        else if (action.equalsIgnoreCase("alipay")) {
            // Same auth gate and status scheme as wxpay, but here "data" is a single order string
            // passed whole to the Alipay mode of JPay, not a map of fields.
            OtherBusiness.checkBridgeAuth((String) request.get("appid"), (String) request.get("authtoken"), true , new EvHttpResponseListener() {
                @Override
                public void onSuccessful(Object data) {


                    String paramDic = (String) request.get("data");

                    EvLog.d("支付宝支付参数:" + paramDic);
                    if (paramDic != null) {

                        JPay.getIntance(getActivity()).toPay(JPay.PayMode.ALIPAY, paramDic, new JPay.JPayListener() {
                            @Override
                            public void onPaySuccess() {
                                Map resultMap = new HashMap();
                                Map dataMap = new HashMap();
                                dataMap.put("status", 0);
                                dataMap.put("message", "订单支付成功");
                                resultMap.put("code", "0");
                                resultMap.put("msg", "");
                                resultMap.put("data", dataMap);
                                if (callBackFunction != null) {
                                    callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                                }
                            }

                            @Override
                            public void onPayError(int code, String message) {

                                Map resultMap = new HashMap();
                                Map dataMap = new HashMap();
                                dataMap.put("status", 1);
                                dataMap.put("message", message);
                                resultMap.put("code", "0");
                                resultMap.put("msg", "");
                                resultMap.put("data", dataMap);
                                if (callBackFunction != null) {
                                    callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                                }
                            }

                            @Override
                            public void onPayCancel() {
                                Map resultMap = new HashMap();
                                Map dataMap = new HashMap();
                                dataMap.put("status", 2);
                                dataMap.put("message", "用户取消支付");
                                resultMap.put("code", "0");
                                resultMap.put("msg", "");
                                resultMap.put("data", dataMap);
                                if (callBackFunction != null) {
                                    callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                                }
                            }

                            @Override
                            public void onUUPay(String code, String data, String signature) {

                            }
                        });
                    } else {
                        Map resultMap = new HashMap();
                        resultMap.put("code", "-1");
                        resultMap.put("msg", "支付参数有误");
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                        }
                    }
                }

                @Override
                public void onFailure(String errMsg, int code) {
                    Map resultMap = new HashMap();
                    resultMap.put("code", "-1");
                    resultMap.put("msg", "授权失败:" + errMsg);
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                    }
                }

                @Override
                public void onCompleted() {

                }
            });
        }
        else if (action.equalsIgnoreCase("authvertify")) {

            // Unlike the pay actions, appid and authtoken are read from inside the "data" map, and
            // the third argument is false. A missing data map gets no reply.
            Map paramDic = (Map) request.get("data");
            EvLog.d("授权参数为:" + paramDic);
            if (paramDic != null) {
                OtherBusiness.checkBridgeAuth((String) paramDic.get("appid"), (String) paramDic.get("authtoken"), false , new EvHttpResponseListener() {
                    @Override
                    public void onSuccessful(Object data) {
                        AuthCheckResponse response = (AuthCheckResponse) data;
                        int expire = response.getExpire();
                        // An expire value of 0 means the authorization has lapsed and replies code
                        // -2; any other value counts as valid and replies code 0.
                        if (expire == 0) {//已失效
                            Map resultMap = new HashMap();
                            resultMap.put("code", "-2");
                            resultMap.put("msg", "授权已失效,请重新授权");
                            if (callBackFunction != null) {
                                callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                            }
                            return;
                        }
                        Map resultMap = new HashMap();
                        resultMap.put("code", "0");
                        resultMap.put("msg", "授权验证通过");
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                        }
                    }

                    @Override
                    public void onFailure(String errMsg, int code) {
                        Map resultMap = new HashMap();
                        resultMap.put("code", "-1");
                        resultMap.put("msg", "授权失败:" + errMsg);
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
            }
        }

        else if (action.equalsIgnoreCase("encrypt")) {

            // Reply codes for this branch: -1 for empty data or no usable key, -3 when signing is
            // asked for but data is not a non-empty JSON object, -4 when signing fails, -2 when
            // encryption returns nothing, and 0 with the ciphertext in "data".
            String paramDic = (String) request.get("data");
            if (EvStringUtil.isEmpty(paramDic)) {

                Map resultMap = new HashMap();
                resultMap.put("code", "-1");
                resultMap.put("msg", "加密数据不能为空");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                }
                return;
            }


            // The key is derived from the current access token, so ciphertext made under one login
            // cannot be assumed to decrypt under another. A null or empty key stops the action
            // with code -1.
            String key = LanveRixEncryptUtil.generateDynamicKey(AppShareDataManager.getInstance().mAccessToken, "YOUR_STATIC_ENV_KEY");
            if (key == null || key.length() == 0) {
                Map resultMap = new HashMap();
                resultMap.put("code", "-1");
                resultMap.put("msg", "秘钥失败");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                }
                return;
            }
            //sign 进行签名
            String signFlag = (String) request.get("sign");
            EvLog.d("是否需要签名:" + signFlag);
            // With sign set to "1", the JSON object gains "timestamp" and "nonce" fields, is
            // signed with the same key, gains "sign", and is then re-serialized. The whole signed
            // JSON is what gets encrypted below.
            if ("1".equalsIgnoreCase(signFlag)) {
                Map model = EvGsonUtil.toType(paramDic, Map.class);
                EvLog.d("签名前模型为:" + model);
                if (model == null || model.keySet().isEmpty()) {

                    Map resultMap = new HashMap();
                    resultMap.put("code", "-3");
                    resultMap.put("msg", "签名数据模型非json结构");
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                    }
                    return;
                }

                // The timestamp is in whole seconds. The cast to int wraps to a negative number
                // once seconds pass 2147483647.
                String timestamp = ((int) (System.currentTimeMillis() / 1000)) + "";
                EvLog.d("时间戳为:" + timestamp);
                // The nonce is the MD5 of the timestamp text followed by a random number in the 0
                // to 999999 range, so two requests in the same second still get different nonces.
                String nonce = EvStringUtil.md5(timestamp + LanveRixEncryptUtil.getRandomNumber(0, 999999));
                model.put("timestamp", timestamp);
                model.put("nonce", nonce);

                String sign = LanveRixEncryptUtil.signParam(model, false, key);
                if (EvStringUtil.isEmpty(sign)) {

                    Map resultMap = new HashMap();
                    resultMap.put("code", "-4");
                    resultMap.put("msg", "签名失败");
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                    }
                    return;
                }
                model.put("sign", sign);

                EvLog.d("签名后模型为:" + model.toString());
                paramDic = EvGsonUtil.toJson(model);
            }

            // Encrypts either the original data text or the signed JSON, depending on the sign
            // flag above.
            String encryptString = LanveRixEncryptUtil.encrypt(paramDic, key);
            EvLog.d("加密的结果:" + encryptString);
            EvLog.d("解密的结果:" + LanveRixEncryptUtil.decrypt(encryptString, key));
            if (EvStringUtil.isEmpty(encryptString)) {

                Map resultMap = new HashMap();
                resultMap.put("code", "-2");
                resultMap.put("msg", "加密失败");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                }
                return;
            }


            Map resultMap = new HashMap();
            resultMap.put("code", "0");
            resultMap.put("msg", "加密成功");
            resultMap.put("data", encryptString);
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
            }

        }

        else if (action.equalsIgnoreCase("ui")) {

            // "data" is a map whose values must be strings. hide_nav_divider "1" hides the
            // navigation divider and any other value shows it. enablePullToRefresh "1" turns
            // pulling on and any other value turns it off. An absent key leaves that setting
            // alone, and no reply is sent.
            Map paramDic = (Map) request.get("data");
            if (paramDic != null) {
                EvLog.i("updateUI_context", String.valueOf(getContext()));
                EvNavgationActivity activity = (EvNavgationActivity) getContext();
                if(activity == null){
                    return;
                }

                String hide_nav_divider = (String) paramDic.get("hide_nav_divider");
                if (hide_nav_divider != null) {

                    if (hide_nav_divider.equalsIgnoreCase("1")) {
                        activity.setNavgationBarDividerVisiable(false);
                    } else {
                        activity.setNavgationBarDividerVisiable(true);
                    }
                }

                String enablePullToRefresh = (String) paramDic.get("enablePullToRefresh");
                if (enablePullToRefresh != null) {

                    if (enablePullToRefresh.equalsIgnoreCase("1")) {
                        setEnablePullToRefresh(true);
                    } else {
                        setEnablePullToRefresh(false);
                    }
                }
            }
        }

        else if (action.equalsIgnoreCase("navigation")) {

            // Applies only when the host activity is an EvTbsWebActivity; otherwise the request is
            // dropped without a reply. Each style value falls back to EvPageParam's default when
            // absent.
            Map paramDic = (Map) request.get("data");
            if (paramDic != null) {
                if(getContext() == null){
                    return;
                }
                EvTbsWebActivity activity = null;
                if(getContext() instanceof EvTbsWebActivity){
                    activity = (EvTbsWebActivity) getContext();
                }
                if(activity == null ){
                    return;
                }

                EvPageParam defaultParam = EvPageParam.getDefaultPageParam();
                String title = (String) paramDic.get("title");


                String titleColor = defaultParam.titleColor;
                if (paramDic.get("titleColor") != null){
                    titleColor = (String) paramDic.get("titleColor");
                }
                int fontSize = defaultParam.titleFontSize;
                if (paramDic.get("titleFontSize") != null){
                    // Font sizes must arrive as numeric strings, because they are cast to String
                    // and passed to Integer.parseInt.
                    fontSize = Integer.parseInt((String) paramDic.get("titleFontSize"));
                }
                String navbarBGColor = defaultParam.navbarBackgroundColor;
                if (paramDic.get("navbarBackgroundColor") != null){
                    navbarBGColor = (String) paramDic.get("navbarBackgroundColor");
                }
                boolean isHideDivider = defaultParam.isHideNavBarDividerLine;
                if (paramDic.get("isHideNavBarDividerLine") != null){
                    String hide = (String) paramDic.get("isHideNavBarDividerLine");
                    if (hide == null){
                        hide = "1";
                    }
                    // "1" or "true", ignoring case, hides the divider, and any other text shows
                    // it. For example, "TRUE" hides it and "0" shows it.
                    isHideDivider = hide.equalsIgnoreCase("1") || hide.equalsIgnoreCase("true");
                }
                activity.setCustomerNavigationTitle(title, titleColor, fontSize, navbarBGColor, isHideDivider);

                String rightType = defaultParam.rightButtonType;
                String tempType = (String) paramDic.get("rightButtonType");
                if(EvStringUtil.isNotEmpty(tempType)){
                    rightType = tempType;
                }
                // The right button font size defaults to 18 when the page does not send one. Its
                // title and color are passed as sent, and may be null.
                int fontSizeRight = 18;
                String tempFontSize = (String) paramDic.get("rightButtonTitleFontSize");
                if (tempFontSize != null){
                    fontSizeRight = Integer.parseInt(tempFontSize);
                }
                activity.setCustomerNavigationRightButton(rightType, (String) paramDic.get("rightButtonTitle"),
                        (String) paramDic.get("rightButtonTitleColor"), fontSizeRight,true);

            }
        }
        else if (action.equalsIgnoreCase("open_other_app")) {

            Map paramDic = (Map) request.get("data");
            if (paramDic != null) {

                // "platform" selects the target app and is also recorded as the "param" property
                // of the analytics events below.
                String type = (String) paramDic.get("platform");
                Properties properties = new Properties();
                properties.put("param", type);

                if ("wechat".equals(type)) {

                    String content = (String) paramDic.get("msg");
                    if (content == null) {
                        content = "";
                    }
                    // For "wechat", the page's "msg" is shown in a confirm dialog. Confirming logs
                    // event_open_app_confirm and launches the com.tencent.mm launcher screen in a
                    // new task; any other button logs event_open_app_cancel. No reply is sent to
                    // the page.
                    MaterialDialog dialog = new MaterialDialog.Builder(mAttachActivity)
                            .title(R.string.app_name)
                            .iconRes(R.mipmap.ic_launcher)
                            .content(content)
                            .canceledOnTouchOutside(true)
                            .positiveText("确定")
                            .negativeText("取消")
                            .onAny(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    EvLog.i(TAG, properties.toString());
                                    if (which == DialogAction.POSITIVE) {
                                        EvAnalysisUtil.event(mAttachActivity, "event_open_app_confirm", properties);
                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                        intent.setAction(Intent.ACTION_MAIN);
                                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setComponent(cmp);
                                        mAttachActivity.startActivity(intent);
                                    } else {
                                        EvAnalysisUtil.event(mAttachActivity, "event_open_app_cancel", properties);
                                    }
                                }
                            }).show();
                    // Dark-mode styling is applied after show(), once the dialog's views exist.
                    LanveRixDarkModeUtil.configMaterialDialog(dialog, mAttachActivity);

                } else if ("mini_app".equals(type)) {

                    // miniType defaults to 0 and miniShareType to 0. Share type 0 launches the
                    // mini program, 1 shares a mini-program card, and any other value replies code
                    // -1.
                    String userName = (String) paramDic.get("miniUserName");
                    int miniType = 0;
                    if (paramDic.get("miniType") != null) {
                        miniType = Integer.parseInt((String.valueOf(paramDic.get("miniType"))));
                    }
                    int shareType = 0;
                    if (paramDic.get("miniShareType") != null) {
                        shareType = Integer.parseInt((String.valueOf(paramDic.get("miniShareType"))));
                    }

                    if (shareType == 0){
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = userName;
                        if (paramDic.get("miniPath") != null) {
                            req.path = (String) paramDic.get("miniPath");
                        }
                        req.miniprogramType = miniType;

                        // The launch result is relayed as data.status with errMsg and extMsg under
                        // code "0", so success is read from status, as with the pay actions.
                        WeiXinPay.JWechatMiniProgramListener listener = new WeiXinPay.JWechatMiniProgramListener() {
                            @Override
                            public void onWechatMiniCallBack(int status, String message, String errMsg) {

                                Map resultMap = new HashMap();
                                Map dataMap = new HashMap();
                                dataMap.put("status", status);
                                dataMap.put("errMsg",errMsg);
                                dataMap.put("extMsg",message);
                                resultMap.put("code", "0");
                                resultMap.put("msg", "");
                                resultMap.put("data", dataMap);
                                if (callBackFunction != null) {
                                    callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                                }
                            }
                        };
                        WeiXinPay.getInstance(getActivity()).toWxMiniProgram(req,listener);

                    } else if (shareType == 1){

                        String shareTitle = (String) paramDic.get("shareTitle");
                        String description = (String) paramDic.get("shareDesc");
                        String shareUrl = (String) paramDic.get("sharePageUrl");
                        String shareImageUrl = (String) paramDic.get("shareImageUrl");

                        Platform.ShareParams sp = new Platform.ShareParams();
                        sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
                        sp.setTitle(shareTitle);
                        sp.setText(description);
                        sp.setUrl(shareUrl);
                        sp.setImageUrl(shareImageUrl);
                        sp.setWxMiniProgramType(miniType);
                        sp.setWxWithShareTicket(false);
                        if (paramDic.get("miniPath") != null) {
                            sp.setWxPath((String) paramDic.get("miniPath"));
                        }
                        sp.setWxUserName(userName);

                        ((AppNavigationActivity)mAttachActivity).shareToWeChatWithType(0,sp, "");
                        // Replies code "0" as soon as the share is handed to the host activity,
                        // without waiting for its outcome. The host must be an
                        // AppNavigationActivity for the cast on the line above.
                        Map responseDic = new HashMap();
                        responseDic.put("code", "0");
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(responseDic));
                        }

                    } else {
                        Map responseDic = new HashMap();
                        responseDic.put("code", "-1");
                        responseDic.put("msg", "暂不支持该类型");
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(responseDic));
                        }
                    }

                } else if ("wx_service".equals(type)) {

                    // Needs a non-empty "url" and a non-null "corpId". A missing url replies -2
                    // "无效的链接", and a missing corpId replies -2 "无效的参数".
                    if (paramDic.get("url") != null && String.valueOf(paramDic.get("url")).length() > 0) {

                        WeiXinPay.getInstance(mAttachActivity).getWXApi();
                        String url = String.valueOf(paramDic.get("url"));
                        String corpId = String.valueOf(paramDic.get("corpId"));

                        if (paramDic.get("url") != null && paramDic.get("corpId") != null) {

                            WeiXinPay.JWechatServiceListener listener = new WeiXinPay.JWechatServiceListener() {
                                @Override
                                public void onWechatCallBack(int status, String errMsg) {
                                    Map resultMap = new HashMap();
                                    Map dataMap = new HashMap();
                                    dataMap.put("status", status);
                                    dataMap.put("errMsg",errMsg);
                                    resultMap.put("code", "0");
                                    resultMap.put("msg", "");
                                    resultMap.put("data", dataMap);
                                    if (callBackFunction != null) {
                                        callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                                    }
                                }
                            };
                            WeiXinPay.getInstance(mAttachActivity).toWxService(url, corpId, listener);

                        } else {
                            Map responseDic = new HashMap();
                            responseDic.put("code", "-2");
                            responseDic.put("msg", "无效的参数");
                            if (callBackFunction != null) {
                                callBackFunction.onCallBack(EvGsonUtil.toJson(responseDic));
                            }
                        }
                    } else {
                        Map responseDic = new HashMap();
                        responseDic.put("code", "-2");
                        responseDic.put("msg", "无效的链接");
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(responseDic));
                        }
                    }
                } else if ("web".equals(type)) {

                    // 跳转链接
                    if (paramDic.get("url") != null
                            && String.valueOf(paramDic.get("url")).length() > 0) {

                        // For "web", the URL is opened in whichever external app handles
                        // ACTION_VIEW, in a new task, and the reply code "0" is sent immediately.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(paramDic.get("url"))));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        Map responseDic = new HashMap();
                        responseDic.put("code", "0");
                        responseDic.put("msg", "");
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(responseDic));
                        }
                    } else {
                        Map responseDic = new HashMap();
                        responseDic.put("code", "-2");
                        responseDic.put("msg", "无效的链接");
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(responseDic));
                        }
                    }
                } else {
                    Map responseDic = new HashMap();
                    responseDic.put("code", "-1");
                    responseDic.put("msg", "暂不支持该类型");
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(responseDic));
                    }
                }
            }
        }
        else if (action.equalsIgnoreCase("process_image")){
            // "type" picks the operation: 0 saves to the album, 1 shares to WeChat, 2 uploads, and
            // any other value replies -1. Despite its name, "imgBase64" holds whatever Glide
            // should load, after the "blob:" prefix is removed. An empty value replies -1
            // "url解析失败".
            Map paramDic = (Map) request.get("data");
            if( paramDic != null){
                int type = Integer.parseInt(String.valueOf(paramDic.get("type")));
                String url = (String)paramDic.get("imgBase64");
                if(!EvStringUtil.isEmpty(url)){

                    url = url.replace("blob:","");

                    if( type == 0){
                        // The application context ties the load to the app rather than the
                        // fragment, so the request is not cancelled when the fragment goes away,
                        // and its callbacks can still run afterwards.
                        Glide.with(mAttachActivity.getApplicationContext())
                                .asBitmap()
                                .load(url)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                                        // Code is "0" only when the bitmap was saved and returned
                                        // a URI. A null URI is reported as the album permission
                                        // being off, and a null bitmap as a load failure.
                                        boolean ret = false;
                                        String errorMessage = "";
                                        if(bitmap != null){

                                            Uri uri = EvBitmapUtil.saveImageToAlbum(getContext(),bitmap);
                                            if(uri != null){
                                                ret = true;
                                                showToast("成功保存到相册");
                                            } else{
                                                errorMessage = "未打开相册权限，保存失败";
                                                showToast(errorMessage);
                                            }
                                        } else {
                                            errorMessage = "图片加载失败";
                                            showToast(errorMessage);
                                        }

                                        Map responseMap = new HashMap();
                                        String code = "-1";
                                        if(ret){
                                            code = "0";
                                        }
                                        responseMap.put("code", code);
                                        responseMap.put("msg", errorMessage);
                                        if (callBackFunction != null) {
                                            callBackFunction.onCallBack(EvGsonUtil.toJson(responseMap));
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        showToast("图片加载失败");
                                        String errorMessage = "图片加载失败";
                                        Map responseMap = new HashMap();
                                        responseMap.put("code","-1");
                                        responseMap.put("msg", errorMessage);
                                        if (callBackFunction != null) {
                                            callBackFunction.onCallBack(EvGsonUtil.toJson(responseMap));
                                        }
                                    }
                                });

                    } else if( type == 1){
                        String groupMsg = (String) paramDic.get("groupMsg");
                        String isPushMiniProgram = (String) paramDic.get("miniShare");
                        String userName = (String) paramDic.get("miniUserName");
                        int miniType = 0;
                        if (paramDic.get("miniType") != null) {
                            miniType = Integer.parseInt((String.valueOf(paramDic.get("miniType"))));
                        }
                        String miniPathString = null;
                        if (paramDic.get("miniPath") != null) {
                            miniPathString = (String) paramDic.get("miniPath");
                        }

                        String title = (String) paramDic.get("shareTitle");
                        String description = (String) paramDic.get("shareDesc");
                        String shareUrl = (String) paramDic.get("sharePageUrl");
                        String shareImageUrl = (String) paramDic.get("shareImageUrl");
                        // Effectively-final copies are needed because the anonymous SimpleTarget
                        // below captures them, and miniType and miniPathString are reassigned
                        // above.
                        int finalMiniType = miniType;
                        String finalMiniPathString = miniPathString;
                        Glide.with(mAttachActivity.getApplicationContext())
                                .downloadOnly()
                                .load(url)
                                .into(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, Transition<? super File> transition) {
                                        // downloadOnly hands back the cached file, whose path goes
                                        // to showImageToWeChat. "groupMsg" "1" sets its first
                                        // flag, and "miniShare" "1" attaches the mini-program
                                        // card. Nothing is shared unless the host is an
                                        // AppNavigationActivity.
                                        if (resource != null){
                                            if (AppNavigationActivity.class.isAssignableFrom(mAttachActivity.getClass())) {
                                                AppNavigationActivity mainActivity = (AppNavigationActivity) mAttachActivity;
                                                if ("1".equals(isPushMiniProgram)){
                                                    Platform.ShareParams sp = new Platform.ShareParams();
                                                    sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
                                                    sp.setTitle(title);
                                                    sp.setText(description);
                                                    sp.setUrl(shareUrl);
                                                    sp.setImageUrl(shareImageUrl);
                                                    sp.setWxMiniProgramType(finalMiniType);
                                                    sp.setWxWithShareTicket(false);
                                                    sp.setWxPath(finalMiniPathString);
                                                    sp.setWxUserName(userName);
                                                    mainActivity.showImageToWeChat("1".equals(groupMsg), true, resource.getPath(),sp);
                                                } else {
                                                    mainActivity.showImageToWeChat("1".equals(groupMsg), false, resource.getPath(),null);
                                                }
                                            }
                                        } else {
                                            showToast("图片加载失败");
                                        }

                                        // Code "0" is sent once the file callback runs, including
                                        // the null-file and non-AppNavigationActivity cases. Only
                                        // onLoadFailed replies -1.
                                        Map responseMap = new HashMap();
                                        String code = "0";
                                        responseMap.put("code", code);
                                        if (callBackFunction != null) {
                                            callBackFunction.onCallBack(EvGsonUtil.toJson(responseMap));
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        showToast("图片加载失败");
                                        String errorMessage = "图片加载失败";
                                        Map responseMap = new HashMap();
                                        responseMap.put("code","-1");
                                        responseMap.put("msg", errorMessage);
                                        if (callBackFunction != null) {
                                            callBackFunction.onCallBack(EvGsonUtil.toJson(responseMap));
                                        }
                                    }
                                });
                    } else if (type == 2){
                        Glide.with(mAttachActivity.getApplicationContext())
                                .downloadOnly()
                                .load(url)
                                .into(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, Transition<? super File> transition) {
                                        if(resource != null){
                                            // The downloaded file is uploaded and the server's
                                            // fileid is returned as "data" when present. An upload
                                            // failure replies -3, while load failures reply -1.
                                            OtherBusiness.uploadFile(resource, new EvHttpResponseListener<UploadFileResponse>() {
                                                @Override
                                                public void onSuccessful(UploadFileResponse data) {
                                                    Map responseMap = new HashMap();
                                                    responseMap.put("code","0");
                                                    if( data.fileid != null){
                                                        responseMap.put("data",data.fileid);
                                                    }
                                                    if (callBackFunction != null) {
                                                        callBackFunction.onCallBack(EvGsonUtil.toJson(responseMap));
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String errMsg, int code) {
                                                    String errorMessage = "图片上传失败";
                                                    Map responseMap = new HashMap();
                                                    responseMap.put("code","-3");
                                                    responseMap.put("msg", errorMessage);
                                                    if (callBackFunction != null) {
                                                        callBackFunction.onCallBack(EvGsonUtil.toJson(responseMap));
                                                    }
                                                }

                                                @Override
                                                public void onCompleted() {

                                                }
                                            });

                                        } else {
                                            String errorMessage = "图片加载失败";
                                            Map responseMap = new HashMap();
                                            responseMap.put("code","-1");
                                            responseMap.put("msg", errorMessage);
                                            if (callBackFunction != null) {
                                                callBackFunction.onCallBack(EvGsonUtil.toJson(responseMap));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        String errorMessage = "图片加载失败";
                                        Map responseMap = new HashMap();
                                        responseMap.put("code","-1");
                                        responseMap.put("msg", errorMessage);
                                        if (callBackFunction != null) {
                                            callBackFunction.onCallBack(EvGsonUtil.toJson(responseMap));
                                        }
                                    }
                                });
                    }

                    else {
                        showToast("暂不支持该类型");
                        String errorMessage = "暂不支持该类型";
                        Map responseMap = new HashMap();
                        responseMap.put("code","-1");
                        responseMap.put("msg", errorMessage);
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(responseMap));
                        }
                    }

                } else {
                    showToast("url解析失败");
                    String errorMessage = "url解析失败";
                    Map responseMap = new HashMap();
                    responseMap.put("code","-1");
                    responseMap.put("msg", errorMessage);
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(responseMap));
                    }
                }
            }

        } else if (action.equalsIgnoreCase("share_link")) {
            // type 6 shares to the WeChat timeline and any other number shares to a chat. The
            // reply code "0" is sent right away, before and regardless of the share, and is sent
            // even when "data" is missing or the host is not an AppNavigationActivity.
            Map paramDic = (Map) request.get("data");
            if( paramDic != null) {
                int type = Integer.parseInt(String.valueOf(paramDic.get("type")));
                String imageUrl = (String) paramDic.get("imageUrl");
                String url = (String) paramDic.get("shareUrl");
                String title = (String) paramDic.get("title");
                String desc = (String) paramDic.get("desc");

                if (AppNavigationActivity.class.isAssignableFrom(mAttachActivity.getClass())) {
                    AppNavigationActivity mainActivity = (AppNavigationActivity) mAttachActivity;
                    boolean isWXTimeLine = false;
                    if (type == 6){
                        isWXTimeLine = true;
                    }
                    mainActivity.showH5ToWechat(url, imageUrl, title, desc, isWXTimeLine, new AppNavigationActivity.OnShareToWechatListener() {
                        @Override
                        public void onClickShare(int which) {

                        }
                    });
                }
            }

            Map responseMap = new HashMap();
            responseMap.put("code","0");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(responseMap));
            }

        } else if (action.equalsIgnoreCase("scan_code")) {
            // Asks for the camera permission first. Only when it is granted is the scanner opened
            // under REQUEST_CODE_SCAN_CODE; otherwise a long toast asks the user to enable the
            // camera. No bridge reply is sent from here.
            PermissionX.init(this)
                    .permissions(Manifest.permission.CAMERA)
                    .request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            if (allGranted) {
                                Log.d(TAG, "用户同意授权");
                                Bundle bundle = new Bundle();
                                mAttachActivity.openActivityForResult(ScanCodeActivity.class,AppEvent.REQUEST_CODE_SCAN_CODE, bundle);

                            }else {
                                EvToastUtil.showLong(mAttachActivity,"请打开摄像头权限");

                            }

                        }
                    });


        }

        else if (action.equalsIgnoreCase("renew")){
            // Fetches fresh user data with the current token and uid, stores the new token and
            // user, and saves them locally. The current store is then re-pointed to the fresh
            // Store with the same sec_id, compared ignoring case, so later reads see updated store
            // fields. If no store matches, the old object stays current.
            String accessToken = AppShareDataManager.getInstance().mAccessToken;
            String uid = AppShareDataManager.getInstance().mCurrentUser.getUid() + "";
            LoginBusiness.updateUserInfo(mAttachActivity, accessToken, uid, new EvHttpResponseListener() {
                @Override
                public void onSuccessful(Object data) {
                    LoginResponse succResponse = (LoginResponse) data;
                    Log.i(TAG, "更新用户信息成功 uid:" + succResponse.getUser().getUid());
                    AppShareDataManager.getInstance().mAccessToken = succResponse.getAccess_token();
                    AppShareDataManager.getInstance().mCurrentUser = succResponse.getUser();
                    LoginBusiness.saveUserInfoToLocal();
                    Store oldStore = AppShareDataManager.getInstance().mCurrentStore;
                    List<Store> stores = AppShareDataManager.getInstance().mCurrentUser.getStores();
                    for (Store s : stores){
                        if (s.getSec_id().equalsIgnoreCase(oldStore.getSec_id())){
                            AppShareDataManager.getInstance().mCurrentStore = s;
                            break;
                        }
                    }
                }

                @Override
                public void onFailure(String errMsg, int code) {
                    EvLog.e(TAG, "获取用户信息失败:" + errMsg);
                }

                @Override
                public void onCompleted() {

                }
            });

        } else if (action.equalsIgnoreCase("play_vibrate")) {
            // Vibrates for 300 ms, which needs the VIBRATE permission in the manifest. No reply is
            // sent.
            Vibrator vibrator = (Vibrator) mAttachActivity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(300);
        } else if (action.equalsIgnoreCase("notify_setting")){

            Map resultMap = new HashMap();
            resultMap.put("code", "0");
            resultMap.put("msg", "请求成功");
            // data is 1 when the app's notifications are enabled in system settings and 0
            // otherwise.
            boolean isOpen = NotificationManagerCompat.from(mAttachActivity.getApplication()).areNotificationsEnabled();
            resultMap.put("data", isOpen ? 1 : 0);
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
            }

        } else if (action.equalsIgnoreCase("export_file")) {
            // "url" is either an http(s) address or base64 file content. The file name comes from
            // "name", or else from the text after the last "/" of url. For example, a url ending
            // in "files/report.xlsx" gives "report.xlsx", while one ending in "/" leaves the name
            // null and replies -1.
            Map paramDic = (Map) request.get("data");
            if( paramDic != null){
                String url = (String)paramDic.get("url");
                String fileName = null;
                if (paramDic.get("name") != null){
                    fileName = (String) paramDic.get("name");
                }
                else if (url != null){
                    int start = url.lastIndexOf("/") + 1;
                    if( start < url.length()){
                        fileName = url.substring(start);
                    }
                }
                // Removes any directory part so the file is written under the export directory by
                // its bare name. For example, "../../a.pdf" becomes "a.pdf".
                fileName = lastNameSegment(fileName);

                if(url == null || fileName == null || url.isEmpty() || fileName.isEmpty()){
                    Map returnDic = new HashMap();
                    returnDic.put("code", "-1");
                    returnDic.put("msg", "无效的参数");
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(returnDic));
                    }
                    return;
                }

                // Any url starting with "http" covers both http and https and is downloaded to a
                // file. The reply "ok" is sent once the export dialog is shown, before the user
                // picks a target.
                if(url.startsWith("http")){
                    String finalFileName = fileName;
                    EvHttpMamager.getInstance().sendAsyncGetFileRequest(url, fileName, new EvHttpResponseListener<String>() {
                        @Override
                        public void onSuccessful(final String filePath) {

                            EvLog.d("onSuccessful",filePath + finalFileName);
                            EvTbsWebFragment.this.exportFile(filePath, finalFileName);
                            Map returnDic = new HashMap();
                            returnDic.put("code", "0");
                            returnDic.put("msg", "ok");
                            if (callBackFunction != null) {
                                callBackFunction.onCallBack(EvGsonUtil.toJson(returnDic));
                            }
                        }

                        @Override
                        public void onFailure(String errMsg, int code) {

                            Map returnDic = new HashMap();
                            returnDic.put("code", "-1");
                            returnDic.put("msg", "下载文件失败");
                            returnDic.put("data", errMsg);
                            if (callBackFunction != null) {
                                callBackFunction.onCallBack(EvGsonUtil.toJson(returnDic));
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }
                    });

                } else{
                    // Anything not starting with "http" is treated as a data URL: the text after
                    // the first comma is decoded as base64. For example, "data:x;base64,QUJD"
                    // decodes "QUJD". With no comma, indexOf gives -1, so the whole string is
                    // decoded. Decode or write errors reply -1 "文件写入失败".
                    File buildFile = EvFileUtil.createFile(EvFileUtil.getSDPath(EvAppContext.getAppContext()), fileName);
                    try{

                        String base64String = url.substring(url.indexOf(",") + 1);

                        byte[] data = Base64.decode(base64String, Base64.DEFAULT);
                        FileOutputStream outputFile = new FileOutputStream(buildFile.getAbsolutePath());
                        outputFile.write(data);
                        outputFile.close();
                        exportFile(buildFile.getAbsolutePath(), fileName);

                        Map returnDic = new HashMap();
                        returnDic.put("code", "0");
                        returnDic.put("msg", "ok");
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(returnDic));
                        }
                    }catch (Exception e){
                        EvLog.d(e.getLocalizedMessage());
                        Map returnDic = new HashMap();
                        returnDic.put("code", "-1");
                        returnDic.put("msg", "文件写入失败");
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(returnDic));
                        }
                    }

                }

            } else {
                Map returnDic = new HashMap();
                returnDic.put("code", "-1");
                returnDic.put("msg", "无效的参数");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(returnDic));
                }
            }
        }

        else {
            Map returnDic = new HashMap();
            returnDic.put("code", "-1");
            returnDic.put("msg", "暂不支持此功能");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(returnDic));
            }
        }

    }

    /**
     * Keeps only the last path part. For example, "dir/sub/a.txt" gives "a.txt". The names "." and
     * ".." become "", which the caller treats as invalid, and null stays null.
     */
    private static String lastNameSegment(String name) {
        if (name == null) {
            return null;
        }
        String segment = new File(name).getName();
        if (segment.equals(".") || segment.equals("..")) {
            return "";
        }
        return segment;
    }

    /**
     * Apps targeting N or later get a content URI from FileProvider with the authority package
     * name plus ".fileprovider", which must match a provider declared in the manifest. Older
     * targets share a plain file URI, since sending file URIs to other apps fails from N onward.
     * The MIME type comes from the file itself.
     */
    private void exportFile(String filePath, String fileName){

        File exportFile = new File(filePath);
        final String exportType = MimeUtils.getMIMEType(exportFile);
        final Uri finalUri;
        if (mAttachActivity.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            finalUri =  FileProvider.getUriForFile(mAttachActivity.getApplicationContext(),
                    mAttachActivity.getApplicationContext().getPackageName() + ".fileprovider",
                    exportFile);
        } else{
            finalUri = Uri.fromFile(exportFile);
        }
        MaterialDialog dialog = new MaterialDialog.Builder(mAttachActivity)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content("导出文件" + fileName )
                .canceledOnTouchOutside(true)
                .positiveText("导出到微信")
                .neutralText("导出到其它应用")
                .negativeText("取消")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        EvLog.d("finalUrl:" + String.valueOf(finalUri));
                        try{
                            // The positive button sends the file to com.tencent.mm through
                            // ACTION_SEND inside a chooser. The grant flags let the receiving app
                            // read the content URI.
                            if(which == DialogAction.POSITIVE){
                                Intent intent = new Intent();
                                intent.setPackage("com.tencent.mm");
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM,finalUri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
                                intent.setType(exportType);
                                mAttachActivity.startActivity(Intent.createChooser(intent, "导出文件"));

                            } else if(which == DialogAction.NEUTRAL){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
                                intent.setDataAndType(finalUri, exportType);
                                // The neutral button opens the file with any viewer for its MIME
                                // type. Checking resolveActivity first turns the no-viewer case
                                // into a toast instead of an ActivityNotFoundException. Other
                                // exceptions are caught and shown as a toast.
                                if(intent.resolveActivity(mAttachActivity.getApplicationContext().getPackageManager()) != null){
                                    mAttachActivity.startActivity(intent);
                                }
                                else {
                                    showToast("暂无可打开该文件的应用");
                                }
                            }

                        }catch (Exception e){
                            EvLog.e(e.getLocalizedMessage());
                            showToast(e.getLocalizedMessage());
                        }


                    }
                }).show();
        LanveRixDarkModeUtil.configMaterialDialog(dialog, mAttachActivity);

    }

    @Override
    public void setListeners() {

    }

    @Override
    public void onEvent(EvEvent event) {

    }


    /**
     * Non-static, so it reads fragment fields such as isEnableProgress, mProgressBar, clipDrawable
     * and mUploadMessage directly.
     */
    public class MyTbsWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if (webFragmentListener != null) {
                webFragmentListener.onWebViewTitleLoaded(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Nothing is drawn unless progress is enabled. At 100 the bar hides; below 100 it is
            // made visible and the level is scaled from 0–100 to ClipDrawable's 0–10000. For
            // example, 45 sets level 4500, filling the left 45 percent of the bar.
            if(isEnableProgress){
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    EvLog.e(TAG, "网页加载进度:" + newProgress);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE){
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    clipDrawable.setLevel(newProgress * 100);
                    mProgressBar.setProgress(newProgress);
                }
            }


            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {

            EvLog.e("!!!!!onShowFileChooser");
            EvLog.i("UPFILE", "file chooser params：" + Arrays.toString(fileChooserParams.getAcceptTypes()));
            EvLog.i("UPFILE", "file chooser params：" + fileChooserParams.getTitle());

            // A request still pending is first answered with null so it is closed. The new
            // callback is then stored until a picker result arrives.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = valueCallback;
            String mimes = Arrays.toString(fileChooserParams.getAcceptTypes());
            if (mimes != null && (mimes.contains("image") || mimes.contains("video"))) {
                choosePicture();
            } else {
                chooseFile();
            }

            // Returning true tells the web view that this app handles the chooser, so
            // mUploadMessage must later receive a value or null.
            return true;

        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            // This form stores a callback typed for a single Uri, while onShowFileChooser stores
            // one for a Uri array. Because the field is a raw ValueCallback, the result code must
            // reply in the shape the stored callback expects.
            mUploadMessage = valueCallback;
            if (acceptType != null && (acceptType.contains("image") || acceptType.contains("video"))) {
                choosePicture();
            } else {
                chooseFile();
            }

        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = valueCallback;
            if (acceptType != null && (acceptType.contains("image") || acceptType.contains("video"))) {
                choosePicture();
            } else {
                chooseFile();
            }
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = valueCallback;
            // With no accept type given, the picture picker is always used.
            choosePicture();
        }

        /**
         * Holds the full-screen view the page asked to show, such as a video, and is non-null only
         * while it is on screen.
         */
        private View mCustomView;
        private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

        /**
         * 全屏播放配置
         */
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {

            super.onShowCustomView(view, customViewCallback);
            // A second full-screen request while one is already shown is refused by telling its
            // callback the view was hidden.
            if (mCustomView != null) {
                customViewCallback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mCustomView.setLayoutParams(params);

            // The view is added to the window's decor view so it covers the whole screen,
            // including the navigation bar, and the web view is hidden behind it.
            FrameLayout mWebContent = (FrameLayout) mAttachActivity.getWindow().getDecorView();
            mWebContent.addView(mCustomView, params);

            mCustomViewCallback = customViewCallback;
            mWebView.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // The web view is shown again even when no custom view was active, so the page is
            // never left hidden.
            mWebView.setVisibility(View.VISIBLE);
            if (mCustomView == null) {
                return;
            }

            mCustomView.setVisibility(View.GONE);
            FrameLayout mWebContent = (FrameLayout) mAttachActivity.getWindow().getDecorView();
            mWebContent.removeView(mCustomView);
            mCustomView = null;
            // The page's callback is told the view is gone only after it has been removed from the
            // decor view.
            mCustomViewCallback.onCustomViewHidden();

            super.onHideCustomView();
        }
    }

    /**
     * Opens any openable file type through ACTION_GET_CONTENT, under REQUEST_CODE_UPLOAD_FILE on
     * the activity. With no activity it only logs, and mUploadMessage stays pending until the next
     * chooser request or onDestroy answers it with null.
     */
    private void chooseFile() {
        Activity act = getActivity();
        if (act == null) {
            EvLog.e(TAG, "activity为null");
            return;
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        act.startActivityForResult(i, AppEvent.REQUEST_CODE_UPLOAD_FILE, new Bundle());
    }

    private void choosePicture() {

        mWebView.capturePicture();
        FragmentActivity act = getActivity();
        if (act == null) {
            EvLog.e(TAG, "activity为null");
            return;
        }

        // Opens the image gallery with a camera tile and a single selection, loading thumbnails
        // through Glide. The pick returns under REQUEST_CODE_PICTURE.
        PictureSelector.create((Context) act)
                .openGallery(SelectMimeType.ofImage())
                .isDisplayCamera(true)
                .setMaxSelectNum(1)
                .setImageEngine(GlideEngine.createGlideEngine())
                .forResult(AppEvent.REQUEST_CODE_PICTURE);

    }

    /**
     * Optional host hook, set through setWebFragmentListener. Every forward in the clients checks
     * it for null, so leaving it unset only drops the notifications.
     */
    private EvWebFragmentListener webFragmentListener;
    public EvWebFragmentListener getWebFragmentListener() {
        return webFragmentListener;
    }

    public void setWebFragmentListener(EvWebFragmentListener webFragmentListener) {
        this.webFragmentListener = webFragmentListener;
    }


    /**
     * Page-lifecycle callbacks for the host: page start and finish and load errors come from the
     * bridge client listener, and the title comes from MyTbsWebChromeClient.
     */
    public  interface EvWebFragmentListener {

        void onPageStarted(WebView webView, String url, Bitmap bitmap);
        void onPageFinished(WebView webView, String url);
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
        void onWebViewTitleLoaded(String title);
    }

    private boolean isWebLoadSuccess = false;

    /* 上传文件的回调 */
    public ValueCallback mUploadMessage;
}
