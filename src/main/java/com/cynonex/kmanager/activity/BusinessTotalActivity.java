/*
 * Web-content screen that inherits all its behaviour from EvTbsWebActivity and adds one analytics
 * event on each creation; the overridden hooks just call the parent.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;

import com.cynonex.kmanager.util.EvAnalysisUtil;

public class BusinessTotalActivity extends EvTbsWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records "event_home_business_total" with no extra parameters, after super.onCreate has
        // run.
        EvAnalysisUtil.event(this, "event_home_business_total", null);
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
