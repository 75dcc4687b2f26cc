// Stand-in for the okhttputils library (com.zhy.http.okhttp), written for this project.
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/** Logs each request (method, url, headers, text body) and, if asked, the response. */
public class LoggerInterceptor implements Interceptor {
    private static final long MAX_LOGGED_BODY = 64 * 1024;

    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag) {
        this(tag, false);
    }

    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag == null || tag.length() == 0 ? "OkHttpUtils" : tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logRequest(request);
        Response response = chain.proceed(request);
        // okhttputils logs the response's url and code even when showResponse is false. Here
        // nothing about the response is logged then.
        if (showResponse) {
            logResponse(response);
        }
        return response;
    }

    private void logRequest(Request request) {
        try {
            Log.e(tag, "request: " + request.method() + " " + request.url());
            if (request.headers().size() > 0) {
                Log.e(tag, "headers: " + request.headers());
            }
            if (request.body() != null && isText(request.body().contentType())) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                Log.e(tag, "requestBody: " + buffer.readUtf8());
            }
        } catch (IOException e) {
            Log.e(tag, "request log failed: " + e);
        }
    }

    private void logResponse(Response response) {
        try {
            Log.e(tag, "response: " + response.code() + " " + response.message() + " " + response.request().url());
            if (response.body() != null && isText(response.body().contentType())) {
                // Peeks at most 64 KiB and returns the response untouched. okhttputils reads the
                // whole body and rebuilds the response around it.
                Log.e(tag, "responseBody: " + response.peekBody(MAX_LOGGED_BODY).string());
            }
        } catch (IOException e) {
            Log.e(tag, "response log failed: " + e);
        }
    }

    private static boolean isText(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        String subtype = mediaType.subtype();
        return "text".equals(mediaType.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("html") || subtype.contains("x-www-form-urlencoded");
    }
}
