/*
 * Logs a user in with a phone number and an SMS verification code. findViews binds the layout's
 * widgets, configSkinStyles applies skin colours to them and builds the tappable agreement
 * sentence, and setListeners wires the inputs and buttons. Sending a code first asks the server
 * for a timestamp and falls back to the device clock; requestForSms then locks the phone field and
 * starts the button countdown, and the countdown's stop listener unlocks both. Logging in also
 * needs the agreement box ticked and a cached "protocol_auth" flag, which only the privacy
 * dialog's agree button sets. An accepted login replaces this screen with the tab screen.
 */
package com.cynonex.kmanager.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.R;
import com.cynonex.kmanager.api.LoginResponse;
import com.cynonex.kmanager.api.SendSMSResponse;
import com.cynonex.kmanager.api.TimestampResponse;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.cynonex.kmanager.util.LanveRixLoginUtil;
import com.cynonex.kmanager.view.CountDownTimerButton;
import com.lanverix.commonlib.base.EvNavgationActivity;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.DimenUtil;
import com.lanverix.commonlib.util.EvCommonUtil;
import com.lanverix.commonlib.util.EvKeyboardUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvToastUtil;

import skin.support.content.res.SkinCompatResources;

/**
 * 登陆界面
 */

public class LoginActivity extends EvNavgationActivity {

    /**
     * The text watchers enable this only while the phone field has at least 11 characters and the
     * code field at least 6; the click handler still rechecks the format and the length.
     */
    private Button btnLogin;
    /**
     * Countdown button that requests the SMS code: requestForSms starts its timer on a successful
     * send, and the stop listener makes it clickable again with a retry label.
     */
    private CountDownTimerButton btnSendPhoneCode;
    private EditText edtPhone;
    private EditText edtCode;


    /** 背景相关 **/
    View vBgOut;
    /**
     * These background views and field icons are touched only in configSkinStyles, where they take
     * their skin colours and images.
     */
    View vBgAll;
    ImageView ivPhone;
    ImageView ivCode;

    /** 勾选框 **/
    LinearLayout llCheckWrapper;
    /**
     * The two images act as one checkbox: each click handler hides the tapped image, shows the
     * other one and sets checkProtocol to match.
     */
    ImageView vCheckNo;
    ImageView vCheckYes;
    TextView tvDesc;
    TextView tvProtocol;
    TextView tvProtocolWit;

    /**
     * Whether the agreement box is ticked; it starts false, so login is refused until the user
     * taps the box.
     */
    private boolean checkProtocol = false;
    /**
     * Copy of the cached "protocol_auth" flag. It is reread from the cache on every login tap, so
     * the cache, not this field, decides whether the dialog appears.
     */
    private boolean protocolAuth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void findViews() {
        super.findViews();
        setCustomerContentLayout(R.layout.activity_login);

        vBgOut = getView(R.id.bg_out);
        vBgAll = getView(R.id.bg_all);
        ivPhone = getView(R.id.ic_phone);
        ivCode = getView(R.id.ic_password);

        /** 协议勾选框 **/
        llCheckWrapper = getView(R.id.check_wrapper);
        vCheckNo = getView(R.id.check_normal_mode);
        vCheckYes = getView(R.id.check_check_mode);
        tvDesc = getView(R.id.check_desc);

        edtPhone = getView(R.id.login_edt_phone);
        edtCode = getView(R.id.login_edt_code);
        btnSendPhoneCode = getView(R.id.login_btn_phonecode);
        btnSendPhoneCode.setText(getString(R.string.send_phone_code));
        btnLogin = getView(R.id.login_btn_login);

        tvProtocol = getView(R.id.user_protocol);
        tvProtocolWit = getView(R.id.user_protocol_wit);
    }

    @Override
    public void initData() {
        super.initData();
        setNavgationTitle("登录");
    }

