/*
 * Reply of the article-detail call, whose data field holds a single Article.
 */
package com.cynonex.kmanager.api;

import com.cynonex.kmanager.bean.Article;
import com.lanverix.commonlib.http.EvBaseResponse;

public class ArticleDetailResponse extends EvBaseResponse {

    private Article data;

    public Article getData() {
        return data;
    }
}
