// Stand-in for the TBS JsBridge library (com.hjhrq1991.library.tbs), written for this project.
package com.hjhrq1991.library.tbs;

/** Receives the answer to one bridge message. */
public interface CallBackFunction {
    void onCallBack(String data);
}
