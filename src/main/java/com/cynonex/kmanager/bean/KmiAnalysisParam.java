/*
 * Builds one analytics record. defaultParam creates it with the platform, package name, version
 * name, OS release, device model and the current time. The event fields uuid, tp, event and
 * eventattr stay null until their setters are called. The fields have no getters and are only read
 * by whatever serialises the object.
 */
package com.cynonex.kmanager.bean;

import android.content.Context;
import android.os.Build;

import com.lanverix.commonlib.util.EvCommonUtil;

import java.util.Map;

/**
 * Payload of the own analytics upload ("ka"), sent as URL-encoded JSON. defaultParam fills the
 * device and app fields; the setters fill the per-event fields.
 */
public class KmiAnalysisParam {

    /**
     * This is the fixed platformtype value that every record from this app carries.
     */
    public static final String KmiAnalysisToolPlatformType = "android";

    private String uuid;
    private String tp;
    /**
     * This is the event time in milliseconds. defaultParam stamps the creation time, and setTm
     * replaces it when the event happened earlier.
     */
    private long tm;
    private String event;
    /**
     * Holds the free-form attributes of the event, whose values may be of any type.
     */
    private Map<String, Object> eventattr;

    private String platformtype;
    private String appid;
    private String appversion;
    private String osversion;
    private String model;

    public static KmiAnalysisParam defaultParam(Context context) {
        KmiAnalysisParam param = new KmiAnalysisParam();
        param.platformtype = KmiAnalysisToolPlatformType;
        param.appid = context.getPackageName();
        param.appversion = EvCommonUtil.getAppVersionName(context);
        param.osversion = Build.VERSION.RELEASE;
        param.model = Build.MODEL;
        param.tm = System.currentTimeMillis();
        return param;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setEventattr(Map<String, Object> eventattr) {
        this.eventattr = eventattr;
    }
}
