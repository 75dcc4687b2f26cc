/*
 * Shows a web page through EvTbsWebActivity and changes only the setup in initData. The back style
 * is turned off, and the page parameters are replaced by the defaults with rightButtonType set to
 * "0". Both are set before super.initData, so the parent's setup runs with them in place. The
 * other overrides only call the parent.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;

import com.lanverix.commonlib.base.EvPageParam;

/**
 * 运营商协议页面
 *
 */
public class OneLoginProtocolActivity extends EvTbsWebActivity {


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
        EvPageParam pageParam = EvPageParam.getDefaultPageParam();
        pageParam.rightButtonType = "0";
        this.pageParam = pageParam;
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
