/*
 * Shows the help centre using the parent web activity's behaviour unchanged, and reports the
 * analytics event "event_mine_help" once the parent's onCreate has run; every other override only
 * calls up to the parent.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;

import com.cynonex.kmanager.util.EvAnalysisUtil;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends EvTbsWebActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvAnalysisUtil.event(this,"event_mine_help",null);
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
