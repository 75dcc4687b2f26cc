/*
 * Builds and uploads analytics events. One shared instance keeps a single parameter object, filled
 * once with defaults and a persistent device identifier. Each pushed event overwrites that
 * object's type, time, name and attributes, then sends the whole object as URL-encoded JSON in an
 * asynchronous GET. The identifier is read from the shared-data cache under "snStatistics" and is
 * generated and stored only when that entry is missing or empty.
 */
package com.cynonex.kmanager.util;

import android.content.Context;

import com.cynonex.kmanager.bean.KmiAnalysisParam;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvEncodeUtil;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;

import java.util.Map;

/*
 * 模块名：   KmiAnalysisUtil
 * 概要描述：  统计工具类
 */
public class KmiAnalysisUtil {

    /**
     * Shared by every event; ka_pushEvent changes it in place, so each upload carries the fields
     * set by the latest call.
     */
    private KmiAnalysisParam params;

    private static volatile KmiAnalysisUtil mInstance;

    private KmiAnalysisUtil(Context context) {
        params = KmiAnalysisParam.defaultParam(context);
        params.setUuid(_checkCookie());
    }

    /**
     * Double-checked locking on the volatile field; the context is used only by the call that
     * creates the instance and is ignored on later calls.
     */
    public static KmiAnalysisUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (KmiAnalysisUtil.class) {
                if (mInstance == null) {
                    mInstance = new KmiAnalysisUtil(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 生成唯一标识ID
     *
     * @return
     */
    private String _checkCookie() {
        String evKmi_snStatistics = AppShareDataManager.getInstance().getCacheString("snStatistics");
        if (evKmi_snStatistics != null && !evKmi_snStatistics.isEmpty()) {
            return evKmi_snStatistics;
        }
        String uuid = _generateUUID();
        if (!uuid.isEmpty ()){
            AppShareDataManager.getInstance().cacheString(uuid, "snStatistics");
        }
        return uuid;
    }

    private static String _generateUUID(){
        long date = System.currentTimeMillis();
        String uuid = "";
        String chars = "xxxxxxxx-xxxx-4xxx-yxxx-xxxxxxxxxxxx";
        // Walks the 36-character template: each x or y becomes one hex digit, while the dashes and
        // the fixed 4 are copied, giving 31 generated digits in the 8-4-4-4-12 layout.
        for(int a = 0; a < chars.length();a++){
            String c = chars.substring(a, a+1);
            if ((c.equals("x")) || c.equals("y")) {
                uuid += _generateRandom(c,date);
                // Moving the time down one hex digit per position feeds a different time digit
                // into each slot; once it reaches zero, later digits depend on Math.random alone.
                date /= 16;
            }else {
                uuid += c;
            }
        }
        return uuid;
    }

    private static String _generateRandom(String c,long date){
        // Adds a random value below 16 to the non-negative time and keeps the remainder mod 16, so
        // r is always 0 to 15.
        int r = (int)((long)(date + Math.random()*16) % 16);
        // A y digit is forced into 8 to f: r=5 gives 5&7=5, then 5|8=13, printed as d.
        return Integer.toHexString(c.equals("x") ? r : (r&0x7|0x8));
    }


    private void _urlUpload(Context context,KmiAnalysisParam params){
        try {
            // A null argument falls back to fresh defaults; failures while serialising or encoding
            // reach the catch below and are only logged.
            String p = EvEncodeUtil.encodeURIComponent(EvGsonUtil.toJson(
                    params == null ? KmiAnalysisParam.defaultParam(context) : params));
            final String url = EvNetworkConfig
                    .getBaseKaUrl() + "?p=" + p;
            String tag = "ka_event";
            EvHttpMamager.getInstance().sendAsyncGetFileRequest(url, tag, new EvHttpResponseListener<String>() {
                @Override
                public void onSuccessful(String s) {
                    EvLog.d("ka_urlUpload:" + url);
                }

                @Override
                public void onFailure(String errorMsg, int errorCode) {
                    EvLog.d("ka_urlUpload:" + errorMsg);
                }

                @Override
                public void onCompleted() {
                    EvLog.d("ka_urlUpload:" + url);
                }
            });
        }catch (Exception e){
            EvLog.d("ka_urlUpload:" + e.getLocalizedMessage());
        }
    }


    /**
     *<b>function:</b> 自定义事件上报
     * @param context
     * @param event
     * @param eventAttr
     */
    public void ka_pushEvent(Context context,String event, Map<String, Object> eventAttr) {
        // Type and timestamp are reset on every push, so the timestamp is the push time rather
        // than the send time.
        params.setTp("2");
        params.setTm(System.currentTimeMillis());
        params.setEvent(event);
        params.setEventattr(eventAttr);
        _urlUpload(context,params);
    }

}
