/*
 * Hosts the app's home screen: a four-page pager of prebuilt fragments (day orders, room status,
 * discover, user) driven by a bottom tab bar, with a navigation bar whose left, title and right
 * views are rebuilt for each page. All page changes go through the pager, and its onPageSelected
 * handler is the only place mCurrentIdx changes, so most button handlers check that index before
 * acting on arrFragment. The current user, current store, access token and small cached strings
 * live in the AppShareDataManager singleton, which this activity reads and rewrites when stores
 * are chosen, confirmed or refreshed. Push, widget and promotion data arrive through intents or
 * cached keys and become delayed page launches. EventBus events from elsewhere drive foreground
 * refreshes, logout, tab switches, skin changes and the discover badge.
 */
package com.cynonex.kmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.cynonex.kmanager.R;
import com.cynonex.kmanager.adapter.HomeCompanyAdapter;
import com.cynonex.kmanager.api.LoginResponse;
import com.cynonex.kmanager.api.UnReadMessageResponse;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.base.AppNavigationActivity;
import com.cynonex.kmanager.base.EvTbsWebFragment;
import com.cynonex.kmanager.bean.Store;
import com.cynonex.kmanager.bean.User;
import com.cynonex.kmanager.business.FindBusiness;
import com.cynonex.kmanager.business.HomeBusiness;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.business.MessageBusiness;
import com.cynonex.kmanager.fragment.DayOrderFragment;
import com.cynonex.kmanager.fragment.DiscoverFragment;
import com.cynonex.kmanager.fragment.RealRoomStatuFragment;
import com.cynonex.kmanager.fragment.UserFragment;
import com.cynonex.kmanager.receiver.BroadcastReveiveUpdateUIListener;
import com.cynonex.kmanager.receiver.InvalidTokenReceiver;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.cynonex.kmanager.util.LanveRixDarkModeUtil;
import com.cynonex.kmanager.util.SensorManagerHelper;
import com.example.zhouwei.library.CustomPopWindow;
import com.lanverix.commonlib.base.EvBaseFragment;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.ui.view.EvViewPager;
import com.lanverix.commonlib.ui.view.tab.EvTabBar;
import com.lanverix.commonlib.ui.view.tab.EvTabItem;
import com.lanverix.commonlib.util.EvActivityManager;
import com.lanverix.commonlib.util.EvDateTimeUtil;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.EvToastUtil;
import com.lanverix.commonlib.util.ScreenUtils;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;

import me.leolin.shortcutbadger.ShortcutBadger;

import q.rorbin.badgeview.QBadgeView;

import skin.support.content.res.SkinCompatResources;

/**
 * 应用首页，将所有Fragment界面管理起来
 */
public class EvTabBarActivity extends AppNavigationActivity implements EvTabBar.OnTabBarClickListener {

    /**
     * Static, so it is shared by every instance of this activity. It is set in onResume and
     * cleared in onPause, and the shake handler reads it so the first page's H5 receives a shake
     * only while this screen is in front.
     */
    public static boolean isForeground = false;
    private Button btnTitle;
    private FrameLayout btnTitleContainer;
    private EvTabBar mTabBar;
    private EvViewPager mViewPager;
    /**
     * Index of the visible page. It starts at 0, matching the initial setCurrentTab(0), and
     * changes only in onPageSelected. Click handlers on navigation buttons compare against it, so
     * a button left over from another page does nothing.
     */
    private int mCurrentIdx;
    /**
     * arrTab and arrFragment are parallel lists built in initData: the adapter takes its count
     * from arrTab and its pages from arrFragment, so both must keep the same order and length.
     */
    private ArrayList<EvTabItem> arrTab;
    private ArrayList<EvBaseFragment> arrFragment;
    /**
     * Badge on the message button of page 0. It is built again each time refreshNavigationUI(0)
     * runs, and stays null until then, which is why every use checks for null.
     */
    private QBadgeView vBadge = null;
    private IntentFilter intentFilter;
    private InvalidTokenReceiver invalidTokenReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private View vDiscoverTitle;
    private View lineService;

    private View btnChangeStore;
    private TextView btnChangeStoreTitle;
    private ImageView btnChangeStoreArr;
    private ImageView btnChangeStoreIcon;

    private CustomPopWindow ppwCompany;

    private CustomPopWindow confirmPopupWindow;
    private CustomPopWindow ppwActivity;

    /**
     * arrCompany holds every store of the current user. filteredArrCompany is what the store popup
     * list shows, and the list's click handler indexes into it, so the two stay in step with the
     * adapter.
     */
    private ArrayList<Store> arrCompany;
    private ArrayList<Store> filteredArrCompany;
    /**
     * Last unread count returned by the server. refreshNavigationUI reads it to restore the badge
     * when page 0 is shown again without waiting for a new request.
     */
    private int mUnreadMessageCount = 0;

