/*
 * Hosts a web page in a full-screen activity by embedding an EvTbsWebFragment and wiring the
 * navigation bar around it. onCreate reads the launch extras (url, title, page tag, progress flag
 * and an optional JSON "ext" page parameter) before the base class sets up. findViews then creates
 * the fragment from the url and title, and initData builds the back/close controls and the
 * right-hand buttons from that page parameter. The fragment is the shared hub: navigation bar
 * clicks, lifecycle changes and results from other screens are all forwarded to the page through
 * sendCMDToH5, and web history decides whether back steps inside the page or closes the activity.
 */
package com.cynonex.kmanager.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.base.AppNavigationActivity;
import com.cynonex.kmanager.base.EvTbsWebFragment;
import com.cynonex.kmanager.util.AndroidBug5497Workaround;
import com.lanverix.commonlib.base.EvPageParam;
import com.lanverix.commonlib.ui.view.EvNavgationBar;
import com.lanverix.commonlib.util.EvCommonUtil;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.ScreenUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skin.support.content.res.SkinCompatResources;

/**
 * Subclasses can react to page loading through the empty didPageStarted, didPageFinished and
 * didPageReceivedError hooks.
 */
public class EvTbsWebActivity extends AppNavigationActivity {
    /***WEB页面的承载视图**/
    protected FrameLayout vWebviewContiner;
    /***传递过来的URL**/
    protected String mUrl = "";
    private String mTitle = "";
    private LinearLayout mLeftContainer;
    private TextView btnBack;
    private TextView btnClose;
    /**
     * Taken from the "progress" extra and later overwritten by setEnableProgress when a page
     * parameter is present.
     */
    private boolean isEnableProgress = false;
    /** 是否启用默认后退样式-默认启用 **/
    private boolean enableBackStyle = true;

    private EvTbsWebFragment webFragment;
    private FragmentManager fragmentManager;
    /**
     * Only used once, in findViews, to add the fragment.
     */
    private FragmentTransaction fragmentTransaction;

