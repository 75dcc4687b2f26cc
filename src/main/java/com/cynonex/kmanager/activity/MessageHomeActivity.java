/*
 * Shows the message center: three fixed cells for the daily, weekly and monthly reports at the
 * top, and a list of rows built at runtime for every other message type below them. findViews
 * binds the cells and sets up pull-to-refresh, and initData adds badges to the three report icons.
 * onResume and each pull both call getMessageHomeData. Its response is stored in lstMessage, which
 * refreshUI turns into cell text, icons, badges and rows, and which onClick reads back through a
 * row's tag to open the chosen type. Report cells open ReportMessageActivity; other rows open
 * OtherMessageActivity and send a read-all request for that type.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cynonex.kmanager.R;
import com.cynonex.kmanager.api.MessageHomeResponse;
import com.cynonex.kmanager.base.AppNavigationActivity;
import com.cynonex.kmanager.bean.MessageHomeData;
import com.cynonex.kmanager.business.MessageBusiness;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.ScreenUtils;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.List;

import q.rorbin.badgeview.QBadgeView;

import skin.support.content.res.SkinCompatResources;

/**
 * 消息首页
 *
 */
public class MessageHomeActivity extends AppNavigationActivity implements View.OnClickListener {
    // 布局加载器
    private LayoutInflater inflate;
    // 下拉刷新容器
    private PtrClassicFrameLayout mRefreshContainer;
    // 上部分
    View vDayContainer;
    /**
     * Daily report cell parts; refreshUI fills them from the list entry whose type_id is 1, and
     * onClick compares clicks against vDayContainer.
     */
    ImageView ivDay;
    TextView tvDayTitle;
    TextView tvDayDesc;
    View vWeekContainer;
    /**
     * Weekly report cell parts, filled from the entry whose type_id is 2.
     */
    ImageView ivWeek;
    TextView tvWeekTitle;
    TextView tvWeekDesc;
    View vMonthContainer;
    /**
     * Monthly report cell parts, filled from the entry whose type_id is 3.
     */
    ImageView ivMonth;
    TextView tvMonthTitle;
    TextView tvMonthDesc;
    // 消息数据
    private List<MessageHomeData> lstMessage;
    // 上部分菜单
    LinearLayout vTopContainer;
    // 下部分菜单
    LinearLayout vListContainer;
    // Badge view
    // 日报
    private QBadgeView vBadgeDay = null;
    // 周报
    private QBadgeView vBadgeWeek = null;
    // 月报
    private QBadgeView vBadgeMonth = null;

