/*
 * First-run guide of three full-screen images in a ViewPager with an indicator. A tap on the last
 * image posts a short delayed message. The handler then opens the tab bar screen and closes the
 * guide when a user is logged in, and otherwise starts the login flow through LanveRixLoginUtil.
 * The other pages ignore taps.
 */
package com.cynonex.kmanager.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppBaseActivity;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.LanveRixLoginUtil;
import com.lanverix.commonlib.util.EvLog;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;

/**
 * 引导界面
 *
 */
public class GuideActivity extends AppBaseActivity implements View.OnClickListener {
    private LayoutInflater inflate;
    /**
     * The page count and each page's image come from this array, so adding an entry adds a page
     * and moves the "last page" check in onClick.
     */
    private int[] images = {R.mipmap.guide_2351, R.mipmap.guide_2352, R.mipmap.guide_2353};
    private IndicatorViewPager indicatorViewPager;
    private LanveRixLoginUtil loginUtil;
    private static final int MSG_ENTER_APP = 1;

    @Override
    public void findViews() {
        setContentView(R.layout.activity_guide);

        inflate = LayoutInflater.from(getApplicationContext());

        // viewPager is declared further down and assigned here; onClick reads its current item.
        viewPager = getView(R.id.guide_viewpager);
        Indicator indicator = (Indicator) findViewById(R.id.guide_indicator);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListeners() {
        // The adapter is attached in setListeners, so the pager has no pages until that runs after
        // findViews.
        IndicatorViewPager.IndicatorViewPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            /**
             * tabs在这里是不可见的，所以可以不用写样式
             */
            @Override
            public View getViewForTab(int position, View convertView, ViewGroup container) {
                // Indicator tab views are inflated once and reused without any per-position
                // styling.
                if (convertView == null) {
                    convertView = inflate.inflate(R.layout.layout_guide_indicator, container, false);
                }

                return convertView;
            }


            @Override
            public View getViewForPage(int position, View convertView, ViewGroup container) {
                if (convertView == null) {
                    convertView = inflate.inflate(R.layout.layout_guide_image, container, false);
                }
                convertView.setBackgroundColor(Color.WHITE);
                ImageView imageView = convertView.findViewById(R.id.guide_image);
                imageView.setImageResource(images[position]);
                // Every page routes taps to the activity's onClick, which decides by the pager's
                // current item rather than by the view tapped.
                convertView.setOnClickListener(GuideActivity.this);

                return convertView;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager treat every page as changed, so all pages are
                // rebuilt whenever the adapter reports a data change.
                return PagerAdapter.POSITION_NONE;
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


    ViewPager viewPager;

    // 点击最后一页后进入应用
    @Override
    public void onClick(View v) {
        Log.i(TAG, "点击页面:" + viewPager.getCurrentItem());
        // With three images the last index is 2, so only a tap while page 2 is showing continues.
        if (viewPager.getCurrentItem() == (images.length - 1)) {
            // The app is entered from the handler after a 10ms delay rather than inside the click
            // callback.
            mHandler.sendEmptyMessageDelayed(MSG_ENTER_APP, 10);
        }
    }

    @Override
    public void configSkinStyles() {

    }

    /**
     * Created during field setup on the thread that builds the activity, so messages are handled
     * on that thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ENTER_APP) {
                // 已经登录了，直接进入主页；没有登录就进入登录页
                if (LoginBusiness.isUserLogined()) {
                    EvLog.i("用户登录成功:" + AppShareDataManager.getInstance().mCurrentUser.getUid());
                    EvLog.i("AccessToken" + AppShareDataManager.getInstance().mAccessToken);
                    startActivity(EvTabBarActivity.class, null);
                    // The guide finishes after opening the tab bar screen, so Back does not return
                    // to it.
                    finish();
                } else {
                    EvLog.i("进入登录页面");
                    // The login helper is created on first use and reused if the last page is
                    // tapped again.
                    if (loginUtil == null)
                        loginUtil = LanveRixLoginUtil.getUtil(GuideActivity.this);
                    loginUtil.decideLogin();

                }
            }
            super.handleMessage(msg);
        }
    };
}
