/*
 * Web page fragment with pull-to-refresh turned on, which reloads its web view whenever the
 * selected company changes.
 */
package com.cynonex.kmanager.fragment;

import android.os.Bundle;

import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.base.EvTbsWebFragment;
import com.cynonex.kmanager.util.SensorManagerHelper;
import com.lanverix.commonlib.util.EvLog;

public class DayOrderFragment extends EvTbsWebFragment {

    private SensorManagerHelper sensorHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();
        // Set after the base initialisation and not before it.
        enablePullToRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Main-thread EventBus handler that reacts only to EVENT_COMPANY_CHANGED; it logs every other
     * event type and does nothing more.
     */
    public void onEventMainThread(AppEvent evEvent) {
        EvLog.e("DayOrderFragment-onEventMainThread:"+evEvent);
        // 商家切换后重新加载页面
        if (evEvent.eventType == AppEvent.EVENT_COMPANY_CHANGED) {
            EvLog.e("接收到商家改变的通知:"+evEvent);
            reloadWebView();
        }
    }

}
