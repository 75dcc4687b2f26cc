/*
 * Drives the account tab: a profile header, a WangCai balance card, a fixed menu whose cells are
 * shown or hidden by user rights, and a menu built from server-supplied external links. Values
 * come from the shared AppShareDataManager singleton and from business-layer calls. AppEvents,
 * received through EventBus from onCreate to onDestroy, redraw the parts that changed: company,
 * user, WangCai data or skin mode. initData calls setupMenuList, which fills the header and the
 * WangCai card, rebuilds the dynamic rows and then reapplies skin colors. A single onClick routes
 * taps to web or native pages, launches WeChat mini programs, or first fetches a WangCai URL and
 * caches it in a field.
 */
package com.cynonex.kmanager.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.cynonex.kmanager.R;
import com.cynonex.kmanager.activity.AIReportActivity;
import com.cynonex.kmanager.activity.AccountBindingActivity;
import com.cynonex.kmanager.activity.AccountManagerActivity;
import com.cynonex.kmanager.activity.DarkModeSettingActivity;
import com.cynonex.kmanager.activity.DataSettingController;
import com.cynonex.kmanager.activity.EditProfileActivity;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.FeedBackActivity;
import com.cynonex.kmanager.activity.MobLinkActivity;
import com.cynonex.kmanager.activity.RoleController;
import com.cynonex.kmanager.activity.SettingActivity;
import com.cynonex.kmanager.activity.WangCaiH5Activity;
import com.cynonex.kmanager.api.BankCardUrlResponse;
import com.cynonex.kmanager.api.ExternLinkListResponse;
import com.cynonex.kmanager.api.UrlResponse;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.bean.ExternLinkItem;
import com.cynonex.kmanager.bean.User;
import com.cynonex.kmanager.bean.WangCaiAccountInfo;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.business.OtherBusiness;
import com.cynonex.kmanager.business.WealthBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.jpay.weixin.WeiXinPay;
import com.lanverix.commonlib.base.EvBaseActivity;
import com.lanverix.commonlib.base.EvBaseFragment;
import com.lanverix.commonlib.base.EvEvent;
import com.lanverix.commonlib.base.EvPageParam;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.EvToastUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import skin.support.content.res.SkinCompatResources;

/**
 * The fragment is its own View.OnClickListener, so every fixed cell shares one onClick dispatcher
 * that matches the tapped view by identity.
 */
public class UserFragment extends EvBaseFragment implements View.OnClickListener {

    /**
     * View references filled by findViews; they stay null until then, which is why several update
     * methods check one of them before drawing.
     */
    TextView tvUserName;
    TextView tvUserRole;
    TextView tvUserPhone;
    TextView tvNickName;
    ImageView ivPhoto;
    TextView tvEditProfile;
    TextView tvSetting;
    View vTopContainer;
    View cellWangCai;
    TextView txtWcTT;
    ImageView ivWangCaiArrRight;
    View vPreBar;
    TextView tvWcWithdraw;
    TextView tvWcTotal;
    TextView tvWcTitleAll;
    TextView tvWcTitleOne;
    TextView tvWcTextOne;
    TextView tvWcTitleTwo;
    TextView tvWcTextTwo;
    View vWcFooter;
    TextView tvFooter;
    TextView tvWcSwitch;
    TextView tvWcStatus;
    LinearLayout llSectionOne;
    View cellAccount;
    View cellAccountReview;
    View cellData;
    ImageView ivAccount;
    ImageView ivAccountReview;
    ImageView ivAccountBinding;
    ImageView ivHelp;
    ImageView ivAI;
    ImageView ivData;
    ImageView ivFeedback;
    ImageView ivBankCard;
    View vAccount;
    PtrClassicFrameLayout mRefreshContainer;
    View vAccountReview;
    View vAccountBinding;
    TextView tvAccount;
    TextView tvAccountReview;
    TextView tvAccountBinding;
    View vHelp;
    View cellAI;
    TextView tvHelp;
    TextView tvAI;
    TextView tvData;
    TextView tvFeedback;
    TextView tvBankCard;
    View vAI;
    View vFeedBack;
    View vBankCard;
    LinearLayout vDynamicMenu;
    View cellHelp;
    View cellFeedBack;
    View cellBankCard;
    LinearLayout jkBanner;
    /**
     * URL of the WangCai opening page, fetched on the first switch tap and reused until
     * getWangCaiAccountInfo or updateWangCaiCell sets it back to null.
     */
    private String wangcaiOpenUrl;
    /**
     * URL of the WangCai user center, fetched by goWangCaiCenter and reset to null in the same two
     * places as wangcaiOpenUrl.
     */
    private String wangcaiUserCenterUrl;
    /**
     * Snapshot of the external link items behind the dynamic menu; item i here matches child i of
     * vDynamicMenu, and configSkinStyles relies on that to re-pick each row's icon.
     */
    private final List<ExternLinkItem> arrDynamicMenu = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment life, not just the view's, so events can arrive while
        // views are null; the null guards in the handlers cover that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate; without it the default bus would keep a reference
        // to the destroyed fragment and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void configSkinStyles() {

