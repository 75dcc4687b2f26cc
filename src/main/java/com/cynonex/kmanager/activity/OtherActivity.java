/*
 * Shows the activity_other layout under the navigation bar titled 其它, with the default back action
 * and a right button labelled 确定.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;
import android.view.View;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppNavigationActivity;

public class OtherActivity extends AppNavigationActivity {


    // #region 生命周期管理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViews() {
        super.findViews();
        // The page body comes from this layout, placed in the content area of the parent's
        // navigation frame.
        setCustomerContentLayout(R.layout.activity_other);
    }

    @Override
    public void initData() {
        super.initData();
        setNavgationTitle("其它");
        setDefaultBack();
        // Tapping the button only shows a toast and changes nothing else on the page.
        setupRightButton("确定", -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("点击了确定");
            }
        });
    }

    @Override
    public void setListeners() {
        super.setListeners();
    }

    // #endregion
}
