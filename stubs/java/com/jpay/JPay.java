// Stand-in for the JPay payment module (com.jpay), written for this project.
// A plain payment stand-in: no payment app is reachable, so every payment answers unpaid
// (onPayError) and nothing is charged.
package com.jpay;

import android.app.Activity;

public class JPay {
    public static final int PAY_ERROR_NOT_AVAILABLE = -1;

    public enum PayMode {
        WXPAY, ALIPAY
    }

    public interface JPayListener {
        void onPaySuccess();

        void onPayError(int error_code, String message);

        void onPayCancel();

        void onUUPay(String dataOrg, String sign, String mode);
    }

    private JPay() {
    }

    public static JPay getIntance(Activity context) {
        return new JPay();
    }

    public void toWxPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp,
                        String sign, JPayListener listener) {
        if (listener != null) {
            listener.onPayError(PAY_ERROR_NOT_AVAILABLE, "未安装微信或微信版本过低");
        }
    }

    public void toPay(PayMode payMode, String payParameters, JPayListener listener) {
        if (listener == null) {
            return;
        }
        if (payParameters == null || payParameters.length() == 0) {
            listener.onPayError(PAY_ERROR_NOT_AVAILABLE, "参数异常");
            return;
        }
        listener.onPayError(PAY_ERROR_NOT_AVAILABLE, payMode == PayMode.ALIPAY ? "支付宝支付不可用" : "未安装微信或微信版本过低");
    }
}
