/*
 * Reply of the message home page, with one MessageHomeData per category holding its unread count
 * and its latest message.
 */
package com.cynonex.kmanager.api;

import com.cynonex.kmanager.bean.MessageHomeData;
import com.lanverix.commonlib.http.EvBaseResponse;

import java.util.List;

public class MessageHomeResponse extends EvBaseResponse {

    private List<MessageHomeData> data;

    public List<MessageHomeData> getData() {
        return data;
    }
}
