/*
 * Lazily creates one shared manager whose constructor installs a logging OkHttpClient, with
 * 10-second connect and read timeouts, into OkHttpUtils, so every later request goes through that
 * client. The GET and POST JSON methods add api-version and x-version headers to the caller's map,
 * send the request, and hand the reply to EvInnerHttpCallBack or EvAbnormalHttpCallBack. Those
 * callbacks turn the body into the caller's class with Gson. They then post the outcome through
 * the shared handler, so the listener gets onCompleted followed by onSuccessful or onFailure. File
 * download reports straight to its listener instead, and upload reuses the strict JSON callback.
 */
package com.lanverix.commonlib.http;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanverix.commonlib.EvAppContext;
import com.lanverix.commonlib.constant.EvConfig;
import com.lanverix.commonlib.util.EvCommonUtil;
import com.lanverix.commonlib.util.EvFileUtil;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 网络请求管理类 单例
 */
public class EvHttpMamager {

    /**
     * Set by getInstance and cleared by destory; the next getInstance after destory builds a new
     * manager, which installs a fresh client into OkHttpUtils.
     */
    private static EvHttpMamager instance;
    private static final String TAG = "EvHttpMamager";
    /**
     * Bound to the looper of the thread that first builds the manager; every inner callback posts
     * its listener calls through this one handler.
     */
    private Handler handler = new Handler() {
    };
    /**
     * Used for transport errors and for empty bodies; SERVER_ERROR below is used when a body
     * arrives but does not parse into the expected type.
     */
    private static String NETWORK_ERROR = "您的网络状况不佳，请检查网络连接";
    private static String SERVER_ERROR = "请求失败，请稍后再试";
    /**
     * Sent as the api-version header on each JSON request; because it is public, a new value
     * applies to requests built afterwards.
     */
    public String appVersion = "20";

    /**
     * Double-checked lock: the outer check skips synchronising once the instance exists, and the
     * inner one keeps two threads that both saw null from building two managers.
     */
    public static EvHttpMamager getInstance() {
        if (instance == null) {
            synchronized (EvHttpMamager.class) {
                if (instance == null) {
                    instance = new EvHttpMamager();
                }
            }
        }

        return instance;
    }

    /**
     * Private, so instances come only from getInstance; each construction replaces the client that
     * OkHttpUtils uses for all requests.
     */
    private EvHttpMamager() {

        //添加Loginterceptor
        LoggerInterceptor loggingInterceptor = new LoggerInterceptor("#EvLog",true);

        //创建OkhttpClient实例
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .build();

        //初始化OkHttpUtil
        OkHttpUtils.initClient(okHttpClient);

        //这样之后的操作都是在okHttpClient的基础上进行的
    }

