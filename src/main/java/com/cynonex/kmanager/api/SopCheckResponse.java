package com.cynonex.kmanager.api;

import com.lanverix.commonlib.http.EvBaseResponse;

/**
 * data.send_num is the number of official-account pushes sent this month.
 */
public class SopCheckResponse extends EvBaseResponse {

    private SendData data;

    public SendData getData() {
        return data;
    }

    public static class SendData {

        private int send_num;

        public int getSend_num() {
            return send_num;
        }
    }
}
