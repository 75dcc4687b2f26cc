// Stand-in for the Geetest OneLogin SDK (com.geetest.onelogin), written for this project.
package com.geetest.onelogin.listener;

import org.json.JSONObject;

/** Receives the answer of a token request (see OneLoginHelper.requestToken). */
public abstract class AbstractOneLoginListener {
    public abstract void onResult(JSONObject jsonObject);
}
