/*
 * Subclass of EvTbsWebActivity that refreshes an account balance through WealthBusiness when
 * destroyed. It also overrides the back button so that one specific page finishes the activity,
 * while every other page defers to the parent's handling.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;

import com.cynonex.kmanager.business.WealthBusiness;

/**
 * 旺财加载H5
 */
public class WangCaiH5Activity extends EvTbsWebActivity {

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
  protected void onDestroy() {
    //更新旺财余额
    WealthBusiness.getWangcaiAccountInfo();
    super.onDestroy();
  }

  /**
   * 当前网页为资金宝首页时直接关闭该Activity，否则按默认方式返回
   */
  @Override
  protected void onBackButtonClicked() {
    // The URL comes from the web fragment's web view. A null URL falls through to the parent's
    // back handling.
    String conditionUrl = getWebFragment().getmWebView().getUrl();
    //检查默认返回按钮点击是否符合拦截条件
    if(conditionUrl!=null && conditionUrl.endsWith("zijinbao/build/#/bao")){
      // On the page whose URL ends with that path, back closes the whole activity instead of using
      // the parent's handling.
      finish();
    }else{
      super.onBackButtonClicked();
    }
  }
}
