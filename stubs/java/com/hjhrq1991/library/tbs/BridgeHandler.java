// Stand-in for the TBS JsBridge library (com.hjhrq1991.library.tbs), written for this project.
package com.hjhrq1991.library.tbs;

/** Native handler for messages the page sends under one handler name. */
public interface BridgeHandler {
    /** data is the page's payload; function sends the answer back to the page's callback. */
    void handler(String data, CallBackFunction function);
}
