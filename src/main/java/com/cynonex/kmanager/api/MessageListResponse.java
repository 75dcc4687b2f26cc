/*
 * Reply that carries a page of push messages as MessageItem objects, the same type the local cache
 * stores.
 */
package com.cynonex.kmanager.api;

import com.cynonex.kmanager.bean.MessageItem;
import com.lanverix.commonlib.http.EvBaseResponse;

import java.util.List;

public class MessageListResponse extends EvBaseResponse {

    private List<MessageItem> data;

    public List<MessageItem> getData() {
        return data;
    }
}
