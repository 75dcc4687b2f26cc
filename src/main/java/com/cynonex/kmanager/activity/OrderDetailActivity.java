/*
 * Shows a web page through EvTbsWebActivity, turning the back style off before the parent's
 * initData runs; every other override only calls the parent.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;

/**
 * 订单详情页面
 *
 */
public class OrderDetailActivity extends EvTbsWebActivity {


    // #region 生命周期管理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViews() {
        super.findViews();
    }

    @Override
    public void initData() {
        setEnableBackStyle(false);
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

    // #endregion
}
