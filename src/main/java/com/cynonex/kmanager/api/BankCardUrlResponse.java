/*
 * Reply of the bank-card page call. getData returns UrlData, whose getUrl is the page address and
 * whose getParameters holds the query values keyed by name.
 */
package com.cynonex.kmanager.api;

import com.lanverix.commonlib.http.EvBaseResponse;

import java.util.Map;

/**
 * The bank-card page: data.url plus the query parameters the page needs.
 */
public class BankCardUrlResponse extends EvBaseResponse {

    private UrlData data;

    public UrlData getData() {
        return data;
    }

    public static class UrlData {

        private String url;
        /**
         * The values are typed Object, so callers have to cast or stringify each value before use.
         */
        private Map<String, Object> parameters;

        public String getUrl() {
            return url;
        }

        public Map<String, Object> getParameters() {
            return parameters;
        }
    }
}
