/*
 * Hosts a web page for picking a date and time, and supplies a native confirm button in the
 * navigation bar. Tapping it asks the page for the selection through the "jsHandler" bridge
 * handler. Depending on the reply, it either shows the page's message or ends the activity with
 * the chosen value as its result.
 */
package com.cynonex.kmanager.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.cynonex.kmanager.R;
import com.hjhrq1991.library.tbs.CallBackFunction;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvToastUtil;

import java.util.HashMap;
import java.util.Map;

public class DateTimeSelectActivity extends EvTbsWebActivity {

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

        setNavgationBarDividerVisiable(false);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvLog.e(TAG, "用户确定选择日期");
                Map<String, Object> jsonMap = new HashMap<>();
                jsonMap.put("action", "selectDateTime");
                jsonMap.put("data", "");

                // The request sent is the JSON {"action":"selectDateTime","data":""}; the reply
                // arrives later in onCallBack as a JSON string.
                getWebFragment().getmWebView().callHandler("jsHandler", EvGsonUtil.toJson(jsonMap), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        HashMap<String, Object> jsonResult = EvGsonUtil.toType(data, HashMap.class);
                        EvLog.e(TAG, "selectDateTime响应结果为:" + jsonResult.toString());
                        // ret must be a string holding an integer, such as "0"; a missing key or a
                        // non-string value makes the cast or parseInt throw. A ret of 0 keeps the
                        // screen open and only toasts a non-empty msg. Any other ret returns data
                        // under the "result" key through setResultOk.
                        if (Integer.parseInt((String) jsonResult.get("ret")) == 0) {
                            String msg = (String) jsonResult.get("msg");
                            if (msg != null && msg.length() > 0) {
                                EvToastUtil.showLong(DateTimeSelectActivity.this, msg);
                            }
                        } else {
                            Bundle result = new Bundle();
                            result.putString("result", (String) jsonResult.get("data"));
                            setResultOk(result, true);
                        }
                    }
                });
            }
        };
        setupRightButton(getString(R.string.sure), Color.WHITE, true, onClickListener);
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
