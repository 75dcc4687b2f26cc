/*
 * Reply that returns a single page address, nested as data.url and read through
 * getData().getUrl().
 */
package com.cynonex.kmanager.api;

import com.lanverix.commonlib.http.EvBaseResponse;

public class UrlResponse extends EvBaseResponse {

    private UrlData data;

    public UrlData getData() {
        return data;
    }

    public static class UrlData {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
