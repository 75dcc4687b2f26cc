/*
 * Shows a full-screen pager of guide images taken from a JSON "list" extra, with a skip button
 * that counts down and then opens the tab bar activity. findViews builds the pager and its
 * indicator wrapper, which setListeners needs before it can attach the adapter. initData parses
 * the items, records analytics for the first one and starts a one-second Timer. Timer ticks run
 * off the main thread and only post MSG_COUNT_DOWN to mHandler, so cnt and all navigation change
 * on the handler's thread. Leaving goes through startMainApp, either without a URL (skip or
 * timeout) or with the first item's URL after a tap on the last page.
 */
package com.cynonex.kmanager.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppBaseActivity;
import com.cynonex.kmanager.bean.GuideItem;
import com.cynonex.kmanager.business.OtherBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.lanverix.commonlib.base.EvPageParam;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvDateTimeUtil;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicGuideActivity extends AppBaseActivity implements View.OnClickListener {

    private static final int MSG_ENTER_APP = 1;
    private static final int MSG_COUNT_DOWN = 2;
    private static final int MSG_ENTER_APP_WITH_URL = 3;


    Button btnSkip;

    ViewPager viewPager;

    private IndicatorViewPager indicatorViewPager;

    private List<GuideItem> guideList = new ArrayList<>();

    private LayoutInflater inflater;

    private TimerTask mTask;
    private Timer mTimer;
    /**
     * Starting value of cnt; the first tick fires at once and decrements, so the button shows 5s
     * down to 1s and entry comes on the sixth tick, about five seconds after initData.
     */
    private static final int COUNT_DOWN_SECONDS = 6;
    private int cnt = 0;


    public void findViews() {

        setContentView(R.layout.activity_guide);

        inflater = LayoutInflater.from(getApplicationContext());

        viewPager = getView(R.id.guide_viewpager);

        btnSkip = getView(R.id.btn_skip);
        btnSkip.setVisibility(View.VISIBLE);

        Indicator indicator = findViewById(R.id.guide_indicator);

        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
    }

    public void initData() {
        // Today's date, formatted with FORMAT_YMD, is cached together with the text
        // "last_guide_date" each time initData runs.
        String dateText = EvDateTimeUtil.date2Str(new Date(), EvDateTimeUtil.FORMAT_YMD);

        AppShareDataManager.getInstance().cacheString(dateText, "last_guide_date");

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            String list = bundle.getString("list");

            if (list != null) {
                // With the raw ArrayList class no element type is known, so each element is
                // serialized back to JSON and parsed again as a GuideItem; a missing list or a
                // null parse result leaves guideList empty.
                List<GuideItem> array = EvGsonUtil.toType(list, ArrayList.class);

                List<GuideItem> resultList = new ArrayList<>();

                if (array != null) {
                    for (Object obj : array) {
                        String json = EvGsonUtil.toJson(obj);
                        GuideItem item = EvGsonUtil.toType(json, GuideItem.class);
                        resultList.add(item);
                    }
                }

                guideList = resultList;
            }
        }

        // Show analytics are sent only for the first item: a per-id event plus a generic
        // ad-display event with id, position and position name.
        if(guideList.size()>0) {
            GuideItem item = guideList.get(0);

            Properties properties = new Properties();

            properties.put("id", item.getId());

            EvAnalysisUtil.event(this, "event_guide_ad_show_" + item.getId(), properties);


            Properties adProperties = new Properties();

            adProperties.put("param", item.getId());
            adProperties.put("param1", item.getPosition());
            adProperties.put("param2", GuideItem.getPositionName(item.getPosition()));

            EvAnalysisUtil.event(this, "event_ad_display", adProperties);
        }

        // The task posts ticks immediately and then every 1000 ms; it never touches views itself,
        // leaving that to mHandler.
        cnt = COUNT_DOWN_SECONDS;
        mTimer = new Timer();
        mTask = new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_COUNT_DOWN);
            }
        };
        mTimer.schedule(mTask, 0, 1000);
    }


    /**
     * Cancels and clears both the task and the timer, so a second call does nothing; ticks already
     * posted to mHandler are not removed here.
     */
    public void stopTimer() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Leaving the guide (back, or a rotation that makes a new one) stops its countdown, so it
     * neither keeps this screen nor opens the main page from it afterwards.
     */
    @Override
    protected void onDestroy() {
        stopTimer();
        // Clearing the handler's queue also drops ticks and delayed entry messages posted before
        // the timer was cancelled.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setListeners() {

        //关闭按钮
        btnSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The close event is logged only when there is at least one item; the app is
                // entered without a URL either way.
                if (!guideList.isEmpty()) {
                    GuideItem item = guideList.get(0);

                    Properties properties = new Properties();

                    properties.put("param", item.getId());
                    properties.put("param1", item.getPosition());
                    properties.put("param2", GuideItem.getPositionName(item.getPosition()));

                    EvAnalysisUtil.event(DynamicGuideActivity.this,"event_ad_close", properties);
                }

                stopTimer();
                startMainApp(null);
            }
        });

        //IndicatorViewPager适配器
        IndicatorViewPager.IndicatorViewPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {

            @Override
            public View getViewForTab(int position, View convertView, ViewGroup container) {
                if (convertView == null) {
                    // Tab views are inflated hidden, so the indicator shows no visible tabs.
                    convertView = inflater.inflate(R.layout.layout_guide_indicator, container, false);
                    convertView.setVisibility(View.GONE);
                }

                return convertView;
            }

            @Override
            public View getViewForPage(int position, View convertView, ViewGroup container) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_guide_image, container, false);
                }
                // Background and image are set on every call, since a reused convertView may still
                // hold another page's content.
                convertView.setBackgroundColor(Color.WHITE);

                ImageView imageView = convertView.findViewById(R.id.guide_image);

                GuideItem item = guideList.get(position);

                RequestOptions requestOptions = new RequestOptions();

                try {
                    // Loads the item's pic_dark image scaled with fitCenter; an exception while
                    // starting the load is only logged, so the page is still returned.
                    Glide.with(DynamicGuideActivity.this).load(item.getPic_dark()).apply(requestOptions.fitCenter()).into(imageView);
                } catch (Exception e) {
                    EvLog.e(e.getLocalizedMessage());
                }

                // Every page forwards taps to the activity's onClick, which acts only when the
                // last page is showing.
                convertView.setOnClickListener(DynamicGuideActivity.this);

                return convertView;
            }

            @Override
            public int getItemPosition(Object object) {
                //这是ViewPager适配器的特点,有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED，
                // 表示数据没变化不用更新.notifyDataChange的时候重新调用getViewForPage
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public int getCount() {
                return guideList.size();
            }
        };

        indicatorViewPager.setAdapter(adapter);

        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {

            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                Log.i(TAG, "Page Change:" + preItem + "~" + currentItem);
            }
        });
    }

    private void startMainApp(String url) {
        // The tab bar activity starts first so that, when a URL is given, the web page opens above
        // it; this activity finishes in every case.
        startActivity(EvTabBarActivity.class, null);

        if (url != null && url.length() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            // URLs containing MobLinkActivity.kAppHideNav get the default page parameters with the
            // nav bar hidden, passed as JSON under "ext".
            if (url.contains(MobLinkActivity.kAppHideNav)) {
                EvPageParam param = EvPageParam.getDefaultPageParam();
                param.isHideNavBar = true;
                bundle.putString("ext", EvGsonUtil.toJson(param));
            }

            startActivity(EvTbsWebActivity.class, bundle);
        }
        finish();
    }

    //页面点击：最后一页且有链接时进入链接页
    @Override
    public void onClick(View v) {
        Log.i(TAG, "点击页面:" + viewPager.getCurrentItem());
        // Only the last page reacts, but the URL is always read from the first item; with a single
        // item these are the same page.
        if (viewPager.getCurrentItem() == guideList.size() - 1) {

            String url = guideList.get(0).getUrl();

            if (url != null && url.length() > 0) {
                stopTimer();
                // The timer is stopped before the short delayed entry so no further ticks are
                // scheduled; without a URL the tap does nothing.
                mHandler.sendEmptyMessageDelayed(MSG_ENTER_APP_WITH_URL, 10);
            }
        }
    }

    @Override
    public void configSkinStyles() {

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ENTER_APP) {
                startMainApp(null);
            } else if (msg.what == MSG_ENTER_APP_WITH_URL) {
                // The URL is read again here; analytics and the access-count request happen only
                // when it is non-empty, while startMainApp runs either way and opens just the tab
                // bar for an empty URL.
                GuideItem item = guideList.get(0);

                String url = item.getUrl();

                if (url != null && url.length() > 0) {

                    Properties properties = new Properties();

                    properties.put("id", item.getId());

                    EvAnalysisUtil.event(DynamicGuideActivity.this, "event_guide_ad_enter_" + item.getId(), properties);


                    Properties adProperties = new Properties();

                    adProperties.put("param", item.getId());
                    adProperties.put("param1", item.getPosition());
                    adProperties.put("param2", GuideItem.getPositionName(item.getPosition()));

                    EvAnalysisUtil.event(DynamicGuideActivity.this, "event_ad_enter", adProperties);

                    onActivityEnter(item);
                }

                startMainApp(url);
            } else if (msg.what == MSG_COUNT_DOWN) {
                cnt--;

                // When the count reaches 0 the timer is stopped; ticks already queued then find it
                // below 0 and do nothing, so the app is entered once by this path.
                if (cnt == 0) {
                    stopTimer();

                    mHandler.sendEmptyMessageDelayed(MSG_ENTER_APP, 10);
                } else if (cnt > 0) {
                    // Only positive counts update the button, showing the remaining seconds after
                    // "跳过".
                    btnSkip.setText("跳过 " + cnt + "s");
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reports the entered item's id to the server; every callback is empty, so the outcome changes
     * nothing here.
     */
    private void onActivityEnter(GuideItem item) {

        if (item != null) {
            OtherBusiness.accessActivityCount(item.getId(), new EvHttpResponseListener<EvBaseResponse>() {
                @Override
                public void onSuccessful(EvBaseResponse response) {

                }

                @Override
                public void onFailure(String errorReason, int errorType) {

                }

                @Override
                public void onCompleted() {

                }
            });

        }
    }
}
