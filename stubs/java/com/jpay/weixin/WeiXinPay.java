// Stand-in for the JPay payment module (com.jpay), written for this project.
// Plain WeChat stand-in: there is no WeChat client to open, so the mini-program and customer
// service launches answer with a failure status.
package com.jpay.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WeiXinPay {
    public static final int STATUS_NOT_INSTALLED = -1;

    public interface JWechatMiniProgramListener {
        void onWechatMiniCallBack(int status, String message, String errMsg);
    }

    public interface JWechatServiceListener {
        void onWechatCallBack(int status, String errMsg);
    }

    private WeiXinPay() {
    }

    public static WeiXinPay getInstance(Context context) {
        return new WeiXinPay();
    }

    /** No WeChat API object exists in this build. */
    public IWXAPI getWXApi() {
        return null;
    }

    public void toWxMiniProgram(WXLaunchMiniProgram.Req req, JWechatMiniProgramListener listener) {
        if (listener != null) {
            listener.onWechatMiniCallBack(STATUS_NOT_INSTALLED, "", "未安装微信或微信版本过低");
        }
    }

    public void toWxService(String url, String corpId, JWechatServiceListener listener) {
        if (listener != null) {
            listener.onWechatCallBack(STATUS_NOT_INSTALLED, "未安装微信或微信版本过低");
        }
    }
}
