/*
 * Opens a web page through the EvTbsWebActivity base and adds one step of its own: logging the
 * "event_mine_data" analytics event on create, while each other override just calls the base
 * class.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;

import com.cynonex.kmanager.util.EvAnalysisUtil;

public class DataSettingController extends EvTbsWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvAnalysisUtil.event(this, "event_mine_data", null);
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
