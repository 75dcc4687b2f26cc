/*
 * Builds the "mine" settings screen as a fragment. findViews binds a fixed set of menu cells from
 * fragment_mine. setUpMenuList shows or hides some of those cells by user rights and by flags on
 * the current store and user, and onClick routes taps to web pages or activities, checking three
 * more rights at tap time. A server list of external links, fetched by getExternalLinks into
 * externalLinks, becomes extra rows in vSectionDynamic that open either a WeChat mini program or
 * an in-app web page. A switch turns the WangCai account on by opening a page whose URL is cached
 * in wangCaiOpenUrl, or off after a confirmation and a close request. AppEvent messages reload
 * data, refresh the switch and repaint colors; findViews must run before the other setup methods,
 * since they all dereference the bound views.
 */
package com.cynonex.kmanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.R;
import com.cynonex.kmanager.activity.AboutActivity;
import com.cynonex.kmanager.activity.DarkModeSettingActivity;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.MobLinkActivity;
import com.cynonex.kmanager.activity.RoomSettingActivity;
import com.cynonex.kmanager.activity.WangCaiH5Activity;
import com.cynonex.kmanager.api.ExternLinkListResponse;
import com.cynonex.kmanager.api.UrlResponse;
import com.cynonex.kmanager.api.VersionResponse;
import com.cynonex.kmanager.app.LanveRixApplication;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.bean.ExternLinkItem;
import com.cynonex.kmanager.bean.VersionInfo;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.business.OtherBusiness;
import com.cynonex.kmanager.business.WealthBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.util.EvCleanCacheUtil;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.cynonex.kmanager.util.LanveRixDarkModeUtil;
import com.github.iielse.switchbutton.SwitchView;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.jpay.weixin.WeiXinPay;
import com.lanverix.commonlib.base.EvBaseActivity;
import com.lanverix.commonlib.base.EvBaseFragment;
import com.lanverix.commonlib.base.EvEvent;
import com.lanverix.commonlib.base.EvPageParam;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvCommonUtil;
import com.lanverix.commonlib.util.EvDelayedTask;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.EvToastUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.smtt.sdk.CookieManager;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import skin.support.content.res.SkinCompatResources;

/**
 * 我的
 */
public class MineFragment extends EvBaseFragment implements View.OnClickListener
{

    /**
     * Replaced as a whole on every successful link fetch and may become null if the response
     * carries no data. The tag on each dynamic row is a position in this list, read again at click
     * time.
     */
    private List<ExternLinkItem> externalLinks = new ArrayList<>();
    /**
     * Holds one inflated row per external link. It is emptied before each rebuild, and
     * configSkinStyles walks its children to recolor them.
     */
    private LinearLayout vSectionDynamic;

    /**
     * Title text views whose only job here is to be recolored by configSkinStyles. Note tvUserLog
     * is bound to txt_three_present, the title of vThreePresent.
     */
    TextView tvDarkMode;
    TextView tvNotification;
    TextView tvScheduleSetting;
    TextView tvRoomSetting;
    TextView tvZoneSetting;
    TextView tvInvitationSetting;
    TextView tvStaffGroup;
    TextView tvWangCaiTitle;
    TextView tvUserLog;
    TextView tvClearCache;
    TextView tvVersion;
    TextView tvAbout;
    TextView tvReduxGoods;
    TextView tvGeneralSetting;
    TextView tvUserMgrCustomize;
    TextView tvStoreSetting;

    /**
     * Clickable menu cells. Their backgrounds are reset in configSkinStyles, and onClick tells
     * them apart by reference.
     */
    private View vThreePresent;
    private View cellClearCache;
    private View cellAbout;
    private View cellUserExit;
    private View cellVersion;
    private View cellNotification;
    private View cellSchedule;
    private View cellRoomSetting;
    private View cellZoneSetting;
    private View cellInvitationSetting;
    private View cellStaffGroup;
    private View cellWangCai;
    private View cellReduxGoods;
    private View cellGeneralSetting;
    private View cellUserMgrCustomize;
    private View cellStoreSetting;
    private View cellDarkMode;

    private TextView tvDarkModeDesc;

    /**
     * Section holding the WangCai row. updateWangCaiCell shows it only when the user holds right
     * "49".
     */
    private View llSectionTwo;

    /**
     * Hidden on every updateWangCaiCell call, which shows btnWangCaiSwitch in its place.
     */
    private View txtWangCaiStatus;
    /**
     * Its shown state is set from the shared account info in updateWangCaiCell. Its listener
     * (onCheckedChangeListener) resets it after each user toggle.
     */
    private SwitchView btnWangCaiSwitch;

    /**
     * Cached open-page URL. Null means the next toggle to on must fetch it first. It is reset to
     * null when the company changes, so a URL fetched for one company is never reused for another.
     */
    private String wangCaiOpenUrl;