    @Override
    public void configSkinStyles() {
        super.configSkinStyles();
        // The navigation bar is null-checked here, while the other views are used as findViews
        // bound them.
        if(vNavgationBar!=null){
            vNavgationBar.setBackgroundColor(SkinCompatResources.getColor(this,R.color.dm_blue_black));
        }

        vBgOut.setBackgroundColor(SkinCompatResources.getColor(this,R.color.dm_bg_base_white));
        vBgAll.setBackgroundColor(SkinCompatResources.getColor(this,R.color.dm_bg_base_white));

        btnSendPhoneCode.setBackgroundColor(SkinCompatResources.getColor(this,R.color.dm_bg_base_white));
        btnSendPhoneCode.setTextColor(SkinCompatResources.getColorStateList(this,R.drawable.login_btn_vertifycode_text));
        btnLogin.setBackground(SkinCompatResources.getDrawable(this,R.drawable.login_btn_login_new));
        btnLogin.setTextColor(SkinCompatResources.getColor(this,R.color.dm_txt_btn));

        ivPhone.setImageDrawable(SkinCompatResources.getDrawable(this,R.mipmap.login_ic_phone_new));
        ivCode.setImageDrawable(SkinCompatResources.getDrawable(this,R.mipmap.login_ic_code_new));

        vCheckNo.setImageDrawable(SkinCompatResources.getDrawable(this,R.drawable.ic_checkbox_nor));
        vCheckYes.setImageDrawable(SkinCompatResources.getDrawable(this,R.drawable.ic_checkbox_hl));

        tvProtocol.setTextColor(SkinCompatResources.getColor(this,R.color.dm_bg_blue_gold));
        tvProtocolWit.setTextColor(SkinCompatResources.getColor(this,R.color.dm_bg_blue_gold));

        /** 底部背景色设置 **/
        Log.e("NavigationBarHeight",""+ DimenUtil.getNavigationBarHeightIfRoom(this));
        // The system navigation bar is recoloured only when it takes screen space: the night
        // second background in dark mode, transparent otherwise.
        if(DimenUtil.getNavigationBarHeightIfRoom(this)>0){
            boolean isNight = DarkModeSettingActivity.isCurrentDarkMode();
            int bottomLayoutBgColor = ContextCompat.getColor(LoginActivity.this,isNight?R.color.dm_bg_second_night: R.color.transparent);
            getWindow().setNavigationBarColor(bottomLayoutBgColor);
        }


        /** 协议文字显示 **/
        SpannableString desc = new SpannableString("我已阅读并同意《K米商户通App隐私政策》 与 《K米商户通商户服务协议》，并授权K米商户通使用该账号信息"+ "（如昵称、头像）进行统一管理");

        // Offsets are searched in the sentence without its bracketed suffix; both titles lie
        // before that suffix, so the offsets also hold in the full text. The prefix 我已阅读并同意 is 7
        // characters and the first title 14, so star = 7 and end = 21.
        int star = "我已阅读并同意《K米商户通App隐私政策》 与 《K米商户通商户服务协议》，并授权K米商户通使用该账号信息".indexOf("《K米商户通App隐私政策》");
        int end = star+"《K米商户通App隐私政策》".length();
        // The link colour is read from the dark-mode setting when this method runs, and both title
        // ranges use it.
        int color = Color.parseColor(DarkModeSettingActivity.isCurrentDarkMode()?"#FFD491":"#2e83f4");
        // Click target for the first title; after the superclass applies the default link style,
        // underlining is switched off again.
        ClickableSpan protocolClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                goProtocol(false);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        desc.setSpan(protocolClickSpan,star,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A second span over the same range only paints the mode-dependent colour, again without
        // an underline.
        desc.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, star, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second title starts after the first one (which ends at 21) plus the 3 characters " 与
        // ", so star2 = 24 and end2 = 24 + 13 = 37.
        int star2 = "我已阅读并同意《K米商户通App隐私政策》 与 《K米商户通商户服务协议》，并授权K米商户通使用该账号信息".indexOf("《K米商户通商户服务协议》");
        int end2 = star2+"《K米商户通商户服务协议》".length();
        // Styled like the first link, but opens the witKtv page through goProtocol(true).
        ClickableSpan protocolClickSpanWit = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                goProtocol(true);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        desc.setSpan(protocolClickSpanWit,star2,end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        desc.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, star2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvDesc.setText(desc);
        // LinkMovementMethod is what lets the TextView pass taps on to the ClickableSpans.
        tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setListeners() {
        // Runs when the countdown ends: it undoes the lock that requestForSms put on the phone
        // field and re-enables the button under a retry label.
        btnSendPhoneCode.setStopListener(new CountDownTimerButton.OnStopListener() {
            @Override
            public void onStop(CountDownTimerButton view) {
                btnSendPhoneCode.setText("重新获取");
                btnSendPhoneCode.setEnabled(true);
                edtPhone.setEnabled(true);
            }
        });

        edtPhone.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
                //判断手机格式是否正确
                if(temp.toString().length() >= 11){
                    btnSendPhoneCode.setEnabled(true);
                } else {
                    btnSendPhoneCode.setEnabled(false);
                }
                // Login needs both fields long enough. The code watcher below applies the same
                // rule, so whichever field changed last sets the button state.
                if((temp.toString().length() >= 11) && (edtCode.getText().toString().length() >= 6)){
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                editStart = edtPhone.getSelectionStart();
                editEnd = edtPhone.getSelectionEnd();
            }
        });

        edtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() >= 6 && (edtPhone.getText().toString().length() >= 11)){
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSendPhoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvKeyboardUtil.hideInputMethod(LoginActivity.this);

                // The phone text is used untrimmed here, whereas the login handler trims it before
                // checking.
                final String phone = edtPhone.getText().toString();

                //判断手机格式是否正确
                if(!EvCommonUtil.isTel(phone)){
                    EvToastUtil.showLong(LoginActivity.this,"请输入正确的手机号码");
                    return;
                }

                // Fallback timestamp in whole seconds from the device clock, used only if the
                // server request fails; for example 1234567 ms becomes "1234".
                final String timeStamp = (int) (System.currentTimeMillis()/1000)+"";
                LoginBusiness.getTimeStamp(new EvHttpResponseListener<TimestampResponse>() {
                    @Override
                    public void onSuccessful(TimestampResponse result) {
                        // The server value is also divided by 1000 and truncated, so both paths
                        // give requestForSms seconds.
                        String timeStamp = (int) (result.getData().getTimestamp()/1000.0) + "";
                        requestForSms(phone,timeStamp);
                    }

                    @Override
                    public void onFailure(String errInfo, int errCode) {
                        EvLog.d(TAG,"onFailure"+errInfo);
                        // A failed timestamp fetch does not stop the send; the code is still
                        // requested with the local time.
                        requestForSms(phone,timeStamp);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });


            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvKeyboardUtil.hideInputMethod(LoginActivity.this);

                // The checks run in a fixed order: phone format, code of at least 6 characters,
                // ticked agreement, then the stored authorization. The first failure returns
                // before any network call.
                final String phone = edtPhone.getText().toString().trim();
                if(!EvCommonUtil.isTel(phone)){
                    EvToastUtil.showLong(LoginActivity.this,"请输入正确的手机号码");
                    return;
                }

                final String validCode = edtCode.getText().toString().trim();
                if(validCode.length() < 6){
                    EvToastUtil.showLong(LoginActivity.this,"请填写短信验证码");
                    return;
                }

                /** 是否阅读协议 **/
                if(!checkProtocol){

                    EvToastUtil.showLong(LoginActivity.this,"请阅读并同意K米商户通隐私政策与商户服务协议");

                    return;
                }

                /** 是否授权 **/
                protocolAuth = AppShareDataManager.getInstance().getCacheBoolean("protocol_auth");

                // Without stored authorization, this tap only shows the dialog; after the user
                // agrees, the login button has to be tapped again.
                if(!protocolAuth){

                    /** 弹出授权弹窗 **/
                    displayPrivacyOnLogin();

                    return;
                }

                // The progress dialog is hidden only in onCompleted, not in the success or failure
                // branch.
                showProgressDialog("登录中...");
                LoginBusiness.login(phone, validCode, new EvHttpResponseListener<LoginResponse>() {
                    @Override
                    public void onSuccessful(LoginResponse result) {
                        result.signValidated();
                        onLogin(result);
                    }

                    @Override
                    public void onFailure(String errInfo, int errCode) {
                        //登录失败
                        Log.e(TAG, "登录失败:"+errInfo);
                        // The server's error text is shown as it is, and the user stays on this
                        // screen to retry.
                        EvToastUtil.showLong(LoginActivity.this, errInfo);
                    }

                    @Override
                    public void onCompleted() {
                        hideProgressDialog();
                    }
                });

            }
        });

        vCheckNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vCheckNo.setVisibility(View.GONE);
                vCheckYes.setVisibility(View.VISIBLE);
                checkProtocol = true;
            }
        });

        vCheckYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vCheckYes.setVisibility(View.GONE);
                vCheckNo.setVisibility(View.VISIBLE);
                checkProtocol = false;
            }
        });

        // The separate protocol labels open the same two pages as the spans in the agreement
        // sentence.
        tvProtocol.setOnClickListener(view -> {
            goProtocol(false);
        });

        tvProtocolWit.setOnClickListener(view -> {
            goProtocol(true);
        });
    }

    /**
     * Sends the code for the given phone and timestamp. Only a successful send starts the
     * countdown and locks the phone field, so after a failure both stay usable; the progress
     * dialog closes in onCompleted.
     */
    private void requestForSms(String phone,String timestamp) {
        showProgressDialog("验证码发送中...");

        LoginBusiness.sendEncryptSMS(phone, timestamp, new EvHttpResponseListener<SendSMSResponse>() {
            @Override
            public void onSuccessful(SendSMSResponse result) {
                Log.d(TAG, "短信验证码发送成功"+result.getMsg());
                EvToastUtil.showLong(LoginActivity.this, result.getMsg());

                btnSendPhoneCode.startTimer();
                edtPhone.setEnabled(false);
            }

            @Override
            public void onFailure(String errInfo, int errCode) {
                EvToastUtil.showLong(LoginActivity.this, errInfo);
            }

            @Override
            public void onCompleted() {
                hideProgressDialog();
            }
        });
    }

    private void onLogin(Object result) {

        // A refused user (no stores) stays on the log-in page with the refusal's message.
        if (!LanveRixLoginUtil.onLogin(result,this)) {
            return;
        }
        // Calling finish() after starting the tab screen takes the login screen off the back
        // stack, so Back from the tabs does not return here.
        startActivity(EvTabBarActivity.class, null);
        finish();
    }

    /**
     * 跳转服务协议
     * witKtv:含K米服务协议
     */
    private void goProtocol(boolean witKtv) {
        // Both pages get the same title and page tag; only the URL differs, chosen by witKtv.
        Bundle bundle = new Bundle();
        bundle.putString("title",  "K米商户通App隐私政策");
        bundle.putString("url",witKtv? EvNetworkConfig.getServiceProtocolWitKtvUrl():EvNetworkConfig.getServiceProtocolUrl() );
        bundle.putString("pagetag", "ServiceProtocolPage");

        startActivity(OneLoginProtocolActivity.class, bundle);
    }

    /** 未授权，提示弹窗授权 **/
    private void displayPrivacyOnLogin() {
        // A tap outside the dialog does not close it, so the user has to choose a button; a new
        // dialog is built on each unauthorised login tap.
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content("欢迎您使用K米商户通App，K米商户通App非常重视用户的个人信息及隐私保护。您在使用我们的服务与/或产品时，我们会在必要的情况下收集和使用您的相关信息。我们希望通过《K米商户通App隐私政策》向您说明我们在您使用我们的服务与/或产品时如何收集、使用、保存、共享和转让这些信息，以及我们为您提供的访问、更新和保护这些信息的方式。")
                .canceledOnTouchOutside(false)
                .positiveText("同意")
                .negativeText("拒绝")
                .neutralText("查看隐私政策")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Sets both the field and the cache, and the cache is what the next login
                        // tap reads.
                        protocolAuth = true;
                        AppShareDataManager.getInstance().cacheBoolean(true,"protocol_auth");
                        dialog.dismiss();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Opens the privacy-policy page without storing any consent.
                        goProtocol(false);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Refusing stores nothing, so the dialog comes back on the next login tap.
                        dialog.dismiss();
                    }
                });
        dialogBuilder.show();
    }

}