        // Called by skin and menu code that can run before findViews; vTopContainer stands in for
        // all views, since they are found together.
        if (vTopContainer == null) {
            return; //还未创建好，不需要处理
        }
        // Colors and drawables are resolved through SkinCompatResources on each call, so they
        // follow the current skin (for example dark mode) rather than the values inflated with the
        // layout.
        mViewContainer.setBackgroundColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_bg_base));
        //我的页面需要特殊处理
        vTopContainer.setBackgroundColor(SkinCompatResources.getColor(getActivity(), R.color.dm_bg_user_header));
        tvUserPhone.setTextColor(SkinCompatResources.getColor(getActivity(), R.color.dm_txt_phone));
        tvEditProfile.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.bg_mine_edit_profile));
        tvEditProfile.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_edit_profile));
        //望财-----
        cellWangCai.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.mine_section_bg));
        txtWcTT.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_first));
        vPreBar.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.bg_pre_bar));
        tvWcTotal.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_bg_blue_gold));
        vWcFooter.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.bg_wangcai_note_corner));
        tvFooter.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvWcSwitch.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_btn));
        tvWcSwitch.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.bg_wangcai_btn_open));
        tvWcTitleAll.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_89_c9));
        tvWcTitleOne.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_89_c9));
        tvWcTitleTwo.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_89_c9));

        llSectionOne.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.mine_section_bg));

        tvAccount.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvAccountReview.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvAccountBinding.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvHelp.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvAI.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvData.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvBankCard.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvFeedback.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        ivAccount.setImageDrawable(SkinCompatResources.getDrawable(mAttachActivity, R.mipmap.ic_mine_menu_account));
        ivAccountReview.setImageDrawable(SkinCompatResources.getDrawable(mAttachActivity, R.mipmap.ic_menu_mine_review));
        ivAccountBinding.setImageDrawable(SkinCompatResources.getDrawable(mAttachActivity,
                R.mipmap.ic_mine_menu_account));
        ivHelp.setImageDrawable(SkinCompatResources.getDrawable(mAttachActivity, R.mipmap.ic_mine_menu_service));
        ivAI.setImageDrawable(SkinCompatResources.getDrawable(mAttachActivity, R.mipmap.ic_mine_menu_ai));
        ivData.setImageDrawable(SkinCompatResources.getDrawable(mAttachActivity, R.mipmap.ic_mine_menu_data));
        ivFeedback.setImageDrawable(SkinCompatResources.getDrawable(mAttachActivity, R.mipmap.ic_mine_menu_feedback));
        ivBankCard.setImageDrawable(SkinCompatResources.getDrawable(mAttachActivity, R.mipmap.ic_mine_menu_bank_card));

        //遍历动态添加的菜单项
        if (vDynamicMenu != null) {
            vDynamicMenu.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.mine_section_bg));
            // Only LinearLayout children are restyled; setupMenuList inflates every row as one, so
            // each row gets its name color and, when an item exists at the same index, a fresh
            // icon.
            for (int i = 0; i < vDynamicMenu.getChildCount(); i++) {
                View v = vDynamicMenu.getChildAt(i);
                if (v instanceof LinearLayout) {
                    TextView tv = v.findViewById(R.id.tv_menu_name);
                    if (tv != null) {
                        tv.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
                    }
                    if (i < arrDynamicMenu.size()) {
                        ImageView iv = v.findViewById(R.id.iv_menu);
                        if (iv != null) {
                            ExternLinkItem item = arrDynamicMenu.get(i);
                            // Here a positive local icon resource id is checked first and a remote
                            // icon second; an item with neither leaves the row's current image in
                            // place.
                            if (item.getLocalIcon() > 0) {
                                iv.setImageDrawable(SkinCompatResources.getDrawable(getActivity(), item.getLocalIcon()));
                            } else if (item.getIcon() != null) {
                                String icon = item.getIcon();
                                // The dark icon URL is used only when it is non-empty and dark
                                // mode is on; otherwise the normal URL is loaded, so a skin switch
                                // reloads the row through Glide.
                                if (item.getIcon_dark() != null && !item.getIcon_dark().isEmpty()) {
                                    icon = item.getIcon();
                                    if (DarkModeSettingActivity.isCurrentDarkMode()) {
                                        icon = item.getIcon_dark();
                                    }
                                }

                                RequestOptions options = new RequestOptions();
                                options.fitCenter();
                                Glide.with(getContext()).load(icon).apply(options).into(iv);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each posted AppEvent, by the library's
     * onEventMainThread naming rule, so the view updates below need no thread hop.
     */
    public void onEventMainThread(AppEvent appEvent) {
        EvLog.e("UserFragment-onEventMainThread:" + appEvent);
        if (appEvent.eventType == AppEvent.EVENT_COMPANY_CHANGED) {
            //包厢切换，权限可能有变化，需要重新加载菜单
            EvLog.w(TAG, "包厢切换，刷新菜单权限");
            // initData reruns setupMenuList and refetches the link list, so every cell gated by a
            // right is checked again for the new company.
            initData();
        } else if (appEvent.eventType == AppEvent.EVENT_USER_UPDATED) {
            EvLog.e("接收到用户信息更新的通知:" + appEvent);
            updateUserInfo();
        } else if (appEvent.eventType == AppEvent.EVENT_APP_ENTER_FOREGROUND) {
            // Only starts a WangCai account fetch; the card is redrawn solely in
            // updateWangCaiCell, which this handler runs for EVENT_WANG_CAI_UPDATED.
            getWangCaiAccountInfo();
        } else if (appEvent.eventType == AppEvent.EVENT_WANG_CAI_UPDATED) {
            EvLog.e("接收到望财信息更新的通知:" + appEvent);
            updateWangCaiCell();
        } else if (appEvent.eventType == AppEvent.EVENT_CHANGE_SKIN_MODE) {
            EvLog.w(TAG, "change skin mode");
            // The card is redrawn after the restyle because updateWangCaiCell sets the colors of
            // the two value texts itself, which configSkinStyles does not touch.
            configSkinStyles();
            updateWangCaiCell();
        }
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container) {
        EvLog.i("MineFragment", "MineFragment->onCreateView");
        // attachToRoot is false, so the inflated view is returned without being added to the
        // container.
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void findViews() {
        // Each id must exist in fragment_user: setListeners and configSkinStyles use most of these
        // fields without further null checks.
        tvSetting = getView(R.id.btn_setting);
        tvUserName = getView(R.id.tv_username);
        tvUserRole = getView(R.id.tv_role);
        tvUserPhone = getView(R.id.tv_phone);
        tvNickName = getView(R.id.tv_nickname);
        ivPhoto = getView(R.id.iv_photo);
        tvEditProfile = getView(R.id.tv_edit_profile);
        vTopContainer = getView(R.id.top_container);
        //望财
        cellWangCai = getView(R.id.cell_wang_cai);
        vPreBar = getView(R.id.wc_pre_bar);
        txtWcTT = getView(R.id.txt_wc_tt);
        ivWangCaiArrRight = getView(R.id.wc_arr_right);
        tvWcWithdraw = getView(R.id.tv_wc_withdraw);
        tvWcTotal = getView(R.id.tv_wc_total);
        tvWcTitleAll = getView(R.id.tv_wc_tt_all);
        tvWcTitleOne = getView(R.id.tv_wc_tt_one);
        tvWcTextOne = getView(R.id.tv_wc_txt_one);
        tvWcTitleTwo = getView(R.id.tv_wc_tt_two);
        tvWcTextTwo = getView(R.id.tv_wc_txt_two);
        vWcFooter = getView(R.id.wc_footer);
        tvFooter = getView(R.id.tv_footer);
        tvWcSwitch = getView(R.id.tv_wc_switch);
        tvWcStatus = getView(R.id.tv_wc_sts);
        //列表项
        ivAccount = getView(R.id.iv_account);
        ivAccountReview = getView(R.id.iv_account_review);
        ivAccountBinding = getView(R.id.iv_account_binding);
        ivHelp = getView(R.id.iv_help);
        ivAI = getView(R.id.iv_ai);
        ivData = getView(R.id.iv_data);
        ivFeedback = getView(R.id.iv_feedback);
        ivBankCard = getView(R.id.iv_bankcard);
        llSectionOne = getView(R.id.ll_section_one);
        cellAccount = getView(R.id.cell_mime_account);
        cellAccountReview = getView(R.id.cell_mime_account_review);
        vAccount = getView(R.id.v_mine_account);
        vAccountReview = getView(R.id.v_mine_account_review);
        vAccountBinding = getView(R.id.v_mine_account_binding);
        tvAccount = getView(R.id.tv_account);
        tvAccountReview = getView(R.id.tv_account_review);
        tvAccountBinding = getView(R.id.tv_account_binding);
        tvBankCard = getView(R.id.tv_bankcard);

        tvHelp = getView(R.id.tv_help);
        tvAI = getView(R.id.tv_ai);
        tvData = getView(R.id.tv_data);
        tvFeedback = getView(R.id.tv_feedback);

        vHelp = getView(R.id.v_mime_help);
        cellAI = getView(R.id.cell_mine_ai);
        vAI = getView(R.id.v_mine_ai);

        cellData = getView(R.id.cell_mine_data);
        vFeedBack = getView(R.id.v_mine_feedback);
        vBankCard = getView(R.id.v_mine_bankcard);


        vDynamicMenu = getView(R.id.mine_container_dynamic);

        mRefreshContainer = getView(R.id.refresh_container);
        // Resistance 1.7 makes the header move slower than the finger, and a ratio of 1.2 means it
        // must be pulled to 1.2 times its height before a refresh triggers.
        mRefreshContainer.setResistance(1.7f);
        mRefreshContainer.setRatioOfHeaderHeightToRefresh(1.2f);
        mRefreshContainer.setDurationToClose(200);
        mRefreshContainer.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh fires on release instead of the moment the
        // threshold is crossed, and the header stays shown while refreshing.
        mRefreshContainer.setPullToRefresh(false);
        mRefreshContainer.setKeepHeaderWhenRefresh(true);
        mRefreshContainer.setLastUpdateTimeRelateObject(this);
        mRefreshContainer.disableWhenHorizontalMove(true);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(mAttachActivity);
        // The header is pushed down 15dp and is also added as a UI handler, so it receives pull
        // progress and draws its own state.
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mRefreshContainer.setHeaderView(header);
        mRefreshContainer.addPtrUIHandler(header);
        mRefreshContainer.disableWhenHorizontalMove(true);
        mRefreshContainer.setPtrHandler(new PtrHandler2() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh is allowed only when the content is scrolled to its top, as judged by
                // the library's default check.
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }

            // A refresh reloads only the WangCai account, 100 ms after release; the animation is
            // closed at 1500 ms whether or not that request has finished.
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                //UI优化,延时刷新，并加载数据
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWangCaiAccountInfo();
                    }
                }, 100);

                //UI优化:延时关闭刷新动画
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshContainer.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Load more is never offered, so onLoadMoreBegin below stays empty.
                return false;
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
            }

        });

    }

    @Override
    public void initData() {

        // The menu is first drawn from the cached link list so it shows at once, then drawn again
        // once the server list arrives and is saved.
        setupMenuList();

        //调用接口获取动态菜单
        OtherBusiness.getExternalLinkList(0, new EvHttpResponseListener<ExternLinkListResponse>() {
            @Override
            public void onSuccessful(ExternLinkListResponse data) {
                EvLog.w("动态菜单加载成功:" + data.getData().size());
                // saveExternalLinks stores the list that setupMenuList reads back through
                // getExternalLinksList on the next line and on later calls.
                OtherBusiness.saveExternalLinks(data.getData());
                setupMenuList();
            }

            @Override
            public void onFailure(String msg, int code) {
                // On failure the rows already drawn from the cached links stay as they are.
                EvLog.w("动态菜单加载失败");
            }

            @Override
            public void onCompleted() {

            }
        });

        // Requested after the menu is drawn; until an update event redraws the card, it shows the
        // cached info or dashes.
        getWangCaiAccountInfo();
    }

    private void getWangCaiAccountInfo() {
        // Clearing both cached URLs makes the next WangCai tap fetch fresh ones; the account fetch
        // is skipped when the user lacks right 49, the same right that controls the card's
        // visibility.
        wangcaiUserCenterUrl = wangcaiOpenUrl = null;
        if (LoginBusiness.isUserHasRightForRightId("49")) {
            WealthBusiness.getWangcaiAccountInfo();
        }
    }

    private void updateWangCaiCell() {
        // Events can call this before findViews or after the view is gone; cellWangCai stands in
        // for all card views.
        if (cellWangCai == null) {
            return;
        }

        // The cached URLs are dropped on every redraw too, so a URL fetched for older account data
        // is not reused.
        wangcaiUserCenterUrl = wangcaiOpenUrl = null;
        if (LoginBusiness.isUserHasRightForRightId("49")) {
            cellWangCai.setVisibility(View.VISIBLE);
        } else {
            cellWangCai.setVisibility(View.GONE);
        }

        // Read from the shared singleton, not from an event payload; when it is null every value
        // below shows "--".
        WangCaiAccountInfo info = AppShareDataManager.getInstance().mWCAccountInfo;
        //当已经开通时显示
        if (info != null && info.getWealth_state() == 1) {

            // Wealth state 1 is the opened layout: footer and switch button hide, the right arrow
            // shows, and the two values become latest and total income.
            vWcFooter.setVisibility(View.GONE);
            ivWangCaiArrRight.setVisibility(View.VISIBLE);
            tvWcSwitch.setVisibility(View.GONE);
            //开启时显示为最新收益和累计收益
            tvWcTitleOne.setText("最新收益");
            // A null or literal "--" income shows "--"; any other value gets the yuan suffix, for
            // example "1.23" becomes "1.23元".
            if (info.getYesterday_total_income() != null && !info.getYesterday_total_income().equals("--")) {
                tvWcTextOne.setText(info.getYesterday_total_income() + "元");
            } else {
                tvWcTextOne.setText("--");
            }
            // Color is chosen after setText because configNumTextColor reads the text back from
            // the view.
            configNumTextColor(tvWcTextOne);

            tvWcTitleTwo.setText("累计收益");
            if (info.getAll_total_income() != null && !info.getAll_total_income().equals("--")) {
                tvWcTextTwo.setText(info.getAll_total_income() + "元");
            } else {
                tvWcTextTwo.setText("--");
            }
            configNumTextColor(tvWcTextTwo);

        } else {
            // Not-opened layout: footer and switch shown, arrow and status text hidden, and the
            // two values show the rate fields as delivered, with no suffix and the first-level
            // text color.
            vWcFooter.setVisibility(View.VISIBLE);

            //未开启时显示为收益率和万份收益
            ivWangCaiArrRight.setVisibility(View.GONE);
            tvWcStatus.setVisibility(View.GONE);
            tvWcSwitch.setVisibility(View.VISIBLE);
            tvWcTitleOne.setText("收益率");
            tvWcTextOne.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_first));
            if (info != null) {
                tvWcTextOne.setText(info.getQrnhsy());
            } else {
                tvWcTextOne.setText("--");
            }
            tvWcTitleTwo.setText("万份收益");
            tvWcTextTwo.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_first));
            if (info != null) {
                tvWcTextTwo.setText(info.getWfsy());
            } else {
                tvWcTextTwo.setText("--");
            }
        }


        //可用余额
        if(info==null || info.getAccount_balance()==null || info.getAccount_balance().equals("--")){
            // The balance shows "--" when info or the balance is missing or already "--",
            // otherwise the value with the yuan suffix.
            tvWcTotal.setText("--");
        }else{
            tvWcTotal.setText(info.getAccount_balance()+"元");
        }
        //提现按钮颜色
        float balance = 0;
        // balance starts at 0, so a skipped or failed parse such as a non-numeric string leaves
        // withdraw disabled; "12.50" parses to 12.5 and enables it.
        try {
            if(info!=null && info.getAccount_balance()!=null && info.getAccount_balance()!="--" && info.getAccount_balance()!="0.00"){
                balance = Float.parseFloat(info.getAccount_balance());
            }
        }catch (Exception ex){
            //解析失败时按不可用处理
        }
        // Only a positive balance attaches the click listener and the else branch removes it, so
        // onClick's withdraw case runs only after a redraw with a positive balance.
        if(balance>0.0f){
            tvWcWithdraw.setTextColor(Color.parseColor("#F6BD72"));
            tvWcWithdraw.setBackground(SkinCompatResources.getDrawable(mAttachActivity,R.drawable.bg_wangcai_withdraw_h));
            tvWcWithdraw.setOnClickListener(this);
            // Spans are applied last because configAttributedString rebuilds the text from what
            // the view currently holds; both branches size the unit characters the same way.
            configAttributedString(tvWcTotal);
            configAttributedString(tvWcTextOne);
            configAttributedString(tvWcTextTwo);
        }else{
            //不可用
            tvWcWithdraw.setTextColor(Color.parseColor("#999999"));
            tvWcWithdraw.setBackground(SkinCompatResources.getDrawable(mAttachActivity,R.drawable.bg_wangcai_withdraw_n));
            tvWcWithdraw.setOnClickListener(null);
            configAttributedString(tvWcTotal);
            configAttributedString(tvWcTextOne);
            configAttributedString(tvWcTextTwo);
        }

    }

    /**
     * "--" prefixes and exactly "0.00元" get the neutral color; otherwise a leading minus picks
     * #86C995 and any other text #EE7571, so "-0.50元" gets #86C995 and "0.50元" gets #EE7571.
     */
    private void configNumTextColor(TextView tv) {
        String txt = tv.getText().toString();
        if (txt.startsWith("--") || txt.equals("0.00元")) {
            tv.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_first));
        } else {
            if (txt.startsWith("-")) {
                tv.setTextColor(Color.parseColor("#86C995"));
            } else {
                tv.setTextColor(Color.parseColor("#EE7571"));
            }
        }
    }

    private void configAttributedString(TextView tv) {
        // Shrinks the first "元" and the first "%" to 12dp (true makes the size
        // density-independent) while the other characters keep the view's size; for "12.34元", idx
        // is 5 and the span covers [5, 6). Text color is a property of the view, so replacing the
        // text keeps the color set earlier.
        SpannableString ss = new SpannableString(tv.getText().toString());
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        int idx = tv.getText().toString().indexOf("元");
        int idx2 = tv.getText().toString().indexOf("%");
        if (idx >= 0) {
            ss.setSpan(ass, idx, idx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (idx2 >= 0) {
            ss.setSpan(ass, idx2, idx2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(ss);
    }

    private void updateUserInfo() {

        // Guards calls from events that arrive before findViews or after the view is gone.
        if (tvUserName == null) {
            return;
        }

        //更新显示用户的信息
        User userInfo = AppShareDataManager.getInstance().mCurrentUser;
        if (userInfo != null) {
            tvUserName.setText(userInfo.getName());
            tvUserPhone.setText(userInfo.getPhone());
            // A non-empty title name is shown with the rect background; otherwise the plain title
            // is shown with the other background, so the badge style depends on which field the
            // user record fills.
            if (userInfo.getTitle_name() != null && userInfo.getTitle_name().length() > 0) {
                tvUserRole.setText(userInfo.getTitle_name());
                tvUserRole.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.bg_mine_role_rect));
            } else {
                tvUserRole.setText(userInfo.getTitle());
                tvUserRole.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.bg_mine_role));
            }
            tvNickName.setText(userInfo.getNickname());
            // The avatar loads only for a non-empty URL, cropped to a circle; an empty URL leaves
            // the previous image. Glide.with(this) ties the request to this fragment's lifecycle,
            // and any exception from the load is only logged.
            if (EvStringUtil.isNotEmpty(userInfo.getAvatar())) {
                try {
                    RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
                    Glide.with(this).load(userInfo.getAvatar()).apply(options).into(ivPhoto);
                } catch (Exception ex) {
                    EvLog.e(ex.getLocalizedMessage());
                }
            }

        }
    }

    //设置菜单UI
    private void setupMenuList() {
        // Header and card are refreshed before the guard below because each has its own null
        // check.
        updateUserInfo();
        updateWangCaiCell();

        // initData can run from an event after the view is destroyed, so nothing below touches
        // views in that case.
        if(cellAccount==null){
            return; //view可能已被销毁
        }
        // The account cell is always shown; the review, data and AI cells below depend on rights.
        cellAccount.setVisibility(View.VISIBLE);

        if (LoginBusiness.isUserHasRightForRightId("62")) {
            cellAccountReview.setVisibility(View.VISIBLE);
        } else {
            cellAccountReview.setVisibility(View.GONE);
        }

        //配置菜单数据
        //数据分析权限
        if (LoginBusiness.isUserHasRightForRightId("22")) {
            cellData.setVisibility(View.VISIBLE);
        } else {
            cellData.setVisibility(View.GONE);
        }
        //AI管厅权限
        if (LoginBusiness.isUserHasRightForRightId("23")
                && AppShareDataManager.getInstance().mCurrentStore != null
                && AppShareDataManager.getInstance().mCurrentStore.isAIEnable()) {
            // AI needs right 23 and a current store with AI enabled; a missing current store hides
            // the cell.
            cellAI.setVisibility(View.VISIBLE);
        } else {
            cellAI.setVisibility(View.GONE);
        }

        //生成动态菜单
        arrDynamicMenu.clear();
        // The list is cleared and refilled on each call, so items do not pile up across calls; a
        // null list leaves the menu empty.
        List<ExternLinkItem> links = OtherBusiness.getExternalLinksList();
        if (links != null) {
            arrDynamicMenu.addAll(links);
        }

        // All rows are removed and inflated again, so old click listeners go with them and child
        // indexes line up with arrDynamicMenu once more.
        vDynamicMenu.removeAllViews();
        LayoutInflater li = LayoutInflater.from(getContext());
        for (int i = 0; i < arrDynamicMenu.size(); i++) {
            final ExternLinkItem item = arrDynamicMenu.get(i);
            // Inflated with a null parent so the row takes the LayoutParams passed to addView; the
            // tag holds the row index as a string.
            LinearLayout v = (LinearLayout) li.inflate(R.layout.layout_mine_menuitem_user, null);
            v.setTag("" + i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            vDynamicMenu.addView(v, lp);

            View vTopDivider = v.findViewById(R.id.v_top_divider);
            // The first row hides its top divider so the section does not open with a line.
            if (i == 0) {
                vTopDivider.setVisibility(View.GONE);
            } else {
                vTopDivider.setVisibility(View.VISIBLE);
            }

            TextView tv = v.findViewById(R.id.tv_menu_name);
            tv.setText(item.getName());

            ImageView iv = v.findViewById(R.id.iv_menu);
            // A non-null remote icon URL is checked before the local resource id;
            // configSkinStyles, run at the end of this method, sets each row's icon again by its
            // own checks.
            if (item.getIcon() != null) {
                String icon = item.getIcon();
                if (item.getIcon_dark() != null && !item.getIcon_dark().equals("")) {
                    icon = item.getIcon();
                    if (DarkModeSettingActivity.isCurrentDarkMode()) {
                        icon = item.getIcon_dark();
                    }
                }

                RequestOptions options = new RequestOptions();
                options.fitCenter();
                Glide.with(getContext()).load(icon).apply(options).into(iv);
            } else if (item.getLocalIcon() > 0) {
                iv.setImageDrawable(SkinCompatResources.getDrawable(getActivity(), item.getLocalIcon()));
            }

            v.setOnClickListener(v1 -> {
                EvAnalysisUtil.event(getActivity(), "event_mine_exter_link_" + item.getId(), null);
                String url = item.getUrl();
                if (url != null) {
                    // 解析url
                    // url 跳转小程序的指令  mini://open?id=gh_xxxxxxxx&page=aaa/bbb
                    if (url.startsWith("mini://open?")) {
                        try {
                            String[] pairs = url
                                    .replace("mini://open?", "")
                                    .split("&");
                            // id defaults to empty and page to null, so goMini leaves the path
                            // unset when no page pair is present.
                            String id = "";
                            String page = null;
                            for (String pair : pairs) {
                                String[] kv = pair.split("=");
                                if (kv.length == 2) {
                                    String key = kv[0];
                                    String value = URLDecoder.decode(kv[1], "UTF-8");
                                    EvLog.d("goMini", key + value);
                                    if (Objects.equals(key, "id")) {
                                        id = value;
                                    } else if (Objects.equals(key, "page")) {
                                        page = value;
                                    }
                                }
                            }
                            goMini(id, page);
                        } catch (Exception e) {
                            // A malformed percent escape makes URLDecoder throw; the error is only
                            // logged and no mini program opens.
                            EvLog.d(e.getLocalizedMessage());
                        }
                    } else {     // 其他正常配置的 url
                        //页面参数
                        Bundle bundle = new Bundle();
                        //隐藏导航栏
                        if (url.contains(MobLinkActivity.kAppHideNav)) {
                            // The hide-nav marker anywhere in the URL adds default page parameters
                            // with the nav bar hidden, passed as JSON under "ext"; the URL itself
                            // is passed unchanged.
                            EvPageParam pageParam = EvPageParam.getDefaultPageParam();
                            pageParam.isHideNavBar = true;
                            bundle.putString("ext", EvGsonUtil.toJson(pageParam));
                        }

                        bundle.putString("url", item.getUrl());
                        // The page tag joins a fixed prefix with the item id, so each link gets
                        // its own tag.
                        bundle.putString("pagetag", "MineExternPage" + item.getId());
                        ((EvBaseActivity) getActivity()).startActivity(EvTbsWebActivity.class, bundle);
                    }
                }
            });
        }

        //根据主题风格，刷新样式
        configSkinStyles();
    }

    @Override
    public void setListeners() {
        // Every field here must be non-null, so findViews has to have run first. tvWcWithdraw is
        // not set here because updateWangCaiCell adds or removes its listener depending on the
        // balance.
        cellWangCai.setOnClickListener(this);
        tvWcSwitch.setOnClickListener(this);
        tvEditProfile.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        vAccount.setOnClickListener(this);
        vAccountReview.setOnClickListener(this);
        vAccountBinding.setOnClickListener(this);
        vHelp.setOnClickListener(this);
        vAI.setOnClickListener(this);
        cellData.setOnClickListener(this);
        vFeedBack.setOnClickListener(this);
        vBankCard.setOnClickListener(this);
        tvUserRole.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch compares the tapped view with a field by identity; a view not listed does
        // nothing.
        if (view == cellWangCai) {
            WangCaiAccountInfo info = AppShareDataManager.getInstance().mWCAccountInfo;
            // The card opens the user center only when the account info reports open; otherwise
            // the tap does nothing.
            if (info != null && info.isOpen()) {
                goWangCaiCenter(info);
            }
        } else if (view == tvWcWithdraw) {
            WangCaiAccountInfo info = AppShareDataManager.getInstance().mWCAccountInfo;
            // Withdraw goes to the same user center as the card without the open check; its
            // listener is attached only after a redraw showed a positive balance.
            goWangCaiCenter(info);
        } else if (view == tvWcSwitch) {
            // The analytics event is logged before the state check, so it also fires when the
            // account is already open.
            Properties params = new Properties();
            params.put("param", true);
            EvAnalysisUtil.event(mAttachActivity, "event_mine_wangcai_switch", params);
            WangCaiAccountInfo info = AppShareDataManager.getInstance().mWCAccountInfo;
            if (info != null && info.isOpen()) {
                ///已经开启的，不做操作
            } else {
                //未开通状态：处理为开通操作
                if (wangcaiOpenUrl != null) {
                    enterWangCaiOpen();
                } else {
                    // The open URL is fetched once and kept in wangcaiOpenUrl; the progress dialog
                    // is hidden in onCompleted, and a failure shows the server message as a toast.
                    showProgressDialog();
                    // true with no merchant id is the call used for the opening page;
                    // goWangCaiCenter passes false and the account's mchid for the user center.
                    WealthBusiness.getWangcaiAccountUrl(true, null, new EvHttpResponseListener<UrlResponse>() {
                        @Override
                        public void onSuccessful(UrlResponse data) {
                            wangcaiOpenUrl = data.getData().getUrl();
                            enterWangCaiOpen();
                        }

                        @Override
                        public void onFailure(String msg, int code) {
                            EvToastUtil.showLong(mAttachActivity, msg);
                        }

                        @Override
                        public void onCompleted() {
                            hideProgressDialog();
                        }
                    });
                }
            }
        } else if (view == tvEditProfile) {
            // The title and URL go in the bundle to the target activity; the data, role, AI,
            // account, review and binding branches below follow the same pattern.
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.edit_profile));
            bundle.putString("url", EvNetworkConfig.getEditProfileUrl());
            ((EvBaseActivity) getActivity()).startActivity(EditProfileActivity.class, bundle);
        } else if (view == vFeedBack) {
            mAttachActivity.startActivity(FeedBackActivity.class, null);
        } else if (view == cellData) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.datasetting));
            bundle.putString("url", EvNetworkConfig.getDataSettingUrl());
            ((EvBaseActivity) getActivity()).startActivity(DataSettingController.class, bundle);
        } else if (view == tvUserRole) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.role));
            bundle.putString("url", EvNetworkConfig.getRoleUrl());
            ((EvBaseActivity) getActivity()).startActivity(RoleController.class, bundle);
        } else if (view == vHelp) {
            // Help launches a mini program with a fixed id and no page path.
            goMini("gh_xxxxxxxxxxxx", null);
        } else if (view == vBankCard) {
            showProgressDialog();
            // A raw listener is used, so onSuccessful casts the payload to BankCardUrlResponse
            // itself.
            OtherBusiness.getBankCarUrl(new EvHttpResponseListener() {
                @Override
                public void onSuccessful(Object data) {
                    BankCardUrlResponse resp = (BankCardUrlResponse) data;
                    if (resp.getData() != null) {

                        // Builds base + "?" followed by key=value& for each parameter in map
                        // order: base "b" with a=1 and b=2 gives "b?a=1&b=2&"; with no parameters
                        // the URL ends in "?".
                        StringBuilder url = new StringBuilder(resp.getData().getUrl() + "?");
                        Map<String, Object> params = resp.getData().getParameters();
                        if (params != null) {
                            for (Map.Entry<String, Object> param : params.entrySet()) {
                                url.append(param.getKey()).append("=").append(param.getValue()).append("&");
                            }
                        }
                        EvAnalysisUtil.event(mAttachActivity, "event_mine_bank_card", null);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getString(R.string.bank_card));
                        bundle.putString("url", url.toString());
                        EvLog.i(TAG, "银行卡地址:" + url.toString());
                        ((EvBaseActivity) getActivity()).startActivity(EvTbsWebActivity.class, bundle);
                    } else {
                        // Null data opens no page; the response message is shown as a toast
                        // instead.
                        EvToastUtil.showLong(mAttachActivity, resp.getMsg());
                    }

                }

                @Override
                public void onFailure(String msg, int code) {
                    EvToastUtil.showLong(mAttachActivity, msg);
                }

                @Override
                public void onCompleted() {
                    hideProgressDialog();
                }
            });
        } else if (view == vAI) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.ai));
            bundle.putString("url", EvNetworkConfig.getAIReportUrl());
            ((EvBaseActivity) getActivity()).startActivity(AIReportActivity.class, bundle);
        } else if (view == vAccount) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.account_manager));
            bundle.putString("url", EvNetworkConfig.getAccountManagerUrl());
            ((EvBaseActivity) getActivity()).startActivity(AccountManagerActivity.class, bundle);
        } else if (view == vAccountReview) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.account_review));
            bundle.putString("url", EvNetworkConfig.getAccountReviewUrl());
            ((EvBaseActivity) getActivity()).startActivity(EvTbsWebActivity.class, bundle);
        } else if (view == vAccountBinding) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.account_binding));
            bundle.putString("url", EvNetworkConfig.getAccountBindingUrl());
            ((EvBaseActivity) getActivity()).startActivity(AccountBindingActivity.class, bundle);
        } else if (view == tvSetting) {
            ((EvBaseActivity) getActivity()).startActivity(SettingActivity.class, null);
        }
    }

    private void goMini(String id, String page) {
        EvLog.d("goMini", id + page);
        // Builds a launch request for the release build of the mini program; the path is set only
        // for a non-null page, and any nonzero result code shows the returned message as a toast.
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = id;
        if (page != null) {
            req.path = page;
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        WeiXinPay.getInstance(getActivity()).toWxMiniProgram(req, (code, desc, message) -> {
            if (code != 0) {
                showToast(message);
            }
        });
    }

    private void enterWangCaiOpen() {
        // Both WangCai pages open the same activity with the same page tag and differ only in the
        // URL field they read, so that field must be set before the call.
        Bundle bundle = new Bundle();
        bundle.putString("url", wangcaiOpenUrl);
        bundle.putString("pagetag", "WangcaiH5VC");
        ((EvBaseActivity) getActivity()).startActivity(WangCaiH5Activity.class, bundle);
    }

    private void enterWangCaiUserCenter() {
        Bundle bundle = new Bundle();
        bundle.putString("url", wangcaiUserCenterUrl);
        bundle.putString("pagetag", "WangcaiH5VC");
        ((EvBaseActivity) getActivity()).startActivity(WangCaiH5Activity.class, bundle);
    }

    private void goWangCaiCenter(WangCaiAccountInfo info) {
        // A cached user center URL opens at once; otherwise it is fetched with the account's mchid
        // and cached, so info must be non-null on that path.
        EvAnalysisUtil.event(getActivity(), "event_mine_wangcai_cell", null);
        if (wangcaiUserCenterUrl != null) {
            enterWangCaiUserCenter();
        } else {
            showProgressDialog();
            WealthBusiness.getWangcaiAccountUrl(false, info.getMchid(), new EvHttpResponseListener<UrlResponse>() {
                @Override
                public void onSuccessful(UrlResponse data) {
                    wangcaiUserCenterUrl = data.getData().getUrl();
                    enterWangCaiUserCenter();
                }

                @Override
                public void onFailure(String msg, int code) {
                    EvToastUtil.showLong(mAttachActivity, msg);
                }

                @Override
                public void onCompleted() {
                    hideProgressDialog();
                }
            });
        }
    }

    @Override
    public void lazyLoadData() {
        // Only logs; loading is done by initData and the event handlers.
        EvLog.w("MineFragment", "加载我的数据");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * EvEvent from the base class is ignored; this fragment reacts only to AppEvent through
     * onEventMainThread.
     */
    @Override
    public void onEvent(EvEvent event) {

    }
}
