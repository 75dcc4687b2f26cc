/*
 * Reply whose data field holds a WidgetRoomListData object, which getData returns as it stands.
 */
package com.cynonex.kmanager.api;

import com.cynonex.kmanager.bean.WidgetRoomListData;
import com.lanverix.commonlib.http.EvBaseResponse;

public class WidgetRoomResponse extends EvBaseResponse {

    private WidgetRoomListData data;

    public WidgetRoomListData getData() {
        return data;
    }
}
