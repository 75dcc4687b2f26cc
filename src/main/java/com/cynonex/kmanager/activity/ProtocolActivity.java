/*
 * Shows a privacy-policy web page in a WebView inside a navigation screen, choosing between two
 * protocol URLs from EvNetworkConfig by the "witktv" intent flag. findViews configures the WebView
 * and loads the chosen URL under a progress dialog. That dialog is hidden when the page finishes,
 * when an error is received, or after five seconds, whichever comes first.
 */
package com.cynonex.kmanager.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.lanverix.commonlib.base.EvNavgationActivity;

import java.lang.reflect.Method;

/**
 * 展示隐私政策
 */
public class ProtocolActivity extends EvNavgationActivity {

    /**
     * Read from the "witktv" extra in onCreate (and again in onNewIntent); findViews chooses the
     * protocol URL by it.
     */
    private boolean isWitKtv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews runs inside super.onCreate, so the extra is read before it.
        isWitKtv = getIntent().getBooleanExtra("witktv", false);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // A bundle that lacks the "witktv" key resets the flag to false; the flag is only stored
        // here, and the page already loaded is not reloaded.
        isWitKtv = bundle.getBoolean("witktv", false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void findViews() {
        super.findViews();

        setCustomerContentLayout(R.layout.acitivity_protocol);

        final WebView webView = findViewById(R.id.wv_webview);

        WebSettings webSetting = webView.getSettings();

        // JavaScript and DOM storage are on, and secure pages never load plain-http subresources.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setBuiltInZoomControls(false);

        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        try {
            Class<?> clazz = Class.forName("android.webkit.WebView");
            // setWebContentsDebuggingEnabled is static, so it is invoked with a null receiver; any
            // reflection failure is swallowed and leaves the platform default in place.
            Method method = clazz.getMethod("setWebContentsDebuggingEnabled", boolean.class);
            method.setAccessible(true);
            // 仅调试包允许调试WebView
            method.invoke(null, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
        }

        webView.setFocusable(true);
        webView.setDrawingCacheEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                callback.invoke(origin, true, false);

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                hideProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with an http or https scheme are loaded in this same WebView and reported
                // as handled; any other scheme returns false and falls back to the WebView's
                // default handling.
                if (url.startsWith("http://") || url.startsWith("https://")) { //加载的url可以是一个网址,也可以是一个本地的html文件
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时不继续加载
                handler.cancel();
            }
        });

        // Shown before loadUrl; onPageFinished, onReceivedError and the 5000 ms timer below all
        // hide it, so it may be hidden more than once for one load.
        showProgressDialog();
        if(isWitKtv){
            webView.loadUrl(EvNetworkConfig.getServiceProtocolWitKtvUrl());
        }else{
            webView.loadUrl(EvNetworkConfig.getServiceProtocolUrl());
        }

        // Hides the dialog after 5000 ms even if neither WebView callback has fired; Handler()
        // binds to the looper of the calling thread, here the main thread running onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        }, 5000);
    }

    @Override
    public void initData() {
        super.initData();

        setNavgationTitle("K米商户通App隐私政策");
        setDefaultBack();

    }

    @Override
    public void setListeners() {
        super.setListeners();

    }

    @Override
    public void onRetryButtonClick() {
        super.onRetryButtonClick();
    }
}
