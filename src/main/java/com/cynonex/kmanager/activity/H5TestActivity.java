/*
 * Test screen where a url is typed and opened in EvTbsWebActivity. The input must be non-empty and
 * match Android's Patterns.WEB_URL, otherwise a toast explains the problem and nothing opens.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppNavigationActivity;
import com.lanverix.commonlib.util.EvCommonUtil;
import com.lanverix.commonlib.util.EvToastUtil;

/**
 *   H5界面
 */
public class H5TestActivity extends AppNavigationActivity {


    private EditText edtContent;            //输入框
    private Button btnSubmit;               //提交按钮

    @Override
    public void findViews() {
        super.findViews();

        // The content layout is set after the base views, and the input and button are then looked
        // up in it.
        setCustomerContentLayout(R.layout.activity_h5test);
        this.edtContent = this.getView(R.id.edt_content);
        this.btnSubmit = this.getView(R.id.btn_submit);
    }

    @Override
    public void initData() {
        super.initData();

        setNavgationTitle("测试页面");
        setDefaultBack();
    }

    @Override
    public void setListeners() {
        super.setListeners();

        this.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before validation, so it is closed whichever branch
                // returns.
                hideSoftKeyboard();
                String url = edtContent.getText().toString();
                if(!EvCommonUtil.isNotNullOrZeroLenght(url)) {
                    EvToastUtil.showLong(H5TestActivity.this, "请输入Url地址");
                    return;
                }

                // Patterns.WEB_URL must match the whole text, e.g. "example.com/page" passes and
                // "not a url" is rejected.
                if (!Patterns.WEB_URL.matcher(url).matches()) {
                    EvToastUtil.showLong(H5TestActivity.this, "URL非法，请输入有效的URL链接:" + url);
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                // The url goes in the "url" extra, the key the web activities read.
                startActivity(EvTbsWebActivity.class, bundle);
            }
        });

    }
}