    private CheckBox btnAgree;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EvLog.i(TAG, "首页 onNewIntent");
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String widget = bundle.getString("widget");
        if (widget != null) {
            int tabIndex = bundle.getInt("tabIndex");
            onTabClickIndex(tabIndex);
        } else {
            String type = bundle.getString("type");
            String url = bundle.getString("url");
            String ext = bundle.getString("ext");
            dealNotification(type, url, ext, 1500);
        }
    }

    /**
     * 注册action的广播接收器
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sends two analytics events, then sets up the invalid-token receiver and the shake
        // helper. The login time is formatted to minutes, so 15:07 on a given day yields a string
        // ending in "1507". The dark-mode flag is sent as 1 or 0.
        super.onCreate(savedInstanceState);


        Properties p = new Properties();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        Date currentTime = new Date(System.currentTimeMillis());
        String loginTime = sdf.format(currentTime);
        if (loginTime != null) {
            p.put("param", loginTime);
        }
        EvLog.i("用户登入时间为:" + loginTime);
        EvAnalysisUtil.event(this, "event_user_enter", p);

        Properties p_darkmode = new Properties();
        p_darkmode.put("param", DarkModeSettingActivity.isCurrentDarkMode() ? 1 : 0);
        EvAnalysisUtil.event(this, "event_dark_mode_type", p_darkmode);



        //设置广播接收器监听无效token
        invalidTokenReceiver = new InvalidTokenReceiver();
        // The receiver forwards to this listener. Only what == 0 leads to the invalid-token
        // dialog; other values are ignored here.
        invalidTokenReceiver.setmListener(new BroadcastReveiveUpdateUIListener() {
            @Override
            public void UpdateUI(int what, Object response) {
                if (what == 0) {
                    showInvalidUserTokenDialog();
                }
            }
        });

        //设置接收器过滤器
        intentFilter = new IntentFilter();
        // Only local broadcasts with exactly this action reach the receiver, because registration
        // goes through LocalBroadcastManager rather than the system-wide registry.
        intentFilter.addAction("com.cynonex.kmanager.invalidtoken");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        localBroadcastManager.registerReceiver(invalidTokenReceiver, intentFilter);

        // mCurrentUser is dereferenced without a null check, so a user must already be loaded when
        // this activity is created.
        if (!AppShareDataManager.getInstance().mCurrentUser.isTestUser()) {
            requestStrongPermission(null);
        }

        sensorHelper = new SensorManagerHelper(this);
        // A shake while this screen is in front and on page 0 sends "onShakingTriggered" to the
        // first fragment's H5 page, if it is a web fragment. In every case detection is resumed
        // 2000 ms later through resumeShaking.
        sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
            @Override
            public void onShake() {
                EvLog.i("SensorManagerHelper-onShake");
                if (isForeground && mCurrentIdx == 0) {
                    EvBaseFragment frag = arrFragment.get(0);
                    if (frag instanceof EvTbsWebFragment) {
                        ((EvTbsWebFragment) frag).sendCMDToH5("onShakingTriggered", null);
                    }
                }
                new Handler().postDelayed(new Runnable() {// 2秒后开启监听
                    @Override
                    public void run() {
                        // onDestroy may have released the helper in the meantime.
                        if (sensorHelper != null) {
                            sensorHelper.resumeShaking();// 恢复摇一摇检测
                        }
                    }
                }, 2000);
            }
        });
    }

    /**
     * Created in onCreate, started and stopped by onPageSelected so it runs only while page 0 is
     * selected, and set to null in onDestroy. The delayed resume in the shake handler checks for
     * that null.
     */
    private SensorManagerHelper sensorHelper;

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registration with the same LocalBroadcastManager and stops the shake
        // helper. It then drops the references; the delayed shake runnable relies on sensorHelper
        // becoming null.
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(invalidTokenReceiver);
        localBroadcastManager = null;
        invalidTokenReceiver = null;
        intentFilter = null;
        sensorHelper.stop();
        sensorHelper = null;
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        String msgpush_type = AppShareDataManager.getInstance().getCacheString("push_type");
        String msgpush_url = AppShareDataManager.getInstance().getCacheString("push_url");
        String msgpush_ext = AppShareDataManager.getInstance().getCacheString("push_ext");
        dealNotification(msgpush_type, msgpush_url, msgpush_ext, 1000);

        //处理活动弹窗
        String msg_type = AppShareDataManager.getInstance().getCacheString("msg_type");
        String msg_image = AppShareDataManager.getInstance().getCacheString("msg_image");
        String msg_url = AppShareDataManager.getInstance().getCacheString("msg_url");
        String msg_ext = AppShareDataManager.getInstance().getCacheString("msg_ext");

        dealActivity(msg_type, msg_image, msg_url, msg_ext);

        if (mCurrentIdx == 0) {
            refreshUnReadMessageBadge();
        }

        boolean isEnabled = NotificationManagerCompat.from(getApplication()).areNotificationsEnabled();
        if (!isEnabled) {
            // The prompt is skipped when the cached "ignore_date" equals today's date string.
            // Choosing ignore stores today's string, so the dialog returns once the formatted date
            // differs; choosing open goes to the app's system settings.
            String today = EvDateTimeUtil.date2Str(new Date(), EvDateTimeUtil.FORMAT_YMD);
            String date = AppShareDataManager.getInstance().getCacheString("ignore_date");
            if (EvStringUtil.isNotEmpty(date) && date.equalsIgnoreCase(today)) {
                EvLog.e(TAG, "今天已经忽略过了");
            } else {
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
                        .title(R.string.app_name)
                        .iconRes(R.mipmap.ic_launcher)
                        .content(R.string.invalite_notification)
                        .canceledOnTouchOutside(false)
                        .negativeText(R.string.ignore)
                        .positiveText(R.string.open)
                        .onNegative((dialog, which) -> {
                            //忽略，缓存忽略的日期在日期一天内不再提示
                            AppShareDataManager.getInstance().cacheString(today, "ignore_date");
                        }).onPositive((dialogInterface, which) -> {
                            enterNotificationSetting();
                        });
                MaterialDialog materialDialog = dialogBuilder.show();
                LanveRixDarkModeUtil.configMaterialDialog(materialDialog,this);
            }
        }

        // The bounds check keeps this safe before arrFragment is populated or for an unexpected
        // index. "onShow" here is paired with "onHide" in onPause for the same page.
        if (mCurrentIdx >= 0 && mCurrentIdx < arrFragment.size()) {
            EvBaseFragment frag = arrFragment.get(mCurrentIdx);
            if (frag instanceof EvTbsWebFragment) {
                ((EvTbsWebFragment) frag).sendCMDToH5("PageStatusChange", "onShow");
            }
        }
        refreshArticleUnreadCnt();
    }

    /**
     * Builds an intent for the system application-details screen of this package, using a
     * "package:" URI built from getPackageName(). FLAG_ACTIVITY_NEW_TASK is added to the intent.
     */
    private void enterNotificationSetting() {
        Intent localIntent = new Intent();
        // 跳转到应用详情设置页：
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(localIntent);
    }

    /**
     * Only the "banner" type, compared ignoring case and with both an image and a link, produces a
     * popup. The popup appears 2000 ms later and only if the activity is not finishing by then.
     * The four cached keys are cleared on every call, whatever the type, so each cached message is
     * acted on at most once.
     */
    private void dealActivity(String msg_type, String msg_image, String msg_url, String msg_ext) {
        if (EvStringUtil.isNotEmpty(msg_type)) {
            EvLog.w(TAG, ">>> 显示活动弹窗");

            if (msg_type.equalsIgnoreCase("banner")) {
                if (EvStringUtil.isNotEmpty(msg_image) && EvStringUtil.isNotEmpty(msg_url)) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            EvLog.e(EvTabBarActivity.this.TAG, "弹出运营活动的窗口");
                            if (!isFinishing()) {
                                showActivityWindow(msg_image, msg_url, msg_ext);
                            }
                        }
                    }, 2000);
                }
            }
        }
        //然后在清理代码
        AppShareDataManager.getInstance().cacheString("", "msg_type");
        AppShareDataManager.getInstance().cacheString("", "msg_image");
        AppShareDataManager.getInstance().cacheString("", "msg_url");
        AppShareDataManager.getInstance().cacheString("", "msg_ext");

    }

    /**
     * The window is built lazily and reused while ppwActivity is non-null. Its dismiss listener
     * clears the field, so the next call builds a new window with the new image and link. Tapping
     * the image opens the link in the web activity, passing "ext" only when it is non-empty, and
     * then dismisses the window. It is shown centered at 270 by 400 dp, and every show logs
     * "event_activity".
     */
    private void showActivityWindow(String imgUrl, String msg_url, String msg_ext) {
        if (ppwActivity == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_home_activity, null);

            ImageView imageView = contentView.findViewById(R.id.iv_activity);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bunde = new Bundle();
                    bunde.putString("url", msg_url);
                    if (EvStringUtil.isNotEmpty(msg_ext)) {
                        bunde.putString("ext", msg_ext);
                    }
                    startActivity(EvTbsWebActivity.class, bunde);
                    if (ppwActivity != null) {
                        ppwActivity.dissmiss();
                    }
                }
            });
            RequestOptions options = new RequestOptions()
                    .priority(Priority.HIGH)
                    .fitCenter();
            Glide.with(getApplicationContext())
                    .load(imgUrl)
                    .apply(options)
                    .into(imageView);
            ppwActivity = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(contentView)
                    .size(ScreenUtils.dip2px(this, 270), ScreenUtils.dip2px(this, 400))
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .enableBackgroundDark(true)
                    .setBgDarkAlpha(0.7f)
                    .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (ppwActivity != null) {
                                ppwActivity = null;
                            }
                        }
                    })
                    .create();
        }
        ppwActivity.showAtLocation(vNavgationRootContainer, Gravity.CENTER, 0, 0);
        EvAnalysisUtil.event(this, "event_activity", null);
    }

    /**
     * Nothing happens unless both type and url are non-null. Type "1", compared ignoring case,
     * opens the day-order detail page even when url is empty. Any other type opens the web
     * activity, but an empty url returns before the push keys are cleared, so those cached values
     * stay as they were. Both launches run after the given delay: 1000 ms from onResume and 1500
     * ms from onNewIntent.
     */
    private void dealNotification(String type, String url, String ext, long delay) {
        if (type != null && url != null) {
            EvLog.i(TAG, "处理通知 type=" + type + " url = " + url + " ext = " + ext);
            if (type.equalsIgnoreCase("1")) {//跳转到日结订单页面

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Bundle bunde = new Bundle();
                        bunde.putString("url", url);
                        if (EvStringUtil.isNotEmpty(ext)) {
                            bunde.putString("ext", ext);
                        }
                        startActivity(DayOrderDetailActivity.class, bunde);
                    }
                }, delay);
            } else {//跳转到h5页面
                if (url.length() == 0) {
                    return;
                }
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Bundle bunde = new Bundle();
                        bunde.putString("url", url);
                        if (EvStringUtil.isNotEmpty(ext)) {
                            bunde.putString("ext", ext);
                        }
                        startActivity(EvTbsWebActivity.class, bunde);
                    }
                }, delay);
            }

            // Clearing happens right after scheduling, so the next onResume finds empty values and
            // does not open the same page twice.
            AppShareDataManager.getInstance().cacheString("", "push_type");
            AppShareDataManager.getInstance().cacheString("", "push_url");
            AppShareDataManager.getInstance().cacheString("", "push_ext");
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: the flag stops shake forwarding, and the current web page receives
        // "onHide".
        isForeground = false;
        super.onPause();
        if (mCurrentIdx >= 0 && mCurrentIdx < arrFragment.size()) {
            EvBaseFragment frag = arrFragment.get(mCurrentIdx);
            if (frag instanceof EvTbsWebFragment) {
                ((EvTbsWebFragment) frag).sendCMDToH5("PageStatusChange", "onHide");
            }
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        setCustomerContentLayout(R.layout.activity_tabbar);
        mTabBar = getView(R.id.tab_bar);
        mViewPager = getView(R.id.tab_viewpager);
    }

    @Override
    public void initData() {
        super.initData();

        btnChangeStore = LayoutInflater.from(this).inflate(R.layout.btn_change_store, null);

        btnChangeStoreTitle = btnChangeStore.findViewById(R.id.btn_change_store_tt);
        btnChangeStoreArr = btnChangeStore.findViewById(R.id.btn_change_store_arr);
        btnChangeStoreIcon = btnChangeStore.findViewById(R.id.btn_change_store_icon);
        btnChangeStoreIcon.setImageDrawable(SkinCompatResources.getDrawable(this, R.mipmap.ic_home_loc));


        // This non-clickable button is wrapped in a FrameLayout and centered. The container is
        // used as the title for pages 1 and 3, while page 2 replaces it with the discover header.
        btnTitle = new Button(this);
        btnTitle.setText(getString(R.string.app_name));
        btnTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
        btnTitle.setTextSize(20);
        btnTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        btnTitle.setClickable(false);
        btnTitleContainer = new FrameLayout(this);
        btnTitleContainer.addView(btnTitle);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        btnTitle.setLayoutParams(params);

        vNavgationBar.setCustomerLeftView(btnChangeStore);

        // The store switcher is the left view only on page 0, and the index check stops it from
        // opening the popup on any other page.
        btnChangeStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentIdx == 0) {
                    showCompanyChangePopupWindow();
                }
            }
        });

        vDiscoverTitle = LayoutInflater.from(this).inflate(R.layout.btn_discover_title, null);

        RelativeLayout btnDiscoverArticle = vDiscoverTitle.findViewById(R.id.btn_discover_article);
        View lineArticle = vDiscoverTitle.findViewById(R.id.line_discover_article);
        RelativeLayout btnDiscoverService = vDiscoverTitle.findViewById(R.id.btn_discover_service);
        lineService = vDiscoverTitle.findViewById(R.id.line_discover_service);

        // Marks the article sub-tab by showing its underline and hiding the service one, then
        // scrolls the discover fragment to its first page. updateDiscoverShare then sees the
        // service line gone and installs the refresh button. The cast assumes page 2 holds a
        // DiscoverFragment.
        btnDiscoverArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentIdx == 2) {
                    lineArticle.setVisibility(View.VISIBLE);
                    lineService.setVisibility(View.GONE);
                    ((DiscoverFragment) arrFragment.get(mCurrentIdx)).scrollPage(0);
                }
                updateDiscoverShare();
            }
        });

        // The service sub-tab does the reverse: it scrolls to page 1 and calls showMarket. Because
        // lineService is now visible, updateDiscoverShare installs the share button.
        btnDiscoverService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mCurrentIdx == 2) {
                    lineArticle.setVisibility(View.GONE);
                    lineService.setVisibility(View.VISIBLE);
                    DiscoverFragment fragment = (DiscoverFragment) arrFragment.get(mCurrentIdx);
                    fragment.scrollPage(1);
                    fragment.showMarket();
                }
                updateDiscoverShare();

            }
        });
        initializeForUserCompany();

        // Runs before arrTab exists; the page-0 branch of refreshNavigationUI never reads arrTab,
        // so this order works.
        refreshNavigationUI(0);

        //导航栏和底部栏
        arrTab = new ArrayList<>();
        // This order fixes the page indices used throughout: 0 day orders, 1 room status, 2
        // discover, 3 user. configSkinStyles lists its drawables in the same order.
        arrTab.add(new EvTabItem(R.drawable.selector_tab_home, R.string.tab_home, DayOrderFragment.class));
        arrTab.add(new EvTabItem(R.drawable.selector_tab_realroomstatu, R.string.realroomstatu, RealRoomStatuFragment.class));
        arrTab.add(new EvTabItem(R.drawable.selector_tab_find, R.string.tab_find, DiscoverFragment.class));
        arrTab.add(new EvTabItem(R.drawable.selector_tab_mine, R.string.tab_mine, UserFragment.class));

        // configSkinStyles runs after setupTabBar because it walks the tab bar's children to apply
        // skinned icons. configTabTitleColor runs after setCurrentTab(0) so the selected tab gets
        // the selected color.
        mTabBar.setupTabBar(arrTab, this);
        configSkinStyles();
        mTabBar.setCurrentTab(0);

        configTabTitleColor();

        arrFragment = new ArrayList<>();

        // Shared by the two web fragments at indices 0 and 1. Their page start, finish and error
        // switch this activity between its loading, content and retry states; title callbacks are
        // ignored.
        EvTbsWebFragment.EvWebFragmentListener listener = new EvTbsWebFragment.EvWebFragmentListener() {
            @Override
            public void onWebViewTitleLoaded(String title) {
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                showLoading();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                showContent();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                showRetry();
            }
        };

        DayOrderFragment dayOrderFragment = new DayOrderFragment();
        Bundle dayOrderBundle = new Bundle();
        dayOrderBundle.putString("url", EvNetworkConfig.getDayBusinessUrl());
        dayOrderBundle.putString("title", getString(R.string.tab_home));
        dayOrderFragment.setArguments(dayOrderBundle);
        arrFragment.add(dayOrderFragment);
        dayOrderFragment.setWebFragmentListener(listener);

        RealRoomStatuFragment realRoomStatuFragment = new RealRoomStatuFragment();
        Bundle roomStatusBundle = new Bundle();
        // Copies "ext" from the user's store with the same sec_id onto the current store object,
        // so flags derived from ext reflect the user's latest store list. user.getStores() is
        // iterated without a null check here.
        Store store = AppShareDataManager.getInstance().mCurrentStore;
        User user = AppShareDataManager.getInstance().mCurrentUser;
        if (store != null) {
            if (user != null) {
                for (Store _store : user.getStores()) {
                    if (_store.getSec_id().equals(store.getSec_id())) {
                        store.setExt(_store.getExt());
                    }
                }
            }
        }

        roomStatusBundle.putString("url", EvNetworkConfig.getRoomTransferUrl());
        roomStatusBundle.putString("title", getString(R.string.realroomstatu));
        realRoomStatuFragment.setArguments(roomStatusBundle);
        arrFragment.add(realRoomStatuFragment);
        realRoomStatuFragment.setWebFragmentListener(listener);

        DiscoverFragment discoverFragment = new DiscoverFragment();
        arrFragment.add(discoverFragment);

        arrFragment.add(new UserFragment());


        // setOffscreenPageLimit(4) keeps all four pages alive while switching.
        // setScanScroll(false), together with a touch listener that consumes every event, disables
        // swiping, so pages change only through setCurrentItem.
        FragAdapter adapter = new FragAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setScanScroll(false);
        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                mCurrentIdx = pos;
                mTabBar.setCurrentTab(pos);
                refreshNavigationUI(pos);
                if (sensorHelper != null) {
                    if (mCurrentIdx == 0) {
                        sensorHelper.start();
                    } else {
                        sensorHelper.stop();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A widget tap that starts this page picks its tab as in onNewIntent.
        if (getIntent().getStringExtra("widget") != null) {
            onTabClickIndex(getIntent().getIntExtra("tabIndex", 0));
        }
    }

    /**
     * Rebuilds the navigation bar for the selected page. Page 0 has the store button, a message
     * button with badge and a down arrow. Other pages use a text title, with extra buttons on
     * pages 1 and 2, while page 3 hides the bar. Store names longer than 15 characters are cut: a
     * 20-character name shows its first 15 characters followed by "...".
     */
    private void refreshNavigationUI(int tabIndex) {
        if (tabIndex == 0) {
            setNavgationBarVisable(true);


            vNavgationBar.setCustomerLeftView(btnChangeStore);
            vNavgationBar.setCustomTitle(null);
            View rightView = setupRightButtonExt(R.mipmap.ic_home_message, true, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EvAnalysisUtil.event(EvTabBarActivity.this, "event_home_message", null);
                    startActivity(MessageHomeActivity.class, null);
                }
            });
            setRightButtonVisible(true);
            if (rightView != null) {
                // A new badge is attached to the freshly created right button each time. It is
                // hidden at first, and then set visible or invisible from the cached unread count
                // just below.
                vBadge = new QBadgeView(this);
                vBadge.bindTarget(rightView).setBadgeNumber(-1);
                vBadge.setBadgePadding(5, true);
                vBadge.stroke(SkinCompatResources.getColor(this, R.color.dm_blue_black), 3, true);
                vBadge.setGravityOffset(-1, 0, true);
                vBadge.setShowShadow(false);
                vBadge.setBadgeGravity(Gravity.END | Gravity.TOP);
                vBadge.setVisibility(View.GONE);
            }

            if (mUnreadMessageCount > 0) {
                if(vBadge != null){
                    vBadge.setVisibility(View.VISIBLE);
                }
            } else {
                if (vBadge != null) {
                    vBadge.setVisibility(View.INVISIBLE);
                }
            }
            if (AppShareDataManager.getInstance().mCurrentStore != null) {
                String company = AppShareDataManager.getInstance().mCurrentStore.getName();
                if (company != null && company.length() > 15) {
                    btnChangeStoreTitle.setText(String.format("%s...", company.substring(0, 15)));
                } else {
                    btnChangeStoreTitle.setText(company);
                }
            }
            refreshNavigationTitleArrow(true);

        } else {
            vNavgationBar.setCustomerLeftView(null);
            vNavgationBar.setCustomTitle(btnTitleContainer);

            setNavgationBarVisable(true);
            btnTitle.setText(getString(arrTab.get(tabIndex).titleResId));
            btnTitle.setCompoundDrawables(null, null, null, null);
            // Re-syncs the current store's ext from the user's list before checking isOldJingtong,
            // because the room-status buttons depend on it. Stores for which that check is true
            // get a prompt button and a refresh button. Every other store, including a null one,
            // gets a single query button.
            if (tabIndex == 1) {
                setLeftButtonVisible(false);
                Store store = AppShareDataManager.getInstance().mCurrentStore;
                User user = AppShareDataManager.getInstance().mCurrentUser;
                EvLog.e(TAG,"currentUser:"+EvGsonUtil.toJson(user));
                if (store != null) {
                    if (user != null) {
                        for (Store _store : user.getStores()) {
                            if (_store.getSec_id().equals(store.getSec_id())) {
                                store.setExt(_store.getExt());
                            }
                        }
                    }
                }
                EvLog.e(TAG,"currentStore:"+EvGsonUtil.toJson(store));
                if (store != null && store.isOldJingtong()) {
                    //老京通店面
                    setupRightButton(R.mipmap.btn_room_prompt, "房态说明", true, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (mCurrentIdx == 1) {
                                EvBaseFragment fragment = arrFragment.get(mCurrentIdx);
                                ((EvTbsWebFragment) fragment).sendCMDToH5("showRoomPrompt", "");
                            }
                        }
                    });
                    setupRightButton(R.mipmap.btn_room_refresh, "刷新", false, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (mCurrentIdx == 1) {
                                EvBaseFragment fragment = arrFragment.get(mCurrentIdx);
                                ((EvTbsWebFragment) fragment).reloadWebView();
                            }
                        }
                    });
                } else {
                    setupRightButton(R.mipmap.ic_room_add, "查询", true, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (mCurrentIdx == 1) {
                                EvBaseFragment fragment = arrFragment.get(mCurrentIdx);
                                ((EvTbsWebFragment) fragment).sendCMDToH5("showRoomNav", "");
                            }
                        }
                    });
                }

                setRightButtonVisible(true);
                // When reached from onPageSelected, mCurrentIdx is already 1, so selecting the
                // room-status page always asks its H5 to refresh. The cast assumes page 1 holds an
                // EvTbsWebFragment.
                if (mCurrentIdx == 1) {
                    EvBaseFragment fragment = arrFragment.get(mCurrentIdx);
                    ((EvTbsWebFragment) fragment).sendCMDToH5("refreshRoomStatus", "");
                }

            } else if (tabIndex == 2) {
                setNavgationBarVisable(true);
                setLeftButtonVisible(false);
                vNavgationBar.setCustomTitle(vDiscoverTitle);
                updateDiscoverShare();
            } else if (tabIndex == 3) {
                // The user page has no navigation bar. Any loading state or progress dialog left
                // over from a web page is cleared before the bar is hidden.
                setLeftButtonVisible(false);
                setRightButtonVisible(false);
                showContent();
                hideProgressDialog();
                setNavgationBarVisable(false);
            }
        }
    }

    /**
     * Picks the right button from which discover underline is showing: share when the service line
     * is visible, otherwise a refresh that reloads every discover page. Both handlers act only
     * while page 2 is current.
     */
    private void updateDiscoverShare() {


        if (lineService.getVisibility() == View.VISIBLE) {
            setupRightButtonExt(R.mipmap.ic_service_share, true, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mCurrentIdx == 2) {
                        EvBaseFragment fragment = arrFragment.get(mCurrentIdx);
                        ((DiscoverFragment) fragment).doSharePage();
                    }
                }
            });
        } else {
            setupRightButtonExt(R.mipmap.btn_room_refresh, true, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mCurrentIdx == 2) {
                        EvBaseFragment fragment = arrFragment.get(mCurrentIdx);
                        ((DiscoverFragment) fragment).reloadAll();
                    }
                }
            });

        }
        setRightButtonVisible(true);

    }


    /**
     * Passes no listener, so nothing in this method handles the result of the update.
     */
    private void refreshArticleUnreadCnt() {
        FindBusiness.updateArticleUnreadCnt(null);
    }

    /**
     * Finds the tab whose title text equals the find-tab string, rather than using its index, and
     * shows the count on its badge. For example, 3 shows "3", while 0 or less hides the badge. The
     * badges of all other tabs are hidden.
     */
    private void updateFindTabBadge(int numCnt) {

        if (mTabBar != null) {
            for (int index = 0; index < mTabBar.getChildCount(); index++) {
                View view = mTabBar.getChildAt(index);
                if (view instanceof LinearLayout) {

                    TextView txtTitle = view.findViewById(R.id.tab_title);
                    TextView txtBadge = view.findViewById(R.id.tab_badge);
                    if (txtTitle != null) {
                        if (txtTitle.getText() != null && txtTitle.getText().equals(getString(R.string.tab_find))) {
                            if (numCnt > 0) {
                                txtBadge.setText(String.valueOf(numCnt));
                                txtBadge.setVisibility(View.VISIBLE);
                            } else {
                                txtBadge.setVisibility(View.GONE);
                            }
                        } else {
                            txtBadge.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the server's unread count and shows or hides the message badge. When the count is
     * above zero, the user is logged in and is not a test user, it also sets the launcher icon
     * count where the launcher supports it. A count of zero leaves the launcher count as it was,
     * and failures are ignored.
     */
    private void refreshUnReadMessageBadge() {
        MessageBusiness.getUnReadMessageCount(new EvHttpResponseListener<UnReadMessageResponse>() {

            @Override
            public void onSuccessful(UnReadMessageResponse response) {
                EvTabBarActivity.this.mUnreadMessageCount = response.getData().getUnread();
                if (mUnreadMessageCount > 0) {
                    if(vBadge != null){
                        vBadge.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(vBadge != null){
                        vBadge.setVisibility(View.INVISIBLE);
                    }
                }
                int cnt = response.getData().getUnread();
                if (cnt > 0 && LoginBusiness.isUserLogined() && !AppShareDataManager.getInstance().mCurrentUser.isTestUser()) {
                    if (ShortcutBadger.isBadgeCounterSupported(EvTabBarActivity.this)) {
                        EvLog.e(TAG, "支持设置角标");
                        ShortcutBadger.applyCount(EvTabBarActivity.this, cnt);
                    } else {
                        EvLog.e(TAG, "不支持设置角标");
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {

            }

            @Override
            public void onCompleted() {

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        EvLog.e("onActivityResult处理结果:" + resultCode);
        if (requestCode == AppEvent.REQUEST_CODE_DATE_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                if (mCurrentIdx == 0) {
                    EvBaseFragment fragment = arrFragment.get(mCurrentIdx);
                    String result = Objects.requireNonNull(data.getExtras()).getString("result", "");// 得到新Activity 关闭后返回的数据
                    ((DayOrderFragment) fragment).sendCMDToH5("selectDateTimeCallBack", result);
                }
            }
        }
    }

    /**
     * 继承自基类，设置按钮的监听器
     */
    @Override
    public void setListeners() {
        super.setListeners();
    }

    @Override
    public void configSkinStyles() {
        super.configSkinStyles();

        if (btnChangeStoreIcon != null) {
            btnChangeStoreIcon.setImageDrawable(SkinCompatResources.getDrawable(this, R.mipmap.ic_home_loc));
        }
        if (vNavgationBar != null) {
            vNavgationBar.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_home_navigation));
        }
        if (vBadge != null) {
            vBadge.stroke(SkinCompatResources.getColor(this, R.color.dm_blue_black), 3, true);
        }
        if (mTabBar != null) {
            mTabBar.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
            List<Integer> drawables = new ArrayList<>();
            drawables.add(R.drawable.selector_tab_home);
            drawables.add(R.drawable.selector_tab_realroomstatu);
            drawables.add(R.drawable.selector_tab_find);
            drawables.add(R.drawable.selector_tab_mine);

            for (int i = 0; i < mTabBar.getChildCount(); i++) {
                View view = mTabBar.getChildAt(i);
                if (view instanceof LinearLayout) {
                    LinearLayout laySubView = (LinearLayout) view;

                    ImageView imgTab = laySubView.findViewById(R.id.tab_image);
                    TextView txtTitle = laySubView.findViewById(R.id.tab_title);
                    if (imgTab != null) {
                        imgTab.setImageDrawable(SkinCompatResources.getDrawable(this, drawables.get(i)));
                    }
                    if (txtTitle != null) {
                        txtTitle.setTextColor(SkinCompatResources.getColor(this, R.drawable.txt_tab_title));
                    }
                }
            }
        }
        configTabTitleColor();

    }

    /**
     * Colors each tab title by whether its LinearLayout is selected, so it must run after any
     * change of selection.
     */
    private void configTabTitleColor() {
        if (mTabBar != null) {
            for (int i = 0; i < mTabBar.getChildCount(); i++) {
                View view = mTabBar.getChildAt(i);
                if (view instanceof LinearLayout) {
                    LinearLayout laySubView = (LinearLayout) view;
                    TextView txtTitle = laySubView.findViewById(R.id.tab_title);
                    if (txtTitle != null) {
                        if (laySubView.isSelected()) {
                            txtTitle.setTextColor(SkinCompatResources.getColor(this, R.color.dm_tab_title_select));
                        } else {
                            txtTitle.setTextColor(SkinCompatResources.getColor(this, R.color.dm_tab_title));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTabBarChange(int prevIdx, int nextIdx) {

    }

    /**
     * 实现OnTabBarClick接口
     */
    @Override
    public void onTabClick(EvTabItem tabItem) {
        onTabClickIndex(arrTab.indexOf(tabItem));
        configTabTitleColor();
    }

    /**
     * Switches without animation. onPageSelected then updates the index, tab bar, navigation bar
     * and shake helper. Pages 1 to 3 log an analytics event; page 0 logs none.
     */
    private void onTabClickIndex(int idx) {
        mViewPager.setCurrentItem(idx, false);
        if (idx == 1) {
            EvAnalysisUtil.event(this, "event_home_real_roomstatu", null);
        } else if (idx == 2) {
            EvAnalysisUtil.event(this, "event_home_find_index", null);
        } else if (idx == 3) {
            EvAnalysisUtil.event(this, "event_home_mine_index", null);
        }
    }

    /**
     * Serves the prebuilt fragments from arrFragment by position instead of creating new ones, and
     * takes its page count from arrTab.
     */
    public class FragAdapter extends FragmentPagerAdapter {

        FragAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public EvBaseFragment getItem(int idx) {
            return arrFragment.get(idx);
        }

        @Override
        public int getCount() {
            return arrTab.size();
        }
    }

    /**
     * Time of the last back press in milliseconds, or 0 before any press.
     */
    long lastPressTime = 0;

    @Override
    public void onBackPressed() {
        if ((new Date().getTime() - lastPressTime) < 1000) {
            EvActivityManager.getInstance().finishAllActivityAndClose();
        } else {
            lastPressTime = new Date().getTime();
            EvToastUtil.showLong(this, "再按一次返回键退出");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    //返回导航栏占位view
    @Override
    public Object getPlaceHolder() {
        return mViewPager;
    }

    /**
     * 初始化用户可用的公司信息列表
     * 如果用户当前未选中公司，则优先选中之前登录的公司，否则选中首个可用公司
     */
    private void initializeForUserCompany() {
        arrCompany = new ArrayList<>();
        if (AppShareDataManager.getInstance().mCurrentUser != null && AppShareDataManager.getInstance().mCurrentUser.getStores() != null) {
            arrCompany.addAll(AppShareDataManager.getInstance().mCurrentUser.getStores());
        }
        filteredArrCompany = new ArrayList<>();
        filteredArrCompany.addAll(arrCompany);
        String company = getString(R.string.app_name);
        btnChangeStoreTitle.setText(company);  //设置默认名称

        if (arrCompany.isEmpty()) {
            return;
        }

        //如果用户选择的当前公司为空，那么选中之前登陆公司或者可用的公司中的首个
        if (AppShareDataManager.getInstance().mCurrentStore == null) {
            // Example of the choice: stores A (not usable), B (usable) and C (usable) with cached
            // id "y" that matches none gives B. A cached id equal to A's sec_id, compared ignoring
            // case, gives A even though it is not usable. If several stores match, the last one
            // wins because the loop does not stop.
            String lastCompanyId = AppShareDataManager.getInstance().getCacheString("last_company_id");
            Store selectedStore = null;
            Store firstAvaiableStore = null;
            for (Store store : arrCompany) {
                if (store.isStorePlugSuccess()) {
                    if (firstAvaiableStore == null) {
                        firstAvaiableStore = store;
                    }
                }
                if (lastCompanyId != null && lastCompanyId.length() > 0 && lastCompanyId.equalsIgnoreCase(store.getSec_id())) {
                    selectedStore = store;
                }
            }
            if (selectedStore != null) {
                AppShareDataManager.getInstance().mCurrentStore = selectedStore;
            } else {
                if (firstAvaiableStore != null) {
                    //选中可用的首个
                    AppShareDataManager.getInstance().mCurrentStore = firstAvaiableStore;
                } else {
                    //都不可用时选中列表中的首个
                    AppShareDataManager.getInstance().mCurrentStore = arrCompany.get(0);
                }
            }
        }
        didChangeCompany(AppShareDataManager.getInstance().mCurrentStore);
    }

    /**
     * 切换公司后触发相关操作
     */
    private void didChangeCompany(Store store) {
        if (store == null) {
            return;
        }
        AppShareDataManager.getInstance().mCurrentStore = store;
        AppShareDataManager.getInstance().cacheString(store.getSec_id(), "last_company_id");

        if (store.getName() != null && store.getName().length() > 15) {
            btnChangeStoreTitle.setText(String.format("%s...", store.getName().substring(0, 15)));
        } else {
            btnChangeStoreTitle.setText(store.getName());
        }
        AppEvent event = new AppEvent();
        event.eventType = AppEvent.EVENT_COMPANY_CHANGED;
        EventBus.getDefault().post(event);

        if (AppShareDataManager.getInstance().mCurrentUser == null) {
            return;
        }
        if (AppShareDataManager.getInstance().mCurrentUser.isUserConfirm()) {
            //如果已经用户确认过了，那么刷新首页webview即可
            if (arrFragment != null && arrFragment.size() > 0) {
                ((DayOrderFragment) arrFragment.get(0)).reloadWebView();
            }
        } else {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUserConfirmPopupWindow();
                }
            }, 100);
        }
    }

    /**
     * Built lazily, and its dismiss listener clears the field, so each showing builds the window
     * again with the box checked. Tapping the text opens the service-protocol page. Confirm
     * requires the box to be checked, then dismisses and sends the confirmation. Cancel only
     * dismisses, so the user stays unconfirmed and the popup returns on the next store change.
     */
    private void showUserConfirmPopupWindow() {
        if (confirmPopupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_home_confirm, null);
            contentView.findViewById(R.id.content_tt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bunde = new Bundle();
                    bunde.putString("title", getString(R.string.service_protocol));
                    bunde.putString("url", EvNetworkConfig.getServiceProtocolUrl());
                    bunde.putString("pagetag", "ServiceProtocolPage");
                    startActivity(EvTbsWebActivity.class, bunde);
                }
            });

            btnAgree = contentView.findViewById(R.id.confirm_btn_agree);
            btnAgree.setChecked(true);
            Button btnSure = contentView.findViewById(R.id.confirm_btn_sure);
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!btnAgree.isChecked()) {
                        EvToastUtil.showLong(EvTabBarActivity.this, "请阅读并同意数据协议");
                        return;
                    }
                    if (confirmPopupWindow != null) {
                        confirmPopupWindow.dissmiss();
                    }
                    loadUserConfirmAction();
                }
            });
            Button btnCancel = contentView.findViewById(R.id.confirm_btn_cencel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmPopupWindow != null) {
                        confirmPopupWindow.dissmiss();
                    }
                }
            });

            confirmPopupWindow = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(contentView)
                    .size(ScreenUtils.dip2px(this, 280), ScreenUtils.dip2px(this, 280))
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .enableBackgroundDark(true)
                    .setBgDarkAlpha(0.7f)
                    .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (confirmPopupWindow != null) {
                                confirmPopupWindow = null;
                            }
                        }
                    })
                    .create();
        }
        confirmPopupWindow.showAtLocation(vNavgationRootContainer, Gravity.CENTER, 0, 0);
    }

    /**
     * Sends the confirmation with the access token and the uid as a string; mCurrentUser must be
     * non-null here. On success it marks the user confirmed, saves the user locally and reloads
     * page 0 if it is showing. onCompleted hides the progress dialog, and failures show the
     * server's message.
     */
    private void loadUserConfirmAction() {
        EvLog.i(TAG, "发送用户确认请求");
        showProgressDialog("正在加载中...");
        HomeBusiness.confirmation(AppShareDataManager.getInstance().mAccessToken, "" + AppShareDataManager.getInstance().mCurrentUser.getUid(), new EvHttpResponseListener() {
            @Override
            public void onSuccessful(Object o) {
                // The listener is raw, so the result arrives as Object and is cast to
                // EvBaseResponse to read its message.
                EvBaseResponse response = (EvBaseResponse) o;
                EvToastUtil.showLong(EvTabBarActivity.this, response.getMsg());
                AppShareDataManager.getInstance().mCurrentUser.setConfirmation(1);
                LoginBusiness.saveUserInfoToLocal();

                if (mCurrentIdx == 0) {
                    ((DayOrderFragment) arrFragment.get(mCurrentIdx)).reloadWebView();
                }
            }

            @Override
            public void onCompleted() {
                hideProgressDialog();
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                EvToastUtil.showLong(EvTabBarActivity.this, errorMsg);
            }
        });
    }


    //切换门店视图相关
    private void showCompanyChangePopupWindow() {

        filteredArrCompany = new ArrayList<>();
        filteredArrCompany.addAll(arrCompany);
        if (ppwCompany == null) {
            //计算弹窗大小
            int height = Math.min(150, 20 + filteredArrCompany.size() * 35);
            if (filteredArrCompany.size() > 10) {
                height += 44;
            }
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_home_company, null);
            contentView.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
            ppwCompany = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(contentView)
                    .size(ScreenUtils.dip2px(this, 240), ScreenUtils.dip2px(this, height))
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .enableBackgroundDark(true)
                    .setBgDarkAlpha(0.8f)
                    .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            refreshNavigationTitleArrow(true);
                            ppwCompany = null;
                        }
                    })
                    .create();
            ListView listView = contentView.findViewById(R.id.home_lv_company);
            EditText txtSearch = contentView.findViewById(R.id.home_lv_search);
            // The search field appears only for more than 10 stores, the same threshold that adds
            // its height above.
            if (filteredArrCompany.size() > 10) {
                txtSearch.setVisibility(View.VISIBLE);
                txtSearch.setBackground(null);
                txtSearch.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
            } else {
                txtSearch.setVisibility(View.GONE);
            }

            listView.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));

            HomeCompanyAdapter adapter = new HomeCompanyAdapter(this, filteredArrCompany, R.layout.cell_home_company);
            listView.setAdapter(adapter);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setScrollBarFadeDuration(0);
            listView.setFastScrollAlwaysVisible(true);
            // Reads filteredArrCompany at click time; the search handler replaces the list and the
            // adapter together, so the position matches what is on screen. A store whose
            // isStorePlugSuccess is false only shows an explanatory dialog; any other store
            // becomes current.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                ppwCompany.dissmiss();
                Store store = filteredArrCompany.get(position);
                //判断是否用效
                if (!store.isStorePlugSuccess()) {
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
                            .title(R.string.app_name)
                            .iconRes(R.mipmap.ic_launcher)
                            .content(R.string.invalite_store)
                            .canceledOnTouchOutside(true)
                            .positiveText(R.string.close)
                            .onAny((dialog, which) -> dialog.dismiss());
                    MaterialDialog materialDialog = dialogBuilder.show();
                    LanveRixDarkModeUtil.configMaterialDialog(materialDialog,this);
                    return;
                }
                didChangeCompany(store);
            });
            //搜索
            txtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Whitespace is removed from the query before matching. A store matches when
                    // its name or the string form of "company_code" in its ext dict contains the
                    // query, ignoring case. An empty query restores the full list, and each change
                    // installs a new adapter on the new list.
                    String key = txtSearch.getText().toString().replaceAll("\\s","");
                    filteredArrCompany = new ArrayList<>();
                    if (key.isEmpty()) {
                        filteredArrCompany.addAll(arrCompany);
                    } else {
                        for (Store store : arrCompany) {
                            String company_code = String.valueOf(store.extDict().get("company_code"));
                            if (store.getName().toLowerCase().contains(key.toLowerCase()) || company_code.toLowerCase().contains(key.toLowerCase())) {
                                filteredArrCompany.add(store);
                            }
                        }
                    }
                    HomeCompanyAdapter adapter = new HomeCompanyAdapter(EvTabBarActivity.this, filteredArrCompany, R.layout.cell_home_company);
                    listView.setAdapter(adapter);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // Centers the popup under the store button and raises it 24 px. For example, a 720 px
        // popup under a 300 px button gives dx = 360 − 150 = 210, shifting it 210 px left.
        int dx = ppwCompany.getWidth() / 2 - btnChangeStore.getWidth() / 2;
        int dy = -24;
        ppwCompany.showAsDropDown(btnChangeStore, -dx, dy);
        refreshNavigationTitleArrow(false);
    }

    /**
     * The arrow points up while the store popup is open and down otherwise. The dismiss listener
     * restores the down arrow.
     */
    private void refreshNavigationTitleArrow(boolean isDown) {
        Drawable drawable = isDown ? ContextCompat.getDrawable(this, R.mipmap.ic_home_arrow_down_new) : ContextCompat.getDrawable(this, R.mipmap.ic_home_arrow_up_new);
        btnChangeStoreArr.setImageDrawable(drawable);
    }

    /**
     * EventBus
     */
    public void onEventMainThread(AppEvent evt) {
        if (evt.eventType == AppEvent.EVENT_APP_ENTER_FOREGROUND) {
            if (mCurrentIdx == 1) {
                EvLog.e(TAG, "!!!收到收到应用返回前台的通知,出发刷新房态信息");
                EvBaseFragment fragment = arrFragment.get(mCurrentIdx);
                ((EvTbsWebFragment) fragment).sendCMDToH5("refreshRoomStatus", "");
            }
            if (LoginBusiness.isUserLogined()) {
                // 增加用户信息更新
                String token = AppShareDataManager.getInstance().mAccessToken;
                String uid = "" + AppShareDataManager.getInstance().mCurrentUser.getUid();
                EvLog.i("从后台返回前台，更新用户信息 uid:" + uid);
                LoginBusiness.updateUserInfo(this, token, uid, new EvHttpResponseListener<LoginResponse>() {
                    @Override
                    public void onSuccessful(LoginResponse baseResponse) {
                        // Example: the old and new lists both hold 3 stores and the current
                        // store's ext is unchanged, so nothing is reselected. A changed ext keeps
                        // the current store but runs initializeForUserCompany again, which calls
                        // didChangeCompany. getExt() is compared with equalsIgnoreCase, so the new
                        // store's ext must not be null.
                        User oldUser = AppShareDataManager.getInstance().mCurrentUser;
                        Store store = AppShareDataManager.getInstance().mCurrentStore;
                        User newUser = baseResponse.getUser();
                        // A store-count change, an ext change, or a current store missing from the
                        // new list (isExtChange stays true) triggers a reselection below; a missing
                        // (or no) current store is dropped first when the new list has stores, so
                        // that one of them is chosen.
                        boolean isStoreSizeChange = oldUser.getStores().size() != newUser.getStores().size();
                        boolean isExtChange = true;
                        boolean isStoreRemoved = true;

                        for (Store _store : newUser.getStores()) {
                            if (store != null && _store.getSec_id().equalsIgnoreCase(store.getSec_id())) {
                                isStoreRemoved = false;
                                isExtChange = !_store.getExt().equalsIgnoreCase(store.getExt());
                                // The new ext is written onto the existing current-store object,
                                // which stays current, so it holds fresh data even though the user
                                // object is replaced below.
                                store.setExt(_store.getExt());
                                break;
                            }
                        }

                        // Token and user are replaced and saved before EVENT_USER_UPDATED is
                        // posted, so listeners read the new values; store reselection happens only
                        // after that event.
                        AppShareDataManager.getInstance().mAccessToken = baseResponse.getAccess_token();
                        AppShareDataManager.getInstance().mCurrentUser = baseResponse.getUser();
                        LoginBusiness.saveUserInfoToLocal();
                        Log.e(TAG, "更新用户信息成功 uid:" + baseResponse.getUser().getUid());
                        if (store != null) {
                            Log.e(TAG, "更新用户信息成功 company:" + store.getName() + " ext:" + store.getExt());
                        }
                        AppEvent userUpdatedEvent = new AppEvent();
                        userUpdatedEvent.eventType = AppEvent.EVENT_USER_UPDATED;
                        EventBus.getDefault().post(userUpdatedEvent);

                        if (!isStoreSizeChange && !isExtChange) {
                            Log.e(TAG, "商家信息未改变，无需更新");
                        } else {
                            if (isStoreRemoved && !newUser.getStores().isEmpty()) {
                                AppShareDataManager.getInstance().mCurrentStore = null;
                            }
                            initializeForUserCompany(); //若商家是否可用状态改变，那么从新登陆商家。
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {
                        //注意：这里不提示
                        EvLog.e(TAG, "获取用户信息失败:" + errorMsg);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
                //更新资讯消息数量
                refreshArticleUnreadCnt();
            }
        } else if (evt.eventType == AppEvent.EVENT_EXIT) {
            EvLog.e(TAG, "用户退出通知");
            startActivity(AppSplashActivity.class, null);
            finish();
        } else if (evt.eventType == AppEvent.EVENT_APP_SWITCH_TAB) {
            int postion = Integer.parseInt(String.valueOf(evt.data));
            onTabClickIndex(postion);
        } else if (evt.eventType == AppEvent.EVENT_CHANGE_SKIN_MODE) {
            EvLog.w(TAG, "change skin mode");
            configSkinStyles();

            // Only fragments that are EvTbsWebFragment are reskinned. Each one gets a fresh user
            // agent and a reload, so its web content picks up the new mode.
            if (arrFragment != null) {
                for (EvBaseFragment fragment : arrFragment) {
                    if (fragment instanceof EvTbsWebFragment) {
                        fragment.configSkinStyles();
                        ((EvTbsWebFragment) fragment).configUserAgent();
                        ((EvTbsWebFragment) fragment).reloadWebView();
                    }
                }
            }
            configTabTitleColor();
        } else if (evt.eventType == AppEvent.EVENT_UPDATE_FIND_TAB) {
            int unRead = Integer.parseInt(String.valueOf(evt.data));
            updateFindTabBadge(unRead);
        }
    }

}
