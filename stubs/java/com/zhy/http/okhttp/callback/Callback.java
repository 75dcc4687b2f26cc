// Stand-in for the okhttputils library (com.zhy.http.okhttp), written for this project.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of one request. parseNetworkResponse runs on the OkHttp thread for a 2xx response;
 * onResponse (with its result) or onError runs afterwards on the main thread.
 */
public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
