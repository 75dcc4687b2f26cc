// Stand-in for the TBS JsBridge library (com.hjhrq1991.library.tbs), written for this project.
package com.hjhrq1991.library.tbs;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;

/** Page events of a TbsBridgeWebView (its WebViewClient is kept by the bridge). */
public interface BridgeWebViewClientListener {
    /** True when the url was handled and must not be loaded. */
    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    /** True when the error was handled; otherwise the WebView's default handling runs. */
    boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
