/*
 * Subclass of EvTbsWebActivity that only restyles the navigation bar. It gives the bar its own
 * background colour and hides the bar's divider.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;

import com.cynonex.kmanager.R;

public class ZhanBaoActivity extends EvTbsWebActivity {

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
		super.initData();

		// Applied after super.initData, so these settings sit on top of whatever the parent
		// configured.
		vNavgationBar.setBackgroundColor(getResources().getColor(R.color.bg_nav_zhanbao));
		setNavgationBarDividerVisiable(false);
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
