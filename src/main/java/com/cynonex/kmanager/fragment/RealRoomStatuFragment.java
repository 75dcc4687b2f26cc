package com.cynonex.kmanager.fragment;

import android.os.Bundle;

import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.base.EvTbsWebFragment;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.lanverix.commonlib.util.EvLog;

import de.greenrobot.event.EventBus;

/**
 * 实时房态 tab: the room-status web page. The "url" and "title" arguments come from
 * EvTabBarActivity, which also refreshes the page (nav refresh button, "refreshRoomStatus" command
 * to H5 when the app returns to the foreground).
 */
public class RealRoomStatuFragment extends EvTbsWebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销事件
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(AppEvent evEvent) {
        // 商家切换后加载该商家的房态页面
        if (evEvent.eventType == AppEvent.EVENT_COMPANY_CHANGED) {
            EvLog.e("接收到商家改变的通知:" + evEvent);
            reloadWebViewUrl(EvNetworkConfig.getRoomTransferUrl());
        }
    }
}