    /**
     * Downloads url into fileName under the app's SD path and reports the file's absolute path
     * through onSuccessful, or "文件下载失败" with code -1 through onFailure. Unlike the JSON calls, it
     * adds no version headers, never calls onCompleted, and calls the listener directly instead of
     * posting through the handler.
     */
    public void sendAsyncGetFileRequest(String url, String fileName, final EvHttpResponseListener<String> responseListener) {
        String path = EvFileUtil.getSDPath(EvAppContext.getAppContext());
        EvLog.d("sendAsyncGetFileRequest",path);
        final File file = EvFileUtil.createFile(path, fileName);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // A null body returns null, and onResponse then passes that null to
                        // onSuccessful as the path. An IOException while copying is thrown on, so
                        // the download ends in onError (the file stream is closed either way).
                        if (response.body() != null) {
                            InputStream is = response.body().byteStream();
                            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {

                                // Copies in chunks of at most 2048 bytes until read returns -1 at
                                // end of stream; a 5000-byte body needs at least three reads, for
                                // example 2048, 2048 and 904.
                                byte[] buf = new byte[2048];
                                int len = 0;
                                while ((len = is.read(buf)) != -1) {
                                    fileOutputStream.write(buf, 0, len);
                                }
                                fileOutputStream.flush();
                                fileOutputStream.close();
                                is.close();

                                return file.getAbsolutePath();
                            } catch (IOException e) {
                                is.close();
                                EvLog.d("IOException",e.getLocalizedMessage());
                                throw e;
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EvLog.e("onError",e.getLocalizedMessage());
                        responseListener.onFailure("文件下载失败", -1);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        String res = (String) response;
                        EvLog.e("onResponse",res);
                        responseListener.onSuccessful(res);
                    }
                });
    }


    /**
     * Passes null headers, so the full overload builds a fresh map.
     */
    public <T> void sendAsyncGetJSONRequest(String url, final EvHttpResponseListener<T> responseListener, final Class<T> clazz, String params) {
        sendAsyncGetJSONRequest(url, responseListener, clazz, params, null);
    }

    /**
     * The caller's header map is changed in place: api-version and x-version are put into it,
     * overwriting any values under those keys. The JSON string travels as a single query parameter
     * named param, not as a body.
     */
    public <T> void sendAsyncGetJSONRequest(String url, final EvHttpResponseListener<T> responseListener, final Class<T> clazz, String params, Map<String, String> header) {
        if (header == null) {
            header = new HashMap<>();
        }
        header.put("api-version", appVersion);
        // Recomputed from the package's version name and code on every request.
        header.put("x-version", getXVersion());
        OkHttpUtils
                .get()
                .addParams("param", params)
                .headers(header)
                .url(url)
                .build()
                .execute(new EvInnerHttpCallBack<>(responseListener, clazz));
    }

    public <T> void sendAsyncPostJSONRequest(String url, final EvHttpResponseListener<T> responseListener, final Class<T> clazz, String param) {
        sendAsyncPostJSONRequest(url, responseListener, clazz, param, null);
    }

    private static String getXVersion() {
        return EvCommonUtil.getAppVersionName(EvAppContext.getAppContext()) + "." + EvCommonUtil.getAppVersionCode(EvAppContext.getAppContext())+"_Android";
    }

    /**
     * Sends param as the raw JSON body with a UTF-8 JSON content type. Headers are handled as in
     * the GET variant, and EvInnerHttpCallBack's ret-code switch judges the reply.
     */
    public <T> void sendAsyncPostJSONRequest(String url, final EvHttpResponseListener<T> responseListener, final Class<T> clazz, String param, Map<String, String> header) {

        if (header == null) {
            header = new HashMap<>();
        }
        header.put("api-version", appVersion);
        header.put("x-version", getXVersion());
        OkHttpUtils.postString().content(param).mediaType(MediaType.parse("application/json; charset=utf-8")).headers(header).url(url).build()
                .execute(new EvInnerHttpCallBack<>(responseListener, clazz));
    }

    /**
     * Sends the same request as sendAsyncPostJSONRequest, but EvAbnormalHttpCallBack only checks
     * that the body parses into a non-null clazz instance, without reading a ret code.
     */
    public <T> void sendAbnormalPostJSONRequest(String url, final EvHttpResponseListener<T> responseListener, final Class<T> clazz, String param, Map<String, String> header) {

        if (header == null) {
            header = new HashMap<>();
        }
        header.put("api-version", appVersion);
        header.put("x-version", getXVersion());
        OkHttpUtils.postString().content(param).mediaType(MediaType.parse("application/json; charset=utf-8")).headers(header).url(url).build()
                .execute(new EvAbnormalHttpCallBack<>(responseListener, clazz));
    }

    /**
     * Posts file as one multipart part named file with the file name image.jpg. Form fields mark a
     * single chunk (chunks 1, chunk 0) and carry a fixed file_type and the file's MD5.
     * requireNonNull makes a null MD5 throw NullPointerException here, before anything is sent.
     * The callback is built in non-file mode, so the reply is judged by its ret code rather than
     * fileid.
     */
    public <T> void uploadFile(String url, File file, final EvHttpResponseListener<T> responseListener, final Class<T> clazz) {
        Map<String, String> params = new HashMap<>();
        params.put("chunks", "1");
        params.put("chunk", "0");
        params.put("file_type", "45");
        params.put("md5value", Objects.requireNonNull(EvFileUtil.getFileMD5(file)));
        OkHttpUtils.post().addFile("file", "image.jpg", file).params(params).url(url)
                .build()
                .execute(new EvInnerHttpCallBack<>(responseListener, clazz));
    }

    /**
     * Hands the tag to OkHttpUtils, which cancels the queued and running calls made with that tag.
     */
    public void cancelRequestWithTag(Object tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    /**
     * Only drops the singleton reference; the client installed by the constructor stays in
     * OkHttpUtils until getInstance builds a new manager.
     */
    public void destory() {
        instance = null;
    }

    /**
     * Lenient callback: success means a non-empty body that Gson turns into a non-null clazz
     * instance, and every failure reaches the listener with code -1.
     */
    class EvAbnormalHttpCallBack<T> extends com.zhy.http.okhttp.callback.Callback {

        private EvHttpResponseListener<T> mResponseListener;
        /**
         * Written just before postErrorMsg and read later inside the posted Runnable, so the
         * listener sees the value held when the Runnable runs.
         */
        private String notifyMsg = "";
        private Class<T> clazz;

        EvAbnormalHttpCallBack(EvHttpResponseListener<T> responseListener, Class<T> clazz) {
            mResponseListener = responseListener;
            this.clazz = clazz;
        }

        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            // A non-2xx status or a missing body becomes null, which onResponse's emptiness check
            // reports as NETWORK_ERROR.
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            } else
                return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.e(TAG, call.toString() + e.toString());
            notifyMsg = NETWORK_ERROR;
            postErrorMsg();
        }

        @Override
        public void onResponse(Object response, int id) {
            String result = (String) response;
            if (EvCommonUtil.isNotNullOrZeroLenght(result)) { // 如果能正常解析,保存返回的对象
                // Any exception from parsing, such as malformed JSON, is caught and reported as
                // SERVER_ERROR instead of escaping the callback.
                try {
                    T t = EvGsonUtil.toType(result, clazz);
                    if (t != null) {
                        postSucessMsg(t);
                    } else {
                        EvBaseResponse baseRes = EvGsonUtil.toType(result, EvBaseResponse.class);
                        notifyMsg = SERVER_ERROR;
                        postErrorMsg();
                    }
                } catch (Exception e) {
                    notifyMsg = SERVER_ERROR;
                    postErrorMsg();
                }
            } else {
                notifyMsg = NETWORK_ERROR;
                postErrorMsg();
            }
        }

        /**
         * onCompleted runs before onFailure, and both run on the handler's thread.
         */
        private void postErrorMsg() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    mResponseListener.onCompleted();
                    mResponseListener.onFailure(notifyMsg, -1);
                }
            });
        }

        private void postSucessMsg(final T t) {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    mResponseListener.onCompleted();
                    mResponseListener.onSuccessful(t);
                }
            });
        }
    }

    /**
     * Strict callback: the body must parse into an EvBaseResponse type, and its ret code decides
     * success. The listener gets the ret value as the failure code, or NET_ERROR_CODE (555) for
     * transport and parse failures.
     */
    class EvInnerHttpCallBack<T> extends com.zhy.http.okhttp.callback.Callback {

        private EvHttpResponseListener<T> mResponseListener;
        private String notifyMsg = "";
        private int notifyCode = EvConfig.NET_ERROR_CODE;
        private Class<T> clazz;

        /**
         * When true, success depends on UploadFileResponse.fileid instead of ret; only the
         * three-argument constructor sets it.
         */
        private boolean isFile;

        EvInnerHttpCallBack(EvHttpResponseListener<T> responseListener, Class<T> clazz) {
            mResponseListener = responseListener;
            this.clazz = clazz;
        }


        public EvInnerHttpCallBack(EvHttpResponseListener<T> responseListener, Class<T> clazz, boolean isFile) {
            mResponseListener = responseListener;
            this.clazz = clazz;
            this.isFile = isFile;
        }

        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            } else
                return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.e(TAG, call.toString() + e.toString());
            notifyMsg = NETWORK_ERROR;
            notifyCode = EvConfig.NET_ERROR_CODE;
            postErrorMsg();
        }

        @Override
        public void onResponse(Object response, int id) {
            String result = (String) response;
            if (EvCommonUtil.isNotNullOrZeroLenght(result)) { // 如果能正常解析,保存返回的对象
                // t is null, or not an EvBaseResponse, when the body does not map onto clazz; both
                // cases fall to the else branch below.
                T t = EvGsonUtil.toType(result, clazz);
                if (t instanceof EvBaseResponse) {
                    if (isFile) {
                        // In file mode clazz must be UploadFileResponse or a subclass, or this
                        // cast throws ClassCastException. An empty fileid fails with whatever
                        // notifyMsg and notifyCode hold, initially "" and 555.
                        UploadFileResponse baseRes = (UploadFileResponse) t;
                        if (baseRes.fileid == null || baseRes.fileid.length() <= 0) {
                            postErrorMsg();
                        } else {
                            postSucessMsg(t);
                        }
                    } else {
                        EvBaseResponse baseRes = (EvBaseResponse) t;
                        int ret = baseRes.getRet();
                        // ret 0 is success; 80004, 90000 and 90002 get fixed messages; any other
                        // value passes the server's msg through with ret as the code, so ret 10001
                        // reports getMsg() with code 10001.
                        switch (ret) {
                            case 0:
                                postSucessMsg(t);
                                break;
                            case 80004:
                                notifyMsg = "服务器繁忙,请稍后再试";
                                notifyCode = ret;
                                postErrorMsg();
                                break;
                            case EvConfig.NET_ERROR_NO_LOGIN:
                                // Before failing, sends the invalid-token action on the app's
                                // local broadcast manager, so receivers registered for it learn
                                // that the login is gone.
                                Intent intent = new Intent();
                                intent.setAction("com.cynonex.kmanager.invalidtoken");
                                LocalBroadcastManager.getInstance(EvAppContext.getAppContext()).sendBroadcast(intent);
                                notifyMsg = "暂未登录";
                                notifyCode = ret;
                                postErrorMsg();
                                break;
                            case EvConfig.NET_ERROR_NO_AUTH:
                                notifyMsg = "暂无权限";
                                notifyCode = ret;
                                postErrorMsg();
                                break;
                            default:
                                notifyMsg = baseRes.getMsg();
                                notifyCode = ret;
                                postErrorMsg();
                                break;
                        }
                    }
                } else {
                    EvBaseResponse baseRes = EvGsonUtil.toType(result, EvBaseResponse.class);
                    notifyMsg = SERVER_ERROR;
                    notifyCode = EvConfig.NET_ERROR_CODE;
                    postErrorMsg();

                }
            } else {
                notifyMsg = NETWORK_ERROR;
                notifyCode = EvConfig.NET_ERROR_CODE;
                postErrorMsg();
            }
        }

        private void postErrorMsg() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    mResponseListener.onCompleted();
                    mResponseListener.onFailure(notifyMsg, notifyCode);
                }
            });
        }

        private void postSucessMsg(final T t) {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    mResponseListener.onCompleted();
                    mResponseListener.onSuccessful(t);
                }
            });
        }

        /**
         * Builds a new object of the prototype's runtime class through its no-argument
         * constructor, and returns null if that fails; this T is the method's own type parameter,
         * separate from the class's.
         */
        private <T> T getInstance(T prototype) {
            T t;

            try {
                t = (T) prototype.getClass().newInstance();
            } catch (Exception e) {
                t = null;
            }

            return t;
        }
    }

}
