/*
 * Reply of the unread-message count call. The count sits one level down in data and is read as
 * getData().getUnread().
 */
package com.cynonex.kmanager.api;

import com.lanverix.commonlib.http.EvBaseResponse;

public class UnReadMessageResponse extends EvBaseResponse {

    private UnreadData data;

    public UnreadData getData() {
        return data;
    }

    public static class UnreadData {

        private int unread;

        public int getUnread() {
            return unread;
        }
    }
}
