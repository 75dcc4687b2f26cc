/*
 * Reply of the server-time call. The value is read as getData().getTimestamp().
 */
package com.cynonex.kmanager.api;

import com.lanverix.commonlib.http.EvBaseResponse;

/**
 * data.timestamp is the server time in milliseconds.
 */
public class TimestampResponse extends EvBaseResponse {

    private TimeData data;

    public TimeData getData() {
        return data;
    }

    public static class TimeData {

        /**
         * Millisecond epoch values are beyond the int range, so this field is a long.
         */
        private long timestamp;

        public long getTimestamp() {
            return timestamp;
        }
    }
}