    /** 横屏的时候的关闭按钮 **/
    private Button btnLandscapeClose;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 // Fields are filled before super.onCreate, so any base-class setup that runs findViews or
    	 // initData during it already sees the url, title and pageParam. Missing or empty url and
    	 // title fall back to "".
    	 Bundle extras = getIntent().getExtras();
         if (extras != null) {
             String url = extras.getString("url");
             String title = extras.getString("title");
             String pageTag = extras.getString("pagetag");
             String ext = extras.getString("ext");
             isEnableProgress = extras.getBoolean("progress", false);
             if (EvCommonUtil.isNotNullOrZeroLenght(url)) {
                 this.mUrl = url;
             } else {
                 this.mUrl = "";
             }
             if (EvCommonUtil.isNotNullOrZeroLenght(title)) {
                 this.mTitle = title;
             } else {
                 this.mTitle = "";
             }
             if (EvCommonUtil.isNotNullOrZeroLenght(pageTag)) {
                 this.mPageTag = pageTag;
             }

             // A non-empty "ext" is parsed into an EvPageParam. When parsing succeeds it replaces
             // the inherited pageParam, and a non-empty title in it wins over the "title" extra.
             if(EvStringUtil.isNotEmpty(ext)){
                 EvLog.e(TAG,"网页传过来的参数为:"+ext);
                 EvPageParam pageParam = EvPageParam.getPageParamFromExt(ext);
                 if(pageParam!=null){
                     this.pageParam = pageParam;
                     if(EvStringUtil.isNotEmpty(pageParam.title)){
                         this.mTitle = pageParam.title;
                     }
                 }
             }
         }
        super.onCreate(savedInstanceState);
        // Installs the keyboard-resize helper on this activity only after the base onCreate has
        // run.
        AndroidBug5497Workaround.assistActivity(this);
    }
	
	/**
	 * Does nothing until findViews has created the fragment.
	 */
	public void reloadWebView(){
		if(webFragment!=null){
			webFragment.reloadWebView();
		}
    }

	@Override
	public void configSkinStyles() {
		super.configSkinStyles();
		// The null check lets skin styling run before findViews has assigned the container.
		if(vWebviewContiner!=null){
			vWebviewContiner.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
		}
	}

    @Override
    public void findViews() {
        super.findViews();
        // The content layout must be set first: both web_root and web_container are looked up in
        // it below.
        setCustomerContentLayout(R.layout.activity_web);
        vWebviewContiner = getView(R.id.web_root);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // The fragment gets only the title and url. The progress flag and page parameter reach it
        // later, through setEnableProgress and setProgressColor in initData.
        bundle.putString("title", mTitle);
        bundle.putString("url", mUrl);
        webFragment = new EvTbsWebFragment();
        webFragment.setArguments(bundle);
        // The transaction is committed rather than executed immediately, so the fragment's own
        // views may not exist yet when initData and setListeners run. Only setters on the fragment
        // object are called there.
        webFragment.setUserVisibleHint(true);
        fragmentTransaction.add(R.id.web_container,webFragment);
        fragmentTransaction.commit();
        // A 30dp square close button, placed 15dp from the top-right corner of web_root. It stays
        // GONE here and is shown only by initData when the page parameter asks for landscape.
        btnLandscapeClose = new Button(this);
        btnLandscapeClose.setBackground(getResources().getDrawable(R.mipmap.btn_sms_close));
        btnLandscapeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //关闭按钮放在右上角
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ScreenUtils.dip2px(this,30f), ScreenUtils.dip2px(this,30f),
                Gravity.TOP | Gravity.RIGHT);
        layout.topMargin = ScreenUtils.dip2px(this,15f);
        layout.rightMargin = ScreenUtils.dip2px(this,15f);
        btnLandscapeClose.setLayoutParams(layout);
        if(vWebviewContiner!=null){
            EvLog.e(TAG,"WebviewContainer:" + vWebviewContiner.getClass().toString());
            vWebviewContiner.addView(btnLandscapeClose);
            EvLog.e(TAG,"加入关闭按钮");
        }
        btnLandscapeClose.setVisibility(View.GONE);
    }


    @Override
    public void initData() {
        super.initData();
        // The title set here may later be replaced by the web page's own title through
        // onWebViewTitleLoaded.
        this.setNavgationTitle(mTitle);
        // With the default back style, the left side of the bar holds a back label and a close
        // label. The close label starts INVISIBLE rather than GONE, so its space is already
        // reserved. It becomes visible after the first step back inside the web history.
        if(enableBackStyle){
            //默认的后退样式
            mLeftContainer = new LinearLayout(this);
            btnBack = new TextView(this);
            btnBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_common_nav_back, 0, 0, 0);
            btnBack.setText(getString(R.string.back));
            btnBack.setTextColor(getResources().getColor(R.color.white));
            btnBack.setTextSize(17.0f);
            btnBack.setGravity(Gravity.CENTER_VERTICAL);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackButtonClicked();
                }
            });
            btnClose = new TextView(this);
            btnClose.setText(getString(R.string.close));
            btnClose.setTextColor(getResources().getColor(R.color.white));
            btnClose.setTextSize(17.0f);
            btnClose.setGravity(Gravity.CENTER_VERTICAL);
            // These padding values are raw pixels, not dp.
            btnClose.setPadding(15,0,10,0);
            btnClose.setVisibility(View.INVISIBLE);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLeftContainer.addView(btnBack,lp);
            mLeftContainer.addView(btnClose,lp);
            vNavgationBar.setCustomerLeftView(mLeftContainer);
        }else{
            // btnBack and btnClose stay null on this branch. onKeyDown also checks enableBackStyle
            // before touching btnClose.
            setDefaultBack();
        }
        // Without a page parameter, the bar gets a refresh button that reloads the page. With one,
        // the progress flag, progress colour, landscape close button and right button all come
        // from it.
        if(pageParam!=null){
            setEnableProgress(pageParam.isEnableProgress);
            //进度条颜色
            if(EvStringUtil.isNotEmpty(pageParam.navbarBackgroundColor)){
                // The colour is a comma-separated "r,g,b" string. For example, "255,128,0" gives
                // Color.rgb(255,128,0). Any string that does not split into exactly three parts
                // leaves the fragment's progress colour unchanged.
                List<String> RGBColorList = EvStringUtil.splitToList(",",pageParam.navbarBackgroundColor);
                if(RGBColorList.size() == 3){
                    webFragment.setProgressColor(Color.rgb(
                            Integer.parseInt(RGBColorList.get(0)),
                            Integer.parseInt(RGBColorList.get(1)),
                            Integer.parseInt(RGBColorList.get(2))
                    ));
                }
            }
            //横屏时显示关闭按钮
            if(pageParam.isLandscape){
                btnLandscapeClose.setVisibility(View.VISIBLE);
            }else{
                btnLandscapeClose.setVisibility(View.GONE);
            }
            // Title size 18 and isNewVersion false, so a custom text button here sends
            // pageParam.rightButtonAction with its data, not the generic NativeButtonClick
            // command.
            setCustomerNavigationRightButton(pageParam.rightButtonType,pageParam.rightButtonTitle, pageParam.rightButtonTitleColor, 18, false);
        }else{
            //默认刷新的样式
            setupRightButton(R.mipmap.ic_nav_button_refresh, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(webFragment!=null)webFragment.reloadWebView();
                }
            });
        }

    }

    /**
     * Reached only from btnBack, which exists only with the default back style. It steps back in
     * the web history when possible, and the first such step reveals the close label. With no
     * history left, the activity finishes.
     */
    protected void onBackButtonClicked(){
        if(webFragment == null){
            return;
        }
        if (webFragment.getmWebView().canGoBack()){
            //如果可以回退，则回退一步
            webFragment.getmWebView().goBack();
            btnClose.setVisibility(View.VISIBLE);
        }else{
            finish();
        }
    }

    /**
     * 设置自定义右侧按钮
     **/
    public void setCustomerNavigationRightButton(String type,String title,String titleColor,int titleSize,boolean isNewVersion){

        // type is parsed as a decimal integer. 0 hides the button, 1 shows a refresh icon, 2 shows
        // a text button, and 3 reads title as a JSON list of buttons. Any other number also hides
        // the button.
        switch (Integer.parseInt(type)){
            case 0:
                //隐藏按钮
                setRightButtonVisible(false);
                break;
            case 1:
                //默认刷新按钮
                setupRightButton(R.mipmap.ic_nav_button_refresh, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(webFragment!=null)webFragment.reloadWebView();
                    }
                });
                break;
            case 2:
                //自定义按钮文字
                if(EvStringUtil.isNotEmpty(title)){
                    // The text colour defaults to white. An "r,g,b" titleColor with exactly three
                    // parts overrides it, following the same rule as the progress colour.
                    int color = Color.rgb(255,255,255);//默认白色
                    if(EvStringUtil.isNotEmpty(titleColor)){
                        List<String> RGBColorList = EvStringUtil.splitToList(",",titleColor);
                        if(RGBColorList.size() == 3){
                            color = Color.rgb(
                                    Integer.parseInt(RGBColorList.get(0)),
                                    Integer.parseInt(RGBColorList.get(1)),
                                    Integer.parseInt(RGBColorList.get(2))
                            );
                        }
                    }
                    setupRightButton(title, color, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With isNewVersion, a click sends NativeButtonClick with {"type":1}.
                            // Otherwise it sends the action name and data stored in pageParam.
                            if(isNewVersion){
                                Map<String,Object> dataMap;
                                dataMap = new HashMap<>();
                                dataMap.put("type",1);
                                getWebFragment().sendCMDToH5("NativeButtonClick",dataMap);
                            }else{
                                getWebFragment().sendCMDToH5(pageParam.rightButtonAction,pageParam.rightButtonActionData);
                            }
                        }
                    });
                }
                break;
            case 3:
                //json 要显示的按钮列表
                if(EvStringUtil.isEmpty(title)){
                    return;
                }
                // For type 3, title holds a JSON array of objects, each with "key" and "type" and
                // optionally "text" and "url". An empty title, a failed parse or an empty list
                // leaves the bar as it was.
                ArrayList<Map<String,Object>> buttons = EvGsonUtil.toType(title, ArrayList.class);
                if(buttons == null || buttons.size() == 0){
                    return;
                }
                EvNavgationBar.ActionList actions = new EvNavgationBar.ActionList();
                // Entries without a key, or without a non-null type, are skipped. Types 0 to 4
                // pick the action style. An entry with any other type is dropped without error.
                for (Map<String,Object> button: buttons) {
                    if(!button.containsKey("key")){
                        continue;
                    }
                    if(!button.containsKey("type") || button.get("type") == null){
                        continue;
                    }
                    int buttonType = Integer.parseInt(String.valueOf(button.get("type")));
                    final String menuId = String.valueOf(button.get("key"));
                    // Type 0 is an image loaded from the entry's url. Clicking it sends
                    // NativeButtonClick with {"type":1,"data":key}. For example,
                    // {"key":"share","type":0,"url":…} sends data "share".
                    if(buttonType == 0){
                        actions.add(new EvNavgationBar.DrawableTextAction(EvNavgationBar.IMAGE_FROM_URL, null,String.valueOf(button.get("url"))) {
                            @Override
                            public void performAction(View view) {
                                EvLog.d("按钮点击:"+menuId);
                                Map<String,Object> dataMap;
                                dataMap = new HashMap<>();
                                dataMap.put("type",1);
                                dataMap.put("data",menuId);
                                getWebFragment().sendCMDToH5("NativeButtonClick",dataMap);
                            }
                        });
                        continue;
                    }
                    // Type 1 is a text-only button that sends the same NativeButtonClick payload
                    // as type 0.
                    if(buttonType == 1){
                        actions.add(new EvNavgationBar.DrawableTextAction(0,String.valueOf(button.get("text")),null) {
                            @Override
                            public void performAction(View view) {
                                EvLog.d("按钮点击:"+menuId);
                                Map<String,Object> dataMap;
                                dataMap = new HashMap<>();
                                dataMap.put("type",1);
                                dataMap.put("data",menuId);
                                getWebFragment().sendCMDToH5("NativeButtonClick",dataMap);
                            }
                        });
                        continue;
                    }
                    // Type 2 is a refresh icon that reloads the page locally and sends nothing to
                    // the page.
                    if(buttonType == 2){
                        actions.add(new EvNavgationBar.ImageAction(R.mipmap.ic_nav_button_refresh){
                            @Override
                            public void performAction(View view) {
                                if(webFragment!=null)webFragment.reloadWebView();
                            }
                        });
                        continue;
                    }

                    // Type 3 combines the refresh icon, the entry's text and its url, but a click
                    // sends NativeButtonClick with the key instead of reloading.
                    if(buttonType == 3){
                        actions.add(new EvNavgationBar.DrawableTextAction(R.mipmap.ic_nav_button_refresh,String.valueOf(button.get("text")),String.valueOf(button.get("url"))) {
                            @Override
                            public void performAction(View view) {
                                EvLog.d("按钮点击:"+menuId);
                                Map<String,Object> dataMap;
                                dataMap = new HashMap<>();
                                dataMap.put("type",1);
                                dataMap.put("data",menuId);
                                getWebFragment().sendCMDToH5("NativeButtonClick",dataMap);
                            }
                        });
                        continue;
                    }
                    // Type 4 is the refresh icon with a fixed label that reloads the page.
                    if(buttonType == 4){
                        actions.add(new EvNavgationBar.DrawableTextAction(R.mipmap.ic_nav_button_refresh,"刷新",null) {
                            @Override
                            public void performAction(View view) {
                                if(webFragment!=null)webFragment.reloadWebView();
                            }
                        });
                        continue;
                    }

                }
                //设置显示
                setupRightButtonList( actions);
                break;
            default:
                //隐藏按钮
                setRightButtonVisible(false);
                break;
        }
    }

    @Override
    public void setListeners() {
        super.setListeners();
        // webFragment is created in findViews, so findViews must have run before this. The page
        // events drive the base loading, content and retry views, and then call the overridable
        // hooks.
        webFragment.setWebFragmentListener(new EvTbsWebFragment.EvWebFragmentListener() {
            @Override
            public void onWebViewTitleLoaded(String title) {
                // An empty page title keeps the title already in the navigation bar.
                if(title.length()>0){
                    setNavgationTitle(title);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                showLoading();
                didPageStarted(view,url,icon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showContent();
                didPageFinished(view,url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The retry view leads back to onRetryButtonClick, which asks the fragment to load
                // again.
                showRetry();
                didPageReceivedError(view,errorCode,description,failingUrl);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        EvTbsWebFragment webFragment = getWebFragment();
        if(webFragment!=null){
            // The page is told it became visible on every resume, and hidden on every pause below,
            // including the first resume after creation.
            webFragment.sendCMDToH5("PageStatusChange","onShow");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EvTbsWebFragment webFragment = getWebFragment();
        if(webFragment!=null){
            webFragment.sendCMDToH5("PageStatusChange","onHide");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only logs. Cleanup is left to the base class and the fragment.
        EvLog.i(TAG,"onDestroy:");
        super.onDestroy();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EvLog.i(TAG,"!!!!!!!onActivityResult结果:"+ requestCode + "-" + resultCode);
        // The request code chooses which page callback receives the result. The picture and file
        // branches answer the fragment's pending mUploadMessage. The other three forward the
        // "result" string extra to a named command on the page.
        if(requestCode == AppEvent.REQUEST_CODE_PICTURE){
            //Lib-Common-picture-selector库打开的图片选择
            if(webFragment==null){
                return;
            }
            // Without a pending upload callback there is nobody to answer, so the result is
            // ignored.
            if(webFragment.mUploadMessage == null){
                return;
            }

            if (resultCode == RESULT_OK) {
                final List<LocalMedia> pictureList = PictureSelector.obtainSelectorList(data);
                if (pictureList.isEmpty()) {
                    EvLog.i(TAG,"未选择图片:"+ resultCode);
                    webFragment.mUploadMessage.onReceiveValue(null);
                    // Clearing the callback after answering means each upload request is answered
                    // once. Any later result returns early at the null check above.
                    webFragment.mUploadMessage = null;
                    return;
                }
                LocalMedia media = pictureList.get(0);
                Uri pictureUri = Uri.parse("file://" + media.getRealPath());
                webFragment.mUploadMessage.onReceiveValue(new Uri[]{pictureUri});
                webFragment.mUploadMessage = null;
            } else {
                EvLog.i(TAG,"未选择图片:"+ resultCode);
                webFragment.mUploadMessage.onReceiveValue(null);
                webFragment.mUploadMessage = null;
            }

        }else if(requestCode == AppEvent.REQUEST_CODE_DATE_PICKER){
            //页面选择时间返回的结果
            if(resultCode == RESULT_OK && data.getExtras()!=null){
                // The chosen date and time arrive as a JSON string in "result" (default "") and
                // are passed through unchanged to selectDateTimeCallBack.
                String timeJson = data.getExtras().getString("result","");
                EvLog.w(TAG,"页面响应结果-用户选择的时间为:"+timeJson);
                getWebFragment().sendCMDToH5("selectDateTimeCallBack",timeJson);
            }else{
                EvLog.e(TAG,"用户没有确认选择时间");
            }
        }else if(requestCode == AppEvent.REQUEST_CODE_BRIDGE){
            //页面打开后的回调结果
            if(resultCode == RESULT_OK && data.getExtras()!=null){
                String resultJson = data.getExtras().getString("result","");
                // The result of a page opened from the web is passed unchanged to onPageCallBack.
                getWebFragment().sendCMDToH5("onPageCallBack",resultJson);
            }else{
                EvLog.d(TAG,"onPageCallBack失败：" + resultCode);
            }
        }else if(requestCode == AppEvent.REQUEST_CODE_SCAN_CODE){
            //扫码结果
            if(resultCode == RESULT_OK && data.getExtras()!=null){
                String value = data.getExtras().getString("result","");
                // The scanned value is passed unchanged to onScanCodeCallBack.
                getWebFragment().sendCMDToH5("onScanCodeCallBack",value);
            }else{
                EvLog.d(TAG,"onPageCallBack失败：" + resultCode);
            }
        }else if(requestCode == AppEvent.REQUEST_CODE_UPLOAD_FILE){
            //H5页面调用的文件选择上传
            if(webFragment==null){
                return;
            }
            if(webFragment.mUploadMessage == null){
                return;
            }
            // On success the picked file's URI is sent as a one-element array. With no Intent,
            // that element is null.
            if(resultCode == RESULT_OK){
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();//通过此调用获取到所选文件的uri,此uri就是getData()调用上传的文件数据的uri地址
                }
                webFragment.mUploadMessage.onReceiveValue(new Uri[]{uri});
                webFragment.mUploadMessage = null;
            }else{
                EvLog.i(TAG,"未选择文件:"+ resultCode);
                webFragment.mUploadMessage.onReceiveValue(null);
                webFragment.mUploadMessage = null;
            }
        }else{
            EvLog.e(TAG,"onActivityResult:"+requestCode);
        }
    }


    /**
     * Empty hooks called after the activity has updated its loading, content or retry view.
     * Subclasses override them to act on page events.
     */
    protected void didPageStarted(WebView view, String url, Bitmap favicon){

    }

    protected void didPageFinished(WebView view, String url){

    }

    protected void didPageReceivedError(WebView view, int errorCode, String description,String failingUrl){

    }


    @Override
    public void onRetryButtonClick() {
        // Reloads through the fragment's own lazy-load path instead of reloadWebView.
        webFragment.lazyLoadData();
    }

    public EvTbsWebFragment getWebFragment() {
        return webFragment;
    }
    
    /**
     * With the default back style and a live WebView, the hardware back key behaves like btnBack
     * and is always consumed. Otherwise it falls through to the normal handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(enableBackStyle && keyCode == KeyEvent.KEYCODE_BACK && webFragment!=null && webFragment.getmWebView()!=null){
			if (webFragment.getmWebView().canGoBack()){
				//如果可以回退，则回退一步
				webFragment.getmWebView().goBack();
				btnClose.setVisibility(View.VISIBLE);
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * 页面初始化的时候是否显示进度
     **/
    public boolean isEnableProgress() {
        return isEnableProgress;
    }

    /**
     * Stores the flag and passes it straight to the fragment, if one already exists.
     */
    public void setEnableProgress(boolean enableProgress) {
        isEnableProgress = enableProgress;
        if(webFragment!=null){
            webFragment.setEnableProgress(enableProgress);
        }
    }

    public boolean isEnableBackStyle() {
        return enableBackStyle;
    }

    /**
     * initData reads this to choose the left view, so the flag affects the bar only if set before
     * initData runs. onKeyDown reads it on every key press.
     */
    public void setEnableBackStyle(boolean enableBackStyle) {
        this.enableBackStyle = enableBackStyle;
    }
}
