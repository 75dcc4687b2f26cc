/*
 * Web page activity that adds only an analytics event, "event_mine_gameopen", sent with no
 * properties. It is recorded after super.onCreate, once for each creation of the activity.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;

import com.cynonex.kmanager.util.EvAnalysisUtil;

/**
 * 开通服务
 */
public class GameOpenServiceActivity extends EvTbsWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvAnalysisUtil.event(GameOpenServiceActivity.this, "event_mine_gameopen", null);
    }

    @Override
    public void findViews() {
        super.findViews();
    }

    @Override
    public void initData() {
        super.initData();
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