    // #region 生命周期管理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for refreshUI, which inflates one row layout for each message type other than 1, 2
        // and 3.
        this.inflate = LayoutInflater.from(this);
    }

    @Override
    public void findViews() {
        super.findViews();
        // 自定义主体内容区域
        setCustomerContentLayout(R.layout.activity_message_home);
        // 日报
        vDayContainer = getView(R.id.v_msg_day);
        ivDay = getView(R.id.iv_day);
        tvDayTitle = getView(R.id.tv_title_day);
        tvDayDesc = getView(R.id.tv_desc_day);
        // 周报
        vWeekContainer = getView(R.id.v_msg_week);
        ivWeek = getView(R.id.iv_week);
        tvWeekTitle = getView(R.id.tv_title_week);
        tvWeekDesc = getView(R.id.tv_desc_week);
        // 月报
        vMonthContainer = getView(R.id.v_msg_month);
        ivMonth = getView(R.id.iv_month);
        tvMonthTitle = getView(R.id.tv_title_month);
        tvMonthDesc = getView(R.id.tv_desc_month);
        // 其他消息
        vTopContainer = getView(R.id.llyt_top_container);
        vListContainer = getView(R.id.llyt_list_container);
        // 下拉刷新
        mRefreshContainer = this.findViewById(R.id.refresh_container);
        // Resistance 1.7 makes the header move slower than the finger. With a ratio of 1.2, a
        // refresh fires only once the header is pulled to 1.2 times its own height.
        mRefreshContainer.setResistance(1.7f);
        mRefreshContainer.setRatioOfHeaderHeightToRefresh(1.2f);
        mRefreshContainer.setDurationToClose(200);
        mRefreshContainer.setDurationToCloseHeader(1000);
        // With false, the refresh starts on release rather than as soon as the threshold is
        // crossed. keepHeader holds the header on screen until refreshComplete is called in
        // getMessageHomeData.
        mRefreshContainer.setPullToRefresh(false);
        mRefreshContainer.setKeepHeaderWhenRefresh(true);
        mRefreshContainer.setLastUpdateTimeRelateObject(this);
        mRefreshContainer.disableWhenHorizontalMove(true);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mRefreshContainer.setHeaderView(header);
        mRefreshContainer.addPtrUIHandler(header);
        mRefreshContainer.disableWhenHorizontalMove(true);
        // Pulling down reloads the list; load-more is off because checkCanDoLoadMore always
        // returns false.
        mRefreshContainer.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Only lets the pull start when the content is scrolled to its top.
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // 开始刷新的回调
                frame.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getMessageHomeData(false);
                    }
                }, 100);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return false;
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

            }

        });

    }

    @Override
    public void initData() {
        super.initData();
        setNavgationTitle("消息中心");
        setDefaultBack();
        initBadgeViews();
    }

    /**
     * Attaches one QBadgeView to each report icon, starting at 0 so nothing shows until refreshUI
     * sets a count. The daily badge keeps offset 0 and shows the real count. Weekly and monthly
     * get padding 4, a transparent stroke of 2 and offset 4, and refreshUI gives them -1, which
     * QBadgeView draws as a plain dot. Each badge is created only when its icon was found;
     * otherwise the field stays null.
     */
    private void initBadgeViews() {
        if (ivDay != null) {
            vBadgeDay = new QBadgeView(this);
            vBadgeDay.bindTarget(ivDay).setBadgeNumber(0);
            vBadgeDay.setGravityOffset(0, 0, true);
            vBadgeDay.setShowShadow(false);
            vBadgeDay.setBadgeGravity(Gravity.END | Gravity.TOP);
        }
        if (ivWeek != null) {
            vBadgeWeek = new QBadgeView(this);
            vBadgeWeek.bindTarget(ivWeek).setBadgeNumber(0);
            vBadgeWeek.setBadgePadding(4,true);
            vBadgeWeek.stroke(getResources().getColor(R.color.transparent), 2, true);
            vBadgeWeek.setGravityOffset(4, 4, true);
            vBadgeWeek.setShowShadow(false);
            vBadgeWeek.setBadgeGravity(Gravity.END | Gravity.TOP);
        }
        if (ivMonth != null) {
            vBadgeMonth = new QBadgeView(this);
            vBadgeMonth.bindTarget(ivMonth).setBadgeNumber(0);
            vBadgeMonth.setBadgePadding(4,true);
            vBadgeMonth.stroke(getResources().getColor(R.color.transparent), 2, true);
            vBadgeMonth.setGravityOffset(4, 4, true);
            vBadgeMonth.setShowShadow(false);
            vBadgeMonth.setBadgeGravity(Gravity.END | Gravity.TOP);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the page, so counts and last messages reflect what was read
        // on the pages opened from here.
        getMessageHomeData(true);
    }

    @Override
    public void setListeners() {
        super.setListeners();
        // Only the three fixed cells are wired here; rows for other types get this listener as
        // refreshUI creates them.
        vDayContainer.setOnClickListener(this);
        vWeekContainer.setOnClickListener(this);
        vMonthContainer.setOnClickListener(this);
    }

    @Override
    public void configSkinStyles() {
        super.configSkinStyles();
        // Also called at the end of refreshUI, so rows added after the first styling pick up the
        // current skin too.
        vContent.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
        mRefreshContainer.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
        vTopContainer.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
        vListContainer.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
        vDayContainer.setBackground(SkinCompatResources.getDrawable(this, R.drawable.common_bg_cell));
        vWeekContainer.setBackground(SkinCompatResources.getDrawable(this, R.drawable.common_bg_cell));
        vMonthContainer.setBackground(SkinCompatResources.getDrawable(this, R.drawable.common_bg_cell));
        tvDayTitle.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));
        tvWeekTitle.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));
        tvMonthTitle.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));
        // Only RelativeLayout children are restyled, which are the inflated rows; the 1-pixel
        // divider Views keep their list_divider color.
        for (int i = 0; i < vListContainer.getChildCount(); i++) {
            View vChild  = vListContainer.getChildAt(i);
            if (vChild instanceof RelativeLayout) {
                vChild.setBackground(SkinCompatResources.getDrawable(this, R.drawable.common_bg_cell));
                TextView tvTitle = vChild.findViewById(R.id.tv_title);
                if (tvTitle != null) {
                    tvTitle.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));
                }
            }
        }
    }

    // #region 自定义事件
    @Override
    public void onClick(View v) {
        // Report cells pass type 1, 2 or 3 as a string, plus a fixed title. They also log an
        // analytics event whose name ends in the same number, e.g. event_message_type_2 for the
        // weekly cell.
        if (v == vDayContainer) {
            EvLog.i("进入日报");
            // 进入
            Bundle data = new Bundle();
            data.putString("type", "" + 1);
            data.putString("name", "营业日报");
            startActivity(ReportMessageActivity.class, data);
            EvAnalysisUtil.event(this, "event_message_type_" + 1, null);
        }else if (v == vWeekContainer) {
            EvLog.i("进入周报");
            // 进入
            Bundle data = new Bundle();
            data.putString("type", "" + 2);
            data.putString("name", "营业周报");
            startActivity(ReportMessageActivity.class, data);
            EvAnalysisUtil.event(this, "event_message_type_" + 2, null);
        }else if (v == vMonthContainer) {
            EvLog.i("进入月报");
            // 进入
            Bundle data = new Bundle();
            data.putString("type", "" + 3);
            data.putString("name", "营业月报");
            startActivity(ReportMessageActivity.class, data);
            EvAnalysisUtil.event(this, "event_message_type_" + 3, null);
        }else {
            // Any other click comes from a row built in refreshUI. Its tag is its index in the
            // whole lstMessage, not its position among the rows: for entries [daily, weekly, type
            // 7], the type 7 row has tag "2".
            String strTag = (String)v.getTag();
            int iIndex = Integer.parseInt(strTag);
            MessageHomeData messageTypeData = lstMessage.get(iIndex);
            EvLog.i("点击菜单:" + messageTypeData.toString());
            Bundle data = new Bundle();
            data.putString("type", "" + messageTypeData.getType_id());
            data.putString("name", messageTypeData.getType_name());
            startActivity(OtherMessageActivity.class, data);
            EvAnalysisUtil.event(this, "event_message_type_" + messageTypeData.getType_id(), null);
            // 全部已读
            readAllMessage(messageTypeData.getType_id());
        }

    }
    // #endregion

    // #region HTTP请求

    /*
    全部已读
     */
    private void readAllMessage(int type) {
        // Every callback is empty, so success and failure look the same to this page.
        MessageBusiness.readAllMessageList(type, new EvHttpResponseListener() {
            @Override
            public void onSuccessful(Object response) {
            }

            @Override
            public void onFailure(String error, int code) {

            }

            @Override
            public void onCompleted() {
            }

        });
    }

    /**
     * 请求消息首页数据
     */
    private void getMessageHomeData(boolean bShowLoadingProgress) {
        // 显示加载框
        if (bShowLoadingProgress) {
            // lstMessage is null until the first success, so the first load uses the full-page
            // loading view. Later loads show a progress dialog over the existing content.
            if (lstMessage == null) {
                showLoading();
            }else {
                showProgressDialog();
            }
        }
        MessageBusiness.getMessageHomeData(new EvHttpResponseListener() {
            @Override
            public void onSuccessful(Object response) {
                // The response replaces the whole list, and refreshUI rebuilds every cell and row
                // from it.
                MessageHomeResponse data = (MessageHomeResponse) response;
                lstMessage = data.getData();
                if (MessageHomeActivity.this != null) {
                    refreshUI();
                    showContent();
                }
            }

            @Override
            public void onFailure(String error, int code) {
                // Swaps the content for the retry view. lstMessage keeps its previous value, so a
                // later load still shows the dialog rather than the full-page loader.
                showRetry();
            }

            @Override
            public void onCompleted() {
                // Closes the pull header and any dialog, whichever of the two started this load.
                mRefreshContainer.refreshComplete();
                hideProgressDialog();
            }

        });
    }

    // #endregion

    // #region UI相关

    private void refreshUI() {
        // Returns early if the views are not bound yet.
        if (tvDayTitle == null) {
            return;
        }
        if (vListContainer != null) {
            // Old rows are cleared before the emptiness check. A null or empty list therefore
            // leaves the lower area empty while the three report cells keep their last values.
            vListContainer.removeAllViews();
        }
        if (lstMessage == null || lstMessage.size() == 0) {
            return;
        }
        RelativeLayout vItem;
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvTime;
        TextView tvDesc;
        for (int i = 0; i < lstMessage.size(); i++) {
            MessageHomeData messageTypeData = lstMessage.get(i);
            // Types 1, 2 and 3 update the fixed cells in place, and any other type_id adds a row.
            // If one type appears twice, the later entry overwrites the cell.
            if (messageTypeData.getType_id() == 1) {// 日报
                if (EvStringUtil.isNotEmpty(messageTypeData.getIcon())) {
                    RequestOptions options = new RequestOptions();
                    options.fitCenter();
                    try {
                        // Glide.with throws when the activity is already destroyed; the exception
                        // is logged and the rest of the cell still updates.
                        Glide.with(this).load(messageTypeData.getIcon()).apply(options).into(ivDay);
                    }catch (Exception e) {
                        EvLog.e(e.getLocalizedMessage());
                    }
                }
                if (EvStringUtil.isNotEmpty(messageTypeData.getType_name())) {
                    tvDayTitle.setText(messageTypeData.getType_name());
                }
                // The daily badge shows the actual count, so 5 shows "5", and 0 hides it.
                if (messageTypeData.getCount() == 0) {
                    tvDayDesc.setText("暂无新消息");
                }else {
                    tvDayDesc.setText("您有新消息");
                }
                if (vBadgeDay != null) {
                    vBadgeDay.setBadgeNumber(messageTypeData.getCount());
                }
            }else if (messageTypeData.getType_id() == 2) {// 周报
                if (EvStringUtil.isNotEmpty(messageTypeData.getIcon())) {
                    RequestOptions options = new RequestOptions();
                    options.fitCenter();
                    try {
                        Glide.with(this).load(messageTypeData.getIcon()).apply(options).into(ivWeek);
                    }catch (Exception e) {
                        EvLog.e(e.getLocalizedMessage());
                    }
                }
                if (EvStringUtil.isNotEmpty(messageTypeData.getType_name())) {
                    tvWeekTitle.setText(messageTypeData.getType_name());
                }
                if (messageTypeData.getCount() == 0) {
                    tvWeekDesc.setText("暂无新消息");
                    // 0 hides the badge and -1 shows a dot, so the weekly cell never shows a
                    // number; the monthly cell below works the same way.
                    vBadgeWeek.setBadgeNumber(0);
                }else {
                    tvWeekDesc.setText("您有新消息");
                    vBadgeWeek.setBadgeNumber(-1);
                }
            }else if (messageTypeData.getType_id() == 3) {// 月报
                if (EvStringUtil.isNotEmpty(messageTypeData.getIcon())) {
                    RequestOptions options = new RequestOptions();
                    options.fitCenter();
                    try {
                        Glide.with(this).load(messageTypeData.getIcon()).apply(options).into(ivMonth);
                    }catch (Exception e) {
                        EvLog.e(e.getLocalizedMessage());
                    }
                }
                if (EvStringUtil.isNotEmpty(messageTypeData.getType_name())) {
                    tvMonthTitle.setText(messageTypeData.getType_name());
                }
                if (messageTypeData.getCount() == 0) {
                    tvMonthDesc.setText("暂无新消息");
                    vBadgeMonth.setBadgeNumber(0);
                }else {
                    tvMonthDesc.setText("您有新消息");
                    vBadgeMonth.setBadgeNumber(-1);
                }
            }else {// 其他
                // Inflated with no parent, so the root's XML layout params are dropped and the 64
                // dp height set below applies.
                vItem = (RelativeLayout) inflate.inflate(R.layout.cell_message_home_item, null);
                // The tag is the index i in lstMessage, which onClick parses back to find this
                // entry.
                vItem.setTag(i+"");
                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 64));
                vListContainer.addView(vItem, childParams);
                vItem.setOnClickListener(this);
                ivIcon = vItem.findViewById(R.id.iv_icon);
                tvTitle = vItem.findViewById(R.id.tv_title);
                tvTime = vItem.findViewById(R.id.tv_time);
                tvDesc = vItem.findViewById(R.id.tv_desc);
                RequestOptions options = new RequestOptions();
                options.fitCenter();
                try {
                    // Unlike the fixed cells, the row icon is loaded without first checking for an
                    // empty address.
                    Glide.with(this).load(messageTypeData.getIcon()).apply(options).into(ivIcon);
                }catch (Exception e) {
                    EvLog.e(e.getLocalizedMessage());
                }
                tvTitle.setText(messageTypeData.getType_name());
                // Without nested data, the time is blanked and the "no new messages" text is
                // shown. With data but an empty description, only the text falls back.
                if (messageTypeData.getData() != null) {
                    tvTime.setText(messageTypeData.getData().getDate());
                    if (EvStringUtil.isNotEmpty(messageTypeData.getData().getDesc())) {
                        tvDesc.setText(messageTypeData.getData().getDesc());
                    } else {
                        tvDesc.setText("暂无新消息");
                    }
                }else {
                    tvTime.setText("");
                    tvDesc.setText("暂无新消息");
                }
                // Badge view
                if (messageTypeData.getCount() != 0) {
                    QBadgeView tabBadgeView = new QBadgeView(this);
                    tabBadgeView.setBadgePadding(4, true);
                    tabBadgeView.stroke(getResources().getColor(R.color.transparent), 2, true);
                    tabBadgeView.setGravityOffset(1, 1, true);
                    tabBadgeView.setShowShadow(false);
                    tabBadgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
                    tabBadgeView.bindTarget(ivIcon).setBadgeNumber(-1);
                }
                // A divider follows each row unless its index is the last of the whole list. It
                // starts 70 dp in, past the icon.
                if (i != lstMessage.size() - 1) {
                    // 添加分割线
                    View vDivider = new View(this);
                    vDivider.setBackgroundColor(getResources().getColor(R.color.list_divider));
                    LinearLayout.LayoutParams dividerParmas = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    dividerParmas.leftMargin = ScreenUtils.dip2px(this, 70);
                    vListContainer.addView(vDivider, dividerParmas);
                }
            }
        }

        // Reapplies skin colors so the new rows get the cell background and title color.
        configSkinStyles();
    }

    // #endregion

    // #region 自定义事件

    @Override
    public void onRetryButtonClick() {
        // Only adds a log line to the parent's retry handling.
        super.onRetryButtonClick();
        EvLog.i("重试按钮点击");
    }

    // #endregion
}
