/*
 * Subclass of EvTbsWebActivity that logs the event_mine_saima analytics event after the parent's
 * onCreate. All other hooks just call the parent.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;

import com.cynonex.kmanager.util.EvAnalysisUtil;

public class SaimaServiceController extends EvTbsWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EvAnalysisUtil.event(this, "event_mine_saima",null);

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
