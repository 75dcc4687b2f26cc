/*
 * Reply whose data field holds a single WangCaiAccountInfo, which getData returns as it stands.
 */
package com.cynonex.kmanager.api;

import com.cynonex.kmanager.bean.WangCaiAccountInfo;
import com.lanverix.commonlib.http.EvBaseResponse;

public class WangcaiAccountInfoResponse extends EvBaseResponse {

    private WangCaiAccountInfo data;

    public WangCaiAccountInfo getData() {
        return data;
    }
}