    /**
     * Registers for bus events here, not when the view is created, so the registration lasts the
     * whole fragment life and is balanced by onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }


    /**
     * Unregistering is needed, or the bus keeps a reference to this fragment and keeps delivering
     * events to it after destruction.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * With greenrobot EventBus, a method named onEventMainThread receives posted AppEvent objects
     * on the main thread, so the view updates below run on the UI thread. Event types not listed
     * here are ignored.
     */
    public void onEventMainThread(AppEvent event)
    {
        if (event.eventType == AppEvent.EVENT_COMPANY_CHANGED)
        {
            // Cleared before initData so the next switch-on fetches a URL for the new company
            // instead of opening the old one.
            wangCaiOpenUrl = null;
            // Re-runs all three loading steps: the menu visibility rules, the WangCai account
            // request and the external link rebuild.
            initData();
        }
        else if (event.eventType == AppEvent.EVENT_WANG_CAI_UPDATED)
        {
            // Reacts to a change in shared account info, which getWangcaiAccountInfo itself does
            // not read.
            updateWangCaiCell();
        }
        else if (event.eventType == AppEvent.EVENT_CHANGE_SKIN_MODE)
        {
            // Only colors and the dark mode label are refreshed; the views and data are untouched.
            configSkinStyles();
            configDarkModeDesc();
        }
    }

