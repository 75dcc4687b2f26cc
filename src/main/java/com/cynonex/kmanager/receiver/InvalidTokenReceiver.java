package com.cynonex.kmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanverix.commonlib.util.EvLog;

/**
 * Receives the local broadcast "com.cynonex.kmanager.invalidtoken" (sent when the server answers
 * ret 90000) and tells the listener with what = 0.
 */
public class InvalidTokenReceiver extends BroadcastReceiver {

    private BroadcastReveiveUpdateUIListener mListener;

    public void setmListener(BroadcastReveiveUpdateUIListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EvLog.w("InvalidTokenReceiver", "用户token失效:" + intent.getAction());
        if (mListener != null) {
            mListener.UpdateUI(0, intent);
        }
    }
}
