/*
 * Reply that carries the guide pages as a list of GuideItem in data, each with its position.
 */
package com.cynonex.kmanager.api;

import com.cynonex.kmanager.bean.GuideItem;
import com.lanverix.commonlib.http.EvBaseResponse;

import java.util.List;

public class GuideListResponse extends EvBaseResponse {

    private List<GuideItem> data;

    public List<GuideItem> getData() {
        return data;
    }
}
