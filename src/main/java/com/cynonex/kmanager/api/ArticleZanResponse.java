package com.cynonex.kmanager.api;

import com.lanverix.commonlib.http.EvBaseResponse;

/**
 * data is "-1" when the article was not liked, "-2" when it was already liked, and absent when the
 * like state flipped.
 */
public class ArticleZanResponse extends EvBaseResponse {

    private String data;

    public String getData() {
        return data;
    }
}
