/*
 * Shows two web pages, the article list and the service market, in a pager the user cannot swipe.
 * initData builds both EvTbsWebFragment pages with url and title arguments and gives them one
 * listener, so page loads drive this fragment's loading, content and retry views. The pages are
 * added through the child fragment manager. The fragment listens on EventBus from onCreate to
 * onDestroy, and a skin change restyles and reloads each page. Other public methods let callers
 * switch pages or send commands to the service-market page.
 */
package com.cynonex.kmanager.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.base.EvTbsWebFragment;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.lanverix.commonlib.base.EvBaseFragment;
import com.lanverix.commonlib.base.EvEvent;
import com.lanverix.commonlib.ui.view.EvViewPager;
import com.lanverix.commonlib.util.EvLog;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DiscoverFragment extends EvBaseFragment implements View.OnClickListener{

    public DiscoverFragment() {
    }

    /**
     * Assigned in findViews; initData dereferences it straight away, so findViews has to run
     * first.
     */
    EvViewPager mViewPager;

    /**
     * List order is pager order: index 0 is the article list and index 1 is the service market.
     * The list stays null until initData runs.
     */
    private ArrayList<EvTbsWebFragment> arrFragment;

    /**
     * Kept separately so showMarket and doSharePage can reach the market page; null until
     * initData.
     */
    private EvTbsWebFragment serviceFragment;

    public class FragAdapter extends FragmentPagerAdapter{
        FragAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public EvBaseFragment getItem(int position) {
            // Hands back the instance prebuilt in initData. FragmentPagerAdapter calls this only
            // when no fragment is attached yet for that position.
            return arrFragment.get(position);
        }
        @Override
        public int getCount() {
            // Fixed at 2 to match the two pages added in initData; a larger count would make
            // getItem read past the list.
            return 2;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here pairs with unregister in onDestroy, so the bus stops delivering events
        // to this fragment once it is destroyed.
        super.onCreate(savedInstanceState);
        // 注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销事件
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup parent) {
        EvLog.i("DiscoverFragment", "DiscoverFragment->onCreateView");
        return inflater.inflate(R.layout.fragment_discover, parent, false);
    }
    @Override
    public void findViews() {
        mViewPager =  getView(R.id.discover_viewpager);

    }

    @Override
    public void setListeners() {
    }

    @Override
    public void lazyLoadData() {

    }

    @Override
    public void onClick(View view) {
    }


    @Override
    public void initData() {

        arrFragment = new ArrayList<>();

        // Both pages share this one listener. Whichever page fires the latest callback decides the
        // state shown: if the articles finish and the market then fails, the retry view wins.
        EvTbsWebFragment.EvWebFragmentListener webFragmentListener = new EvTbsWebFragment.EvWebFragmentListener() {
            @Override
            public void onWebViewTitleLoaded(String title) {

            }
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                showLoading();
            }
            @Override
            public void onPageFinished(WebView webView, String url) {
                showContent();
            }
            @Override
            public void onReceivedError(WebView webView,int errorCode, String description, String failingUrl) {
                showRetry();
            }
        };

        // Each page gets its URL and tab title as arguments before it is added to the list and
        // given the listener.
        EvTbsWebFragment articleFragment = new EvTbsWebFragment();
        Bundle articleBundle = new Bundle();
        articleBundle.putString("url", EvNetworkConfig.getArticleListUrl());
        articleBundle.putString("title",getString(R.string.tab_find));
        articleFragment.setArguments(articleBundle);
        arrFragment.add(articleFragment);
        articleFragment.setWebFragmentListener(webFragmentListener);

        serviceFragment = new EvTbsWebFragment();
        Bundle serviceMarketBundle = new Bundle();
        serviceMarketBundle.putString("url", EvNetworkConfig.getServiceMarketUrl());
        serviceMarketBundle.putString("title", getString(R.string.service_market));
        serviceFragment.setArguments(serviceMarketBundle);
        arrFragment.add(serviceFragment);
        serviceFragment.setWebFragmentListener(webFragmentListener);

        // The pages are this fragment's own children, so they come and go with it.
        FragAdapter adapter = new FragAdapter(getChildFragmentManager());
        // Calling toString here throws if findViews has not set the pager yet.
        EvLog.d("",mViewPager.toString());
        mViewPager.setAdapter(adapter);
        // Both pages fit within the limit, so neither web page is destroyed and reloaded when the
        // user moves between them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setScanScroll(false);
        // Returning true consumes every touch on the pager before its own touch handling, which
        // blocks swiping; scrollPage is the only way to change pages.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        /**
         对ViewPager页面的监听事件
         */
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onEvent(EvEvent event) {

    }

    @Override
    public void configSkinStyles() {
    }

    /**
     * 跳转到服务市场
     */
    public void showMarket(){
         // Null until initData has built the page, so an early call does nothing.
         if (serviceFragment != null) {
             // Sends the command name with an empty argument to the page's H5 side.
             serviceFragment.sendCMDToH5("showMarket","");
         }
    }

    /**
     * 调用H5事件 分享页面(服务市场)
     */
    public void doSharePage(){
        // Same route as showMarket, but sends the shareLink command.
        if (serviceFragment != null) {//分享服务市场页面
            serviceFragment.sendCMDToH5("shareLink","");
        }
    }

    /**
     * 重新加载所有页面
     */
    public void reloadAll() {

        // Each page reloads in list order; arrFragment must already be built, or this loop throws.
        for (EvBaseFragment frag: arrFragment) {
            if (frag instanceof EvTbsWebFragment) {
                ((EvTbsWebFragment) frag).reloadWebView();
            }
        }
    }
    /**
     * 接收到通知 和通知处理
     * @param evEvent 事件
     */
    public void onEventMainThread(AppEvent evEvent) {

        // 皮肤切换
        if (evEvent.eventType == AppEvent.EVENT_CHANGE_SKIN_MODE) {
            // Restyles this fragment first. Before initData has run, the list is null and no page
            // is touched.
            this.configSkinStyles();
            if(arrFragment != null){
                //切换浏览器的ua
                for (EvBaseFragment fragment:arrFragment
                ) {
                    // For each page, the steps run in order: restyle, set the new user agent, then
                    // reload so the H5 side picks up the new agent.
                    if(fragment instanceof EvTbsWebFragment){
                        fragment.configSkinStyles();
                        ((EvTbsWebFragment) fragment).configUserAgent();
                        //通知h5
                        ((EvTbsWebFragment) fragment).reloadWebView();
                    }

                }

            }

        }
    }



    /**
     * Index 0 is the article list and 1 the service market. ViewPager clamps an out-of-range index
     * to the first or last page, and the change animates.
     */
    public void scrollPage(int pageIndex){
        // Does nothing until both the views and the page list exist.
        if(mViewPager != null && arrFragment != null){
            mViewPager.setCurrentItem(pageIndex,true);
        }
    }

}
