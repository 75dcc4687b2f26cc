// Stand-in for the TBS JsBridge library (com.hjhrq1991.library.tbs), written for this project.
package com.hjhrq1991.library.tbs;

/** Handles page messages that name no registered handler: answers with an empty string. */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
