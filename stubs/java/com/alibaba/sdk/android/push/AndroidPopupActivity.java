// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), written for this project.
// Opened when a notification delivered through a phone vendor's channel is tapped; hands the
// notification (PushIntents.EXTRA_TITLE / EXTRA_SUMMARY / EXTRA_EXT extras) to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            onSysNoticeOpened(intent.getStringExtra(PushIntents.EXTRA_TITLE),
                    intent.getStringExtra(PushIntents.EXTRA_SUMMARY), PushIntents.extraMap(intent));
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
