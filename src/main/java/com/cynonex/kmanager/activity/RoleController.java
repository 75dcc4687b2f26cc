/*
 * Opens the role-management page in the inherited web screen and records the "event_mine_role"
 * analytics event once the base onCreate has run; all other setup is left to EvTbsWebActivity.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;

import com.cynonex.kmanager.util.EvAnalysisUtil;

/**
 * 角色管理
 */
public class RoleController extends EvTbsWebActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EvAnalysisUtil.event(this, "event_mine_role", null);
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
