package com.cynonex.kmanager.api;

import com.lanverix.commonlib.http.EvBaseResponse;

/**
 * status 0 means one-tap login is used, with check_app_id as the one-tap app id.
 */
public class OneLoginStatusResponse extends EvBaseResponse {

    private int status;
    private String check_app_id;

    public int getStatus() {
        return status;
    }

    public String getCheck_app_id() {
        return check_app_id;
    }
}
