// Stand-in for the TBS JsBridge library (com.hjhrq1991.library.tbs), written for this project.
// A TBS WebView with a message bridge to the page. When a page has loaded, a small script
// (written here) gives it window.WebViewJavascriptBridge with registerHandler / callHandler;
// page messages reach native code through a JavaScript interface and native messages reach the
// page through evaluateJavascript. Messages are JSON objects:
//   {handlerName, data, callbackId}   a call; the answer comes back as {responseId, responseData}.
package com.hjhrq1991.library.tbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TbsBridgeWebView extends WebView {
    private static final String NATIVE_NAME = "TbsBridgeNative";

    private static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0;"
            + "function post(m){window." + NATIVE_NAME + ".send(JSON.stringify(m));}"
            + "var bridge={"
            + "init:function(h){handlers['']=h;},"
            + "registerHandler:function(name,h){handlers[name]=h;},"
            + "callHandler:function(name,data,cb){var m={handlerName:name,data:data};"
            + "if(cb){var id='cb_'+(++seq)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}post(m);},"
            + "send:function(data,cb){bridge.callHandler('',data,cb);},"
            + "_handleMessageFromNative:function(json){var m=JSON.parse(json);"
            + "if(m.responseId){var c=callbacks[m.responseId];if(c){delete callbacks[m.responseId];c(m.responseData);}return;}"
            + "var reply=function(){};"
            + "if(m.callbackId){var rid=m.callbackId;reply=function(d){post({responseId:rid,responseData:d});};}"
            + "var h=handlers[m.handlerName]||handlers[''];if(h){h(m.data,reply);}}"
            + "};"
            + "window.WebViewJavascriptBridge=bridge;"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');e.bridge=bridge;"
            + "document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private BridgeWebViewClientListener clientListener;
    /** Messages for the page held back until its bridge script is in place. */
    private List<String> startupMessages = new ArrayList<>();
    private long uniqueId;

    public TbsBridgeWebView(Context context) {
        super(context);
        init();
    }

    public TbsBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TbsBridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Page messages arrive through this JavaScript interface. The JsBridge library instead has
        // the page load a url with its own scheme, which its WebViewClient catches in
        // shouldOverrideUrlLoading before fetching the page's queued messages.
        addJavascriptInterface(new NativeEndpoint(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient());
    }

    public void setBridgeWebViewClientListener(BridgeWebViewClientListener listener) {
        clientListener = listener;
    }

    /** Handles page messages whose handler name is not registered. */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /** Sends data to the page's handler of that name; callback (may be null) gets its answer. */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callback != null) {
                String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            return;
        }
        queueMessage(message.toString());
    }

    /**
     * Hands one page message to the handler registered under handlerName (the default handler if
     * there is none), as a page call would; responseCallback gets the handler's answer.
     */
    public void dispatchPageMessage(String handlerName, String data, CallBackFunction responseCallback) {
        BridgeHandler handler = handlerName != null ? messageHandlers.get(handlerName) : null;
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        handler.handler(data, responseCallback != null ? responseCallback : new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    private void queueMessage(String messageJson) {
        if (startupMessages != null) {
            startupMessages.add(messageJson);
        } else {
            dispatchToPage(messageJson);
        }
    }

    private void dispatchToPage(String messageJson) {
        String literal = JSONObject.quote(messageJson).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + literal + ");", null);
    }

    /** A message from the page, on the main thread. */
    private void handlePageMessage(String messageJson) {
        JSONObject message;
        try {
            message = new JSONObject(messageJson);
        } catch (JSONException e) {
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(asString(message.opt("responseData")));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        CallBackFunction reply = null;
        if (callbackId != null) {
            reply = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                    } catch (JSONException e) {
                        return;
                    }
                    queueMessage(response.toString());
                }
            };
        }
        String handlerName = message.optString("handlerName", null);
        dispatchPageMessage(handlerName != null && handlerName.length() > 0 ? handlerName : null,
                asString(message.opt("data")), reply);
    }

    private static String asString(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value.toString();
    }

    private class NativeEndpoint {
        @JavascriptInterface
        public void send(final String messageJson) {
            post(new Runnable() {
                @Override
                public void run() {
                    handlePageMessage(messageJson);
                }
            });
        }
    }

    private class BridgeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every url goes to the listener, since no bridge url has to be caught here as it is
            // in the library.
            return clientListener != null && clientListener.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new document has no bridge script yet; hold messages until it has.
            if (startupMessages == null) {
                startupMessages = new ArrayList<>();
            }
            if (clientListener != null) {
                clientListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The bridge script is a string in this class, while the library loads its script file
            // from its assets.
            evaluateJavascript(BRIDGE_SCRIPT, null);
            List<String> pending = startupMessages;
            startupMessages = null;
            if (pending != null) {
                for (String message : pending) {
                    dispatchToPage(message);
                }
            }
            if (clientListener != null) {
                clientListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (clientListener != null) {
                clientListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (clientListener == null || !clientListener.onReceivedSslError(view, handler, error)) {
                super.onReceivedSslError(view, handler, error);
            }
        }
    }
}
