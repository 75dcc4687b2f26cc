/*
 * Reply of the version call, whose data field holds a single VersionInfo.
 */
package com.cynonex.kmanager.api;

import com.cynonex.kmanager.bean.VersionInfo;
import com.lanverix.commonlib.http.EvBaseResponse;

public class VersionResponse extends EvBaseResponse {

    private VersionInfo data;

    public VersionInfo getData() {
        return data;
    }
}
