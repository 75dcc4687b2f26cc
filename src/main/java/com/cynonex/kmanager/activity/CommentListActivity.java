/*
 * Comment-list screen that reuses EvTbsWebActivity unchanged and, when destroyed, tells other
 * components through EventBus that the user has left it.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;

import com.cynonex.kmanager.base.AppEvent;

import de.greenrobot.event.EventBus;

/**
 * <p>
 * 评论列表
 */
public class CommentListActivity extends EvTbsWebActivity {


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
    }

    @Override
    public void setListeners() {
        super.setListeners();
    }

    @Override
    public void onRetryButtonClick() {
        super.onRetryButtonClick();
    }

    @Override
    public void onDestroy() {
        // Posted before super.onDestroy, on every destroy including those caused by configuration
        // changes, so subscribers hear of it while this activity is still being torn down.
        AppEvent appEvent = new AppEvent();
        appEvent.eventType = AppEvent.EVENT_COMMENT_LIST_BACK;
        EventBus.getDefault().post(appEvent);
        super.onDestroy();
    }
}
