/*
 * Reply that carries the dynamic menu entries as a list of ExternLinkItem in its data field.
 */
package com.cynonex.kmanager.api;

import com.cynonex.kmanager.bean.ExternLinkItem;
import com.lanverix.commonlib.http.EvBaseResponse;

import java.util.List;

public class ExternLinkListResponse extends EvBaseResponse {

    private List<ExternLinkItem> data;

    public List<ExternLinkItem> getData() {
        return data;
    }
}
