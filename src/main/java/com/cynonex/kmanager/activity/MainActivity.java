/*
 * Runs a demo main screen on top of the navigation-activity base class. initData sets the title
 * and three right-hand toolbar buttons, and onCreate starts a simulated load. loadingData shows a
 * loading prompt, then waits two seconds on a new thread. It then picks content, retry or empty at
 * random. The layout's retry button and the base class's onRetryButtonClick hook both rerun that
 * same load.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppNavigationActivity;
import com.lanverix.commonlib.util.EvDelayedTask;
import com.lanverix.commonlib.util.EvLog;

public class MainActivity extends AppNavigationActivity {
    private final static String TAG = MainActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first simulated load starts only after the base class's onCreate has returned.
        loadingData();
    }

    @Override
    public void findViews() {
        super.findViews();
        setCustomerContentLayout(R.layout.activity_main);
    }

    @Override
    public void initData() {
        super.initData();

        setNavgationTitle(getString(R.string.app_name));

        // The star button's listener is empty, so clicking it does nothing.
        setupRightButton(R.drawable.ic_common_nav_star, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The edit button shows a toast and opens EvTabBarActivity with no extras.
        setupRightButton(R.drawable.ic_common_nav_edit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToast("点击了编辑");
                startActivity(EvTabBarActivity.class, null);
            }
        });

        setupRightButton("新增", -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("点击了新增");
                startActivity(OtherActivity.class, null);
            }
        });

    }

    @Override
    public void setListeners() {
        super.setListeners();
        // Each click starts a fresh loadingData thread. Quick repeated clicks run several threads,
        // and each applies its own random state when it finishes.
        Button btnRetry = getView(R.id.main_btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingData();
            }
        });
    }

    @Override
    public void onRetryButtonClick() {
        loadingData();
    }

    private void testSendSMS() {
    }

    private void testDelayTask() {

        // A delay of 0 shows the progress dialog as soon as the task fires. task2 hides it after
        // 2000 ms, so the dialog stays up for about two seconds.
        EvDelayedTask task1 = new EvDelayedTask(new EvDelayedTask.OnDelayTimeoutListener() {
            @Override
            public void onDelayTimeout(EvDelayedTask task, Object param) {

                EvLog.i(TAG, "延迟0秒执行任务");
                showProgressDialog();
            }
        }, 0);

        task1.start();

        EvDelayedTask task2 = new EvDelayedTask(new EvDelayedTask.OnDelayTimeoutListener() {
            @Override
            public void onDelayTimeout(EvDelayedTask task, Object param) {

                EvLog.i(TAG, "延迟2秒执行任务");
                hideProgressDialog();
            }
        }, 2000);

        task2.start();
    }

    private void loadingData() {
        mEmptyPromptManager.showLoading();
        new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupt is only printed. The code still falls through and picks a
                    // state.
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Math.random returns a value in [0, 1). Above 0.5 shows content (about half of
                // runs), above 0.1 up to 0.5 shows retry (about 40%), and 0.1 or below shows empty
                // (about 10%). For example, 0.3 fails the first test, passes the second, and shows
                // retry.
                double random = Math.random();
                if (random > 0.5) {
                    EvLog.i(TAG, "显示内容");
                    mEmptyPromptManager.showContent();
                } else if (random > 0.1) {
                    EvLog.i(TAG, "显示重新加载");
                    mEmptyPromptManager.showRetry();
                } else {
                    EvLog.i(TAG, "显示空");
                    mEmptyPromptManager.showEmpty();
                }
            }
        }.start();
    }

    private void testLogin() {
    }

}