    /**
     * attachToRoot is false because the fragment framework attaches the returned view to the
     * container itself.
     */
    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container)
    {
        EvLog.i("MineFragment", "MineFragment->onCreateView");
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }


    /**
     * Every field used by the rest of the class is bound here. configSkinStyles treats a null
     * cellUserExit as the sign that this has not run yet.
     */
    @Override
    public void findViews()
    {
        tvDarkMode = getView(R.id.txt_dark_mode);
        tvNotification = getView(R.id.txt_notification);
        tvScheduleSetting = getView(R.id.txt_schedule_setting);
        tvRoomSetting = getView(R.id.txt_room_setting);
        tvZoneSetting = getView(R.id.txt_zone_setting);
        tvInvitationSetting = getView(R.id.txt_invitation_setting);
        tvStaffGroup = getView(R.id.txt_staff_group);
        tvWangCaiTitle = getView(R.id.txt_wang_cai);
        tvUserLog = getView(R.id.txt_three_present);
        tvClearCache = getView(R.id.txt_clear_cache);
        tvVersion = getView(R.id.txt_version);
        tvAbout = getView(R.id.txt_about);
        tvReduxGoods = getView(R.id.txt_redux_goods);
        tvGeneralSetting = getView(R.id.txt_general_setting);
        tvUserMgrCustomize = getView(R.id.txt_user_mgr);
        tvStoreSetting = getView(R.id.txt_store_setting);

        cellNotification = getView(R.id.mine_cell_notification);
        cellSchedule = getView(R.id.mine_cell_schedule);
        cellRoomSetting = getView(R.id.mine_cell_room_setting);
        cellZoneSetting = getView(R.id.mine_cell_zone_setting);
        cellInvitationSetting = getView(R.id.mine_cell_invitation_setting);
        cellStaffGroup = getView(R.id.mine_cell_staff_group);
        cellReduxGoods = getView(R.id.mine_cell_redux_goods);
        cellGeneralSetting = getView(R.id.mine_cell_general_setting);
        cellUserMgrCustomize = getView(R.id.mine_cell_user_mgr);
        cellStoreSetting = getView(R.id.mine_cell_store_setting);
        cellDarkMode = getView(R.id.mine_cell_dark_mode);
        tvDarkModeDesc = getView(R.id.tv_dark_mode_desc);
        vSectionDynamic = getView(R.id.mine_llyt_dynamic_menu_contgainer);

        vThreePresent = getView(R.id.mine_cell_threepresent);
        cellClearCache = getView(R.id.mine_cell_clearcache);
        cellAbout = getView(R.id.mine_cell_about);
        cellUserExit = getView(R.id.mine_cell_userexit);
        cellVersion = getView(R.id.mine_cell_version);
        cellWangCai = getView(R.id.mine_cell_wangcai);
        llSectionTwo = getView(R.id.ll_section_two);
        txtWangCaiStatus = getView(R.id.txt_wangcai_sts);
        btnWangCaiSwitch = getView(R.id.wangcai_switch);
    }


    /**
     * setUpMenuList works on the spot from shared user and store data. The other two start network
     * requests whose results arrive later through callbacks or bus events.
     */
    @Override
    public void initData()
    {
        setUpMenuList();
        getWangcaiAccountInfo();
        getExternalLinks();
    }

    /**
     * Requests the link list (with argument 1) and rebuilds the dynamic rows on success. On
     * failure it only logs, so the rows from the last successful load, if any, stay on screen.
     */
    private void getExternalLinks()
    {
        OtherBusiness.getExternalLinkList(1, new EvHttpResponseListener<ExternLinkListResponse>()
        {
            @Override
            public void onSuccessful(ExternLinkListResponse response)
            {
                // The list is replaced, not merged: a response with two items after one with five
                // leaves exactly two rows.
                externalLinks = response.getData();
                setupDynamicMenuList();
            }

            @Override
            public void onFailure(String reason, int code)
            {
                EvLog.w("动态菜单加载失败");
            }

            @Override
            public void onCompleted()
            {

            }
        });
    }

    /**
     * Only starts the request when right "49" is held. The response is not handled here; the row
     * is refreshed by updateWangCaiCell when an EVENT_WANG_CAI_UPDATED event arrives.
     */
    private void getWangcaiAccountInfo()
    {
        //请求旺财账户信息
        if (LoginBusiness.isUserHasRightForRightId("49"))
        {   //如果有权限查看旺财账户才请求旺财账户信息
            WealthBusiness.getWangcaiAccountInfo();
        }
    }

    /**
     * Reads the rights check and AppShareDataManager again on each call, so it reflects whatever
     * account info was stored last.
     */
    private void updateWangCaiCell()
    {
        if (LoginBusiness.isUserHasRightForRightId("49"))
        {
            llSectionTwo.setVisibility(View.VISIBLE);
        }
        else
        {
            llSectionTwo.setVisibility(View.GONE);
        }

        if (AppShareDataManager.getInstance().mWCAccountInfo == null)
        {
            // With no stored account info the switch shows off, the same as an account reported as
            // not open.
            btnWangCaiSwitch.toggleSwitch(false);
        }
        else
        {
            btnWangCaiSwitch.toggleSwitch(AppShareDataManager.getInstance().mWCAccountInfo.isOpen());
        }
        // The switch replaces the status text on every call, whatever the account state.
        txtWangCaiStatus.setVisibility(View.GONE);
        btnWangCaiSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Cells not touched here keep the visibility set in the layout. The two cells set visible
     * below are shown to every user; their rights, where any, are checked in onClick instead.
     */
    private void setUpMenuList()
    {
        cellDarkMode.setVisibility(View.VISIBLE);
        cellReduxGoods.setVisibility(View.VISIBLE);
        //有61权限且当前门店启用了区域分组时才显示集团账户设置
        if (!LoginBusiness.isUserHasRightForRightId("61") || !AppShareDataManager.getInstance().mCurrentStore.areaGroupEnable())
        {
            cellGeneralSetting.setVisibility(View.GONE);
        }
        else
        {
            cellGeneralSetting.setVisibility(View.VISIBLE);
        }
        //只有老板，老板店长有权限看到门店设置
        if (AppShareDataManager.getInstance().mCurrentUser.isBossOrDirector())
        {
            cellStoreSetting.setVisibility(View.VISIBLE);
        }
        else
        {
            cellStoreSetting.setVisibility(View.GONE);
        }
        //有权限才能看到定制用户角色
        if (!LoginBusiness.isUserHasRightForRightId("59"))
        {
            cellUserMgrCustomize.setVisibility(View.GONE);
        }
        else
        {
            cellUserMgrCustomize.setVisibility(View.VISIBLE);
        }

        //权限控制，邀约设置需要看是否有权限才能看到
        if (LoginBusiness.isUserHasRightForRightId("63"))
        {
            cellInvitationSetting.setVisibility(View.VISIBLE);
        }
        else
        {
            cellInvitationSetting.setVisibility(View.GONE);
        }

        // Refreshes the dark mode label along with the rows, covering the first load and each
        // company change.
        configDarkModeDesc();
    }

    //设置动态外部跳转菜单列表
    private void setupDynamicMenuList()
    {
        // A null list skips the whole rebuild, leaving the earlier rows and section visibility in
        // place.
        if (externalLinks != null)
        {
            EvLog.d("setupDynamicMenuList", externalLinks.toString());
            //这里需要先清空一下已有的菜单
            vSectionDynamic.removeAllViews();
            // Builds one row per link, in list order.
            for (ExternLinkItem externLinkItem : externalLinks)
            {
                // Inflated with a null parent, so the layout parameters are supplied when the row
                // is added below.
                LinearLayout vItem = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_mine_menuitem, null);
                TextView vItemMenu = vItem.findViewById(R.id.mine_menu_title);
                try
                {
                    // A failure here is only logged; the row is still added with the layout's
                    // default title.
                    vItemMenu.setText(externLinkItem.getName());
                }
                catch (Exception e)
                {
                    EvLog.e(e.getLocalizedMessage());
                }
                // The row stores its position, found with indexOf. For a list [A, B, C] the rows
                // get the tags "0", "1" and "2".
                final int index = externalLinks.indexOf(externLinkItem);
                vItem.setTag(index + "");
                // Rows fill the container width and take their own height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                vSectionDynamic.addView(vItem, params);
                vItem.setOnClickListener(view ->
                {
                    // The position is looked up against externalLinks at click time, not captured.
                    // The checks guard against the list having been replaced by a shorter one, or
                    // by none, since the rows were built.
                    int tag = Integer.parseInt((String) view.getTag());
                    //进行跳转
                    if (externalLinks != null && tag >= 0 && tag < externalLinks.size())
                    {
                        ExternLinkItem linkItem = externalLinks.get(tag);
                        // Such items show a row but do nothing on tap, and send no analytics.
                        if (EvStringUtil.isEmpty(linkItem.getName()) || EvStringUtil.isEmpty(linkItem.getUrl()))
                        {
                            return;
                        }
                        else
                        {
                            // The event name carries the link id; an id of 7 gives
                            // "event_mine_menu7".
                            EvAnalysisUtil.event(getActivity(), "event_mine_menu" + linkItem.getId(), null);
                        }
                        String url = linkItem.getUrl();
                        if (url != null)
                        {
                            EvLog.d("点击了菜单:" + url);
                            // Mini program links carry their target as query-style pairs after
                            // this prefix instead of a web address.
                            if (url.startsWith("mini://open?"))
                            {
                                try
                                {
                                    url = url.replace("mini://open?", "");
                                    String[] pairs = url.split("&");
                                    // If no id pair is present, id stays "". If no page pair is
                                    // present, page stays null and goMini sets no path.
                                    String id = "";
                                    String page = null;
                                    for (String item : pairs)
                                    {
                                        String[] kv = item.split("=");
                                        // A pair that does not split into exactly two parts is
                                        // skipped. For example, "flag" or "a=b=c" sets nothing.
                                        if (kv.length == 2)
                                        {
                                            String key = kv[0];
                                            String value = kv[1];
                                            // Percent escapes are decoded, so "%2F" becomes "/". A
                                            // malformed escape throws; the catch below logs it,
                                            // and no mini program is opened.
                                            value = URLDecoder.decode(value, "UTF-8");
                                            // Keys other than id and page are read but ignored. A
                                            // repeated key keeps its last value.
                                            if (Objects.equals(key, "id"))
                                            {
                                                id = value;
                                            }
                                            else if (Objects.equals(key, "page"))
                                            {
                                                page = value;
                                            }
                                        }
                                    }
                                    goMini(id, page);
                                }
                                catch (Exception e)
                                {
                                    EvLog.d(e.getLocalizedMessage());
                                }
                            }
                            else
                            {
                                Bundle bundle = new Bundle();
                                // When the URL contains the MobLinkActivity marker, the web page
                                // receives a default page parameter with the navigation bar
                                // hidden, passed as JSON under "ext".
                                if (url.contains(MobLinkActivity.kAppHideNav))
                                {
                                    EvPageParam pageParam = EvPageParam.getDefaultPageParam();
                                    pageParam.isHideNavBar = true;
                                    bundle.putString("ext", EvGsonUtil.toJson(pageParam));
                                }
                                bundle.putString("url", url);
                                // The page tag carries the link id, e.g. "MineExternPage7" for id
                                // 7.
                                bundle.putString("pagetag", "MineExternPage" + linkItem.getId());
                                ((EvBaseActivity) getActivity()).startActivity(EvTbsWebActivity.class, bundle);
                            }
                        }
                    }
                });
            }
            // Shown even when the list is empty, in which case the section has no rows.
            vSectionDynamic.setVisibility(View.VISIBLE);
            // New rows are inflated with the layout's default look, so the current skin colors are
            // applied to them again here.
            configSkinStyles();
        }

    }

    /**
     * The mini program id goes into userName, and the page, when present, into path. Only the
     * release build of the mini program is targeted.
     */
    private void goMini(String id, String page)
    {
        EvLog.d("goMini", id + page);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = id; // 填小程序原始id
        if (page != null)
        {
            req.path = page; //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        WeiXinPay.getInstance(getActivity()).toWxMiniProgram(req, (code, successMsg, errorMsg) ->
        {
            // A nonzero code counts as failure, and the error message from the callback is shown
            // as a toast; success shows nothing.
            if (code != 0)
            {
                showToast(errorMsg);
            }
        });
    }

    /**
     * The fragment is the click listener for the fixed cells, while dynamic rows get their own
     * lambdas. The switch listener is a field set when the fragment is built, so it is already
     * non-null when this runs.
     */
    @Override
    public void setListeners()
    {
        cellNotification.setOnClickListener(this);
        cellClearCache.setOnClickListener(this);
        cellAbout.setOnClickListener(this);
        cellUserExit.setOnClickListener(this);
        cellVersion.setOnClickListener(this);
        vThreePresent.setOnClickListener(this);
        cellSchedule.setOnClickListener(this);
        cellRoomSetting.setOnClickListener(this);
        cellZoneSetting.setOnClickListener(this);
        cellInvitationSetting.setOnClickListener(this);
        cellStaffGroup.setOnClickListener(this);
        cellReduxGoods.setOnClickListener(this);
        cellGeneralSetting.setOnClickListener(this);
        cellUserMgrCustomize.setOnClickListener(this);
        cellStoreSetting.setOnClickListener(this);
        cellDarkMode.setOnClickListener(this);
        txtWangCaiStatus.setOnClickListener(this);
        btnWangCaiSwitch.setOnStateChangedListener(onCheckedChangeListener);
    }

    /**
     * 切换开关监听器
     */
    private final SwitchView.OnStateChangedListener onCheckedChangeListener = new SwitchView.OnStateChangedListener()
    {
        // Turning the switch on sends an analytics event, then opens the account-open page, first
        // fetching its URL when none is cached. In every path the switch is put back to off, since
        // its shown state is meant to come from the account info.
        @Override
        public void toggleToOn(final SwitchView switchView)
        {
            Properties pMineWCSwitch = new Properties();
            pMineWCSwitch.put("param", true);
            EvAnalysisUtil.event(mAttachActivity, "event_mine_wangcai_switch", pMineWCSwitch);

            // A cached URL skips the request; the cache is kept until a company change clears it.
            if (wangCaiOpenUrl != null)
            {
                enterWangCaiOpen();
                switchView.toggleSwitch(false);
            }
            else
            {
                // The progress dialog shown here is hidden in onCompleted, whatever the outcome.
                mAttachActivity.showProgressDialog("加载中···");
                WealthBusiness.getWangcaiAccountUrl(true, null, new EvHttpResponseListener<UrlResponse>()
                {
                    @Override
                    public void onSuccessful(UrlResponse response)
                    {
                        // Assumes the response data is non-null; the URL is cached for later
                        // toggles.
                        wangCaiOpenUrl = response.getData().getUrl();
                        enterWangCaiOpen();
                        switchView.toggleSwitch(false);
                    }

                    @Override
                    public void onFailure(String reason, int code)
                    {
                        // On failure the reason is shown as a toast and no page is opened.
                        EvToastUtil.showLong(mAttachActivity, reason);
                        switchView.toggleSwitch(false);
                    }

                    @Override
                    public void onCompleted()
                    {
                        mAttachActivity.hideProgressDialog();
                    }
                });
            }
        }

        // Turning the switch off asks for confirmation first. Only the positive button sends the
        // close request; every other outcome puts the switch back on.
        @Override
        public void toggleToOff(final SwitchView switchView)
        {
            MaterialDialog dialog = new MaterialDialog.Builder(mAttachActivity)
                    .title(R.string.app_name)
                    .iconRes(R.mipmap.ic_launcher)
                    .content("确认关闭旺财宝?")
                    .canceledOnTouchOutside(true)
                    // Closed by a touch outside or by back: the account stays open, so is the switch.
                    .cancelListener(dialogInterface -> switchView.toggleSwitch(true))
                    .positiveText(R.string.sure)
                    .negativeText("我点错了")
                    .onAny(new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which)
                        {
                            if (which == DialogAction.POSITIVE)
                            {

                                Properties pMineWCSwitch = new Properties();
                                pMineWCSwitch.put("param", false);
                                EvAnalysisUtil.event(mAttachActivity, "event_mine_wangcai_switch", pMineWCSwitch);
                                // Closing needs the stored account's id. Without stored account
                                // info no request is sent and the switch goes back on.
                                if (AppShareDataManager.getInstance().mWCAccountInfo != null)
                                {
                                    String mchid = AppShareDataManager.getInstance().mWCAccountInfo.getMchid();
                                    mAttachActivity.showProgressDialog("加载中···");
                                    // Sends the close request with a progress dialog, which
                                    // onCompleted hides.
                                    WealthBusiness.closeWangcaiAccount(mchid, new EvHttpResponseListener<EvBaseResponse>()
                                    {
                                        @Override
                                        public void onSuccessful(EvBaseResponse response)
                                        {
                                            // On success the switch stays off and the account info
                                            // is requested again, which in turn refreshes the row
                                            // through the update event.
                                            switchView.toggleSwitch(false);
                                            getWangcaiAccountInfo();
                                        }

                                        @Override
                                        public void onFailure(String reason, int code)
                                        {
                                            EvToastUtil.showLong(mAttachActivity, reason);
                                            // On failure the account is still open, so the switch
                                            // is set back on after the reason is shown.
                                            switchView.toggleSwitch(true);
                                        }

                                        @Override
                                        public void onCompleted()
                                        {
                                            mAttachActivity.hideProgressDialog();
                                        }
                                    });
                                }
                                else
                                {
                                    switchView.toggleSwitch(true);
                                }
                                // The dialog closes right away; the request carries on under its
                                // own progress dialog.
                                dialog.dismiss();
                            }
                            else if (which == DialogAction.NEGATIVE)
                            {
                                // The negative button means a wrong tap, so the switch goes back
                                // to on.
                                switchView.toggleSwitch(true);
                                dialog.dismiss();
                            }
                            else
                            {
                                // Any other action, such as a neutral button, is treated as a
                                // cancel.
                                switchView.toggleSwitch(true);
                                dialog.dismiss();
                            }
                        }
                    })
                    .show();
            // Dark mode styling is applied to the dialog after it is shown.
            LanveRixDarkModeUtil.configMaterialDialog(dialog, mAttachActivity);
        }
    };

    /**
     * Repaints cell backgrounds and title colors from the active skin. It returns early while the
     * views are still unbound, for instance when a skin event arrives before findViews has run.
     */
    @Override
    public void configSkinStyles()
    {
        if (null == cellUserExit)
        {
            return;
        }
        // mViewContainer is the root view held by the base fragment.
        mViewContainer.setBackgroundColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_bg_base));
        cellUserExit.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellAbout.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellVersion.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellClearCache.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        vThreePresent.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellWangCai.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellStaffGroup.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellReduxGoods.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellGeneralSetting.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellUserMgrCustomize.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellStoreSetting.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellRoomSetting.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellZoneSetting.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellInvitationSetting.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellSchedule.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellNotification.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
        cellDarkMode.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));

        // Dynamic rows are recolored too. Only LinearLayout children are treated as rows, and each
        // is expected to contain a mine_menu_title view.
        for (int index = 0; index < vSectionDynamic.getChildCount(); index++)
        {
            View cell_dynamic = vSectionDynamic.getChildAt(index);
            if (cell_dynamic instanceof LinearLayout)
            {
                cell_dynamic.setBackground(SkinCompatResources.getDrawable(mAttachActivity, R.drawable.common_bg_cell));
                TextView cellDynamicTxtActive = cell_dynamic.findViewById(R.id.mine_menu_title);
                cellDynamicTxtActive.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
            }
        }

        tvDarkMode.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvNotification.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvScheduleSetting.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvRoomSetting.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvZoneSetting.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvStaffGroup.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvWangCaiTitle.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvUserLog.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvInvitationSetting.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvClearCache.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvVersion.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvAbout.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvReduxGoods.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvGeneralSetting.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvUserMgrCustomize.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));
        tvStoreSetting.setTextColor(SkinCompatResources.getColor(mAttachActivity, R.color.dm_txt_msg_title));

    }

    /**
     * Only logs; all loading is done in initData.
     */
    @Override
    public void lazyLoadData()
    {
        EvLog.w("MineFragment", "加载我的数据");
    }

    /**
     * Each view is matched by reference against a field. The dark mode check stands apart from the
     * else-if chain, but a view equals at most one field, so at most one branch runs per tap.
     */
    @Override
    public void onClick(View v)
    {
        if (v == cellDarkMode)
        {
            ((EvBaseActivity) getActivity()).startActivity(DarkModeSettingActivity.class, null);
        }
        if (v == cellClearCache)
        {
            // Clearing needs a confirmation; only the positive button clears anything.
            MaterialDialog dialog = new MaterialDialog.Builder(mAttachActivity)
                    .title(R.string.app_name)
                    .iconRes(R.mipmap.ic_launcher)
                    .content("确认清除缓存吗?")
                    .canceledOnTouchOutside(true)
                    .positiveText(R.string.sure)
                    .negativeText("我点错了")
                    .onAny(new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which)
                        {
                            if (which == DialogAction.POSITIVE)
                            {
                                EvAnalysisUtil.event(getActivity(), "event_mine_clearcache", null);
                                mAttachActivity.showProgressDialog("正在清除缓存");
                                // A temporary web view is made only to clear the web cache and
                                // form data, and is destroyed straight after.
                                TbsBridgeWebView mWebView = new TbsBridgeWebView(getActivity());
                                // Web cookies are removed and flushed before the other stores are
                                // cleared.
                                CookieManager.getInstance().removeAllCookie();
                                CookieManager.getInstance().flush();
                                mWebView.setWebChromeClient(null);
                                mWebView.setWebViewClient(null);
                                mWebView.getSettings().setJavaScriptEnabled(false);
                                mWebView.clearCache(true);
                                mWebView.clearFormData();
                                mWebView.destroy();
                                // Cached auth info and the app's cache are cleared after the web
                                // stores.
                                OtherBusiness.clearAuthInfoCache();
                                EvCleanCacheUtil.cleanCache(LanveRixApplication.mApplication);
                                //延时一秒后关闭进度框并提示清除成功
                                EvDelayedTask delayedTask = new EvDelayedTask(new EvDelayedTask.OnDelayTimeoutListener()
                                {
                                    @Override
                                    public void onDelayTimeout(EvDelayedTask delayedTask, Object other)
                                    {
                                        mAttachActivity.hideProgressDialog();
                                        EvToastUtil.showLong(mAttachActivity, "缓存清除成功");
                                    }
                                }, 1000L);
                                // The progress dialog stays up for one second (1000 ms) after the
                                // clearing calls return, and is then replaced by a success toast.
                                delayedTask.start();
                                dialog.dismiss();
                            }
                            else if (which == DialogAction.NEGATIVE)
                            {
                                dialog.dismiss();
                            }
                            else
                            {
                                dialog.dismiss();
                            }
                        }
                    })
                    .show();
            LanveRixDarkModeUtil.configMaterialDialog(dialog, mAttachActivity);
        }

        else if (v == cellAbout)
        {
            EvAnalysisUtil.event(getActivity(), "event_mine_about", null);
            mAttachActivity.startActivity(AboutActivity.class, null);
        }

        else if (v == cellUserExit)
        {
            // Logging out also needs a confirmation; only the positive button acts.
            MaterialDialog dialog = new MaterialDialog.Builder(mAttachActivity)
                    .title(R.string.app_name)
                    .iconRes(R.mipmap.ic_launcher)
                    .content("确认退出账户吗?")
                    .canceledOnTouchOutside(true)
                    .positiveText(R.string.sure)
                    .negativeText("我点错了")
                    .onAny(new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which)
                        {
                            if (which == DialogAction.POSITIVE)
                            {
                                EvAnalysisUtil.event(getActivity(), "event_mine_loginout", null);
                                mAttachActivity.showProgressDialog("正在退出账户");
                                // The local user is cleared and the host activity finished. Then
                                // EVENT_EXIT goes out on the bus for any other subscriber.
                                LoginBusiness.clearLocalUser();
                                getActivity().finish();

                                AppEvent appEvent = new AppEvent();
                                appEvent.eventType = AppEvent.EVENT_EXIT;
                                EventBus.getDefault().post(appEvent);

                                dialog.dismiss();
                            }
                            else if (which == DialogAction.NEGATIVE)
                            {
                                dialog.dismiss();
                            }
                            else
                            {
                                dialog.dismiss();
                            }
                        }
                    })
                    .show();
            LanveRixDarkModeUtil.configMaterialDialog(dialog, mAttachActivity);
        }

        else if (v == cellVersion)
        {
            // Compares versions by network request; no download is started here.
            checkUpdate();
        }

        else if (v == cellNotification)
        {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.message_notification));
            bundle.putString("url", EvNetworkConfig.getNotificationUrl());
            bundle.putString("pagetag", "NotifySetting");
            ((EvBaseActivity) getActivity()).startActivity(EvTbsWebActivity.class, bundle);
        }

        else if (v == cellSchedule)
        {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.schedule_setting));
            bundle.putString("url", EvNetworkConfig.getScheduleSettingUrl());
            bundle.putString("pagetag", "ScheduleSettingPage");
            ((EvBaseActivity) getActivity()).startActivity(EvTbsWebActivity.class, bundle);
        }

        else if (v == cellRoomSetting)
        {
            // Room settings check right "52" at tap time, while the cell itself stays visible.
            if (!LoginBusiness.isUserHasRightForRightId("52"))
            {
                EvToastUtil.showLong(mAttachActivity, "暂无权限");
            }
            else
            {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.room_setting));
                bundle.putString("url", EvNetworkConfig.getRoomSettingUrl());
                bundle.putString("pagetag", "RoomSettingPage");
                ((EvBaseActivity) getActivity()).startActivity(RoomSettingActivity.class, bundle);
            }
        }

        else if (v == cellZoneSetting)
        {
            // Zone settings reuse RoomSettingActivity with the zone URL, and need no rights check.
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.zone_setting));
            bundle.putString("url", EvNetworkConfig.getZoneSettingUrl());
            bundle.putString("pagetag", "ZoneSettingPage");
            ((EvBaseActivity) getActivity()).startActivity(RoomSettingActivity.class, bundle);
        }

        else if (v == cellInvitationSetting)
        {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.invitation_setting));
            bundle.putString("url", EvNetworkConfig.getInvitationSettingUrl());
            bundle.putString("pagetag", "InvitationSettingPage");
            ((EvBaseActivity) getActivity()).startActivity(EvTbsWebActivity.class, bundle);
        }

        else if (v == cellStaffGroup)
        {
            // Staff groups need right "53" at tap time.
            if (!LoginBusiness.isUserHasRightForRightId("53"))
            {
                EvToastUtil.showLong(mAttachActivity, "暂无权限");
            }
            else
            {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.staff_group));
                bundle.putString("url", EvNetworkConfig.getStaffGroupUrl());
                bundle.putString("pagetag", "StaffGroupPage");
                ((EvBaseActivity) getActivity()).startActivity(EvTbsWebActivity.class, bundle);
            }
        }

        else if (v == cellReduxGoods)
        {
            // Redux goods need right "55", checked only on tap, since setUpMenuList always shows
            // the cell.
            if (!LoginBusiness.isUserHasRightForRightId("55"))
            {
                EvToastUtil.showLong(mAttachActivity, "暂无权限");
            }
            else
            {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.redux_goods));
                bundle.putString("url", EvNetworkConfig.getReduxGoodsUrl());
                bundle.putString("pagetag", "ReduxGoodsPage");
                ((EvBaseActivity) getActivity()).startActivity(EvTbsWebActivity.class, bundle);
            }
        }

        else if (v == cellGeneralSetting)
        {
            // The cell is only reachable when setUpMenuList made it visible, so the right "61"
            // check is not repeated here.
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.businesstotal_setting));
            bundle.putString("url", EvNetworkConfig.getGeneralSettingUrl());
            bundle.putString("pagetag", "GeneralSetting");
            ((EvBaseActivity) getActivity()).startActivity(EvTbsWebActivity.class, bundle);
        }

        else if (v == cellUserMgrCustomize)
        {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.user_mgr_customize));
            bundle.putString("url", EvNetworkConfig.getUserMgrCustomizeUrl());
            bundle.putString("pagetag", "UserMgrCustomize");
            ((EvBaseActivity) getActivity()).startActivity(EvTbsWebActivity.class, bundle);
        }

        else if (v == cellStoreSetting)
        {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.store_setting));
            bundle.putString("url", EvNetworkConfig.getStoreSettingUrl());
            bundle.putString("pagetag", "StoreSettingPage");
            ((EvBaseActivity) getActivity()).startActivity(EvTbsWebActivity.class, bundle);
        }

        else if (v == vThreePresent)
        {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.three_present));
            bundle.putString("url", EvNetworkConfig.getThreePresentUrl());
            bundle.putString("pagetag", "ThreePresentPage");
            ((EvBaseActivity) getActivity()).startActivity(EvTbsWebActivity.class, bundle);
        }
    }

    /**
     * Compares the installed version code with the server's current_version, which must be an
     * integer string. For example, local 118 against "120" gives the update toast, and 120 against
     * "120" gives the up-to-date toast.
     */
    private void checkUpdate()
    {
        OtherBusiness.versionCheck(new EvHttpResponseListener<VersionResponse>()
        {
            @Override
            public void onSuccessful(VersionResponse response)
            {
                VersionInfo versionInfo = response.getData();
                int localAppVersion = EvCommonUtil.getAppVersionCode(mAttachActivity);
                int versionCodeOnline = Integer.parseInt(versionInfo.getCurrent_version());
                EvLog.e(TAG, "更新版本号：" + versionCodeOnline);
                if (localAppVersion < versionCodeOnline)
                {
                    EvLog.i(TAG, "存在新版本的APP，需要更新");
                    // The toast text includes the server's upgrade_url value.
                    showToast("存在新版本" + versionInfo.getUpgrade_url() + "，请前往应用市场更新");
                }
                else
                {
                    showToast("已是最新版本");
                }
            }

            @Override
            public void onFailure(String reason, int code)
            {
                // Any request failure shows the same generic retry toast.
                showToast("检测异常，请稍后重试");
            }

            @Override
            public void onCompleted()
            {

            }
        });

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * EvEvent messages are ignored; this screen acts only on AppEvent, in onEventMainThread.
     */
    @Override
    public void onEvent(EvEvent event)
    {

    }


    //进入旺财开户页面
    private void enterWangCaiOpen()
    {
        // Relies on wangCaiOpenUrl being set first; both callers set it or check it before
        // calling.
        Bundle bundle = new Bundle();
        bundle.putString("url", wangCaiOpenUrl);
        bundle.putString("pagetag", "WangcaiH5VC");
        ((EvBaseActivity) getActivity()).startActivity(WangCaiH5Activity.class, bundle);
    }

    /**
     * Sets the dark mode label text and color from the current mode. The null check covers calls
     * made before findViews has bound the label.
     */
    private void configDarkModeDesc()
    {
        if (null != tvDarkModeDesc)
        {
            if (DarkModeSettingActivity.isCurrentDarkMode())
            {
                tvDarkModeDesc.setText("已开启");
                tvDarkModeDesc.setTextColor(getResources().getColor(R.color.pct_green));
            }
            else
            {
                tvDarkModeDesc.setText("已关闭");
                tvDarkModeDesc.setTextColor(getResources().getColor(R.color.common_black_999));
            }
        }
    }
}
