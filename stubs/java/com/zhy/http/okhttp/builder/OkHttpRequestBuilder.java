// Stand-in for the okhttputils library (com.zhy.http.okhttp), written for this project.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/** Common parts of every request builder: url, tag, headers and id. */
@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<B extends OkHttpRequestBuilder<B>> {
    protected String url;
    protected Object tag;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected int id;

    public B url(String url) {
        this.url = url;
        return (B) this;
    }

    public B tag(Object tag) {
        this.tag = tag;
        return (B) this;
    }

    public B id(int id) {
        this.id = id;
        return (B) this;
    }

    /**
     * Copies the entries, as params does in GetBuilder, whereas okhttputils keeps the caller's map
     * itself.
     */
    public B headers(Map<String, String> headers) {
        this.headers.clear();
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return (B) this;
    }

    protected Request.Builder requestBuilder() {
        Request.Builder builder = new Request.Builder().tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    public abstract RequestCall build();
}
