/*
 * Reply whose data field holds a WidgetRealTimeData object, which getData returns unchanged.
 */
package com.cynonex.kmanager.api;

import com.cynonex.kmanager.bean.WidgetRealTimeData;
import com.lanverix.commonlib.http.EvBaseResponse;

public class WidgetRealTimeResponse extends EvBaseResponse {

    private WidgetRealTimeData data;

    public WidgetRealTimeData getData() {
        return data;
    }
}
