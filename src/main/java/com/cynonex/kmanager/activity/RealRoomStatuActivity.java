/*
 * Opens the real-time room-status page in the inherited web screen and records an analytics event
 * when created. It adds two right navigation buttons that act on the page through the web
 * fragment.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;
import android.view.View;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.lanverix.commonlib.util.EvLog;

/**
 * 展示实时房态
 */
public class RealRoomStatuActivity extends EvTbsWebActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EvAnalysisUtil.event(RealRoomStatuActivity.this,
                "event_home_real_roomstatu",null);
    }

    @Override
    public void findViews() {
        super.findViews();

    }

    @Override
    public void initData() {
        super.initData();

        // 点击包厢说明
        setupRightButton(R.mipmap.btn_room_prompt, "房态说明", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvLog.i("点击包厢说明");
                getWebFragment().sendCMDToH5("showRoomPrompt","");

            }
        });
        // 刷新
        setupRightButton(R.mipmap.btn_room_refresh, "刷新", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvLog.i("点击刷新按钮");
                getWebFragment().reloadWebView();
            }
        });
    }

    @Override
    public void setListeners() {
        super.setListeners();

    }

    @Override
    public void onRetryButtonClick() {
        super.onRetryButtonClick();
    }
}
