package com.cynonex.kmanager.api;

import com.cynonex.kmanager.bean.ArticleStatus;
import com.lanverix.commonlib.http.EvBaseResponse;

import java.util.List;

/**
 * Articles published in the last few days: {"data": [{"id": "<numeric string>", "publishTime": ...}]}.
 */
public class ArticleStatusListResponse extends EvBaseResponse {

    private List<ArticleStatus> data;

    public List<ArticleStatus> getData() {
        return data;
    }
}
