/*
 * Records analytics events through the Umeng SDK and, for names listed in kaEventMap, also through
 * KmiAnalysisUtil. event is the core: it skips test users and adds user and store details to a
 * copy of the caller's properties. It turns them into a string map for MobclickAgent, then builds
 * a second map with different key names for the other tool. eventType turns a numeric type into an
 * event name through getEventIDWithType and passes it to eventID, which keeps only the param,
 * param1 and param2 keys before calling event. Exceptions thrown inside event are caught there.
 */
package com.cynonex.kmanager.util;

import android.app.Application;
import android.content.Context;

import com.cynonex.kmanager.bean.KmiAnalysisParam;
import com.cynonex.kmanager.bean.Store;
import com.cynonex.kmanager.bean.User;
import com.cynonex.kmanager.business.LoginBusiness;
import com.lanverix.commonlib.util.EvLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class EvAnalysisUtil {
    /**
     * These two names are not in kaEventMap either, so like most constants here they are sent to
     * Umeng only.
     */
    public static final String EVENT_HOME_MINE_INDEX = "event_home_mine_index";
    public static final String EVENT_HOME_FIND_INDEX = "event_home_find_index";

    /**
     * Filled lazily by kaEventMap on first use and then reused; an event name found here is also
     * sent to the second tool under the mapped ID.
     */
    private static Map<String, String > kaMap = null;
    private static Map<String, String > kaEventMap() {
        if (kaMap == null) {
            kaMap = new HashMap<String, String>();
            // Keys must match event name constants exactly, such as EVENT_DAILY_ACTIVE_CNT and
            // EVENT_HOME_MESSAGE; any name missing from this map is sent to Umeng only.
            kaMap.put("event_daily_active_cnt", "80100033");
            kaMap.put("event_home_message", "80109001");
            kaMap.put("event_message_lookdetail_1", "80109002");
            kaMap.put("event_message_lookdetail_2", "80109003");
            kaMap.put("event_message_lookdetail_3", "80109004");
            kaMap.put("event_ad_display", "80100029");
            kaMap.put("event_ad_enter", "80100030");
            kaMap.put("event_ad_close", "80100031");
            kaMap.put("event_find_share", "80100035"); //分享
        }

        // After the first call the same filled map is returned each time.
        return kaMap;
    }


    /**
     * Callers append a message type to this prefix; no such name is listed in kaEventMap, so these
     * events reach Umeng only.
     */
    public static final String EVENT_MSG_TYPE_PRE = "event_message_type_"; // next + type

    public static final String EVENT_USER_ENTER = "event_user_enter";
    public static final String EVENT_ACTIVITY = "event_activity";

    /**
     * Only the suffixed forms event_message_lookdetail_1 to _3 appear in kaEventMap, so this exact
     * name reaches Umeng only.
     */
    public static final String EVENT_MESSAGE_DETAIL = "event_message_lookdetail";
    /**
     * Sent by both push handlers when a notification is opened, with the type in param and the url
     * in param1.
     */
    public static final String EVENT_MESSAGE_CLICK_NOTIFICATION = "event_message_click_notification";
    public static final String EVENT_FIND_DETAIL = "event_find_lookdetail";
    public static final String EVENT_FIND_LEAVE_DETAIL = "event_find_leavedetail";
    public static final String EVENT_FIND_SHARE = "event_find_share";
    // 首页
    public static final String EVENT_BUSINESS_DAY_FILTER = "event_business_day_report_filter";
    public static final String EVENT_BUSINESS_DAY_DETAIL = "event_business_day_report_detail";
    public static final String EVENT_HOME_MESSAGE = "event_home_message";
    public static final String EVENT_HOME_BUSINESSTOTAL = "event_home_business_total";
    public static final String EVENT_HOME_BUSINESSTOTAL_YESTERDAY = "event_home_business_total_yesterday";
    public static final String EVENT_HOME_BUSINESSTOTAL_WEEK = "event_home_business_total_week";
    public static final String EVENT_HOME_BUSINESSTOTAL_MONTH = "event_home_business_total_month";
    public static final String EVENT_HOME_BUSINESSTOTAL_CUSTOMER = "event_home_business_total_customer";

    public static final String EVENT_HOME_REALROOMSTATU = "event_home_real_roomstatu";
    public static final String EVENT_HOME_REALROOMSTATU_AREA = "event_home_real_roomstatu_roomarea";
    public static final String EVENT_HOME_REALROOMSTATU_STATUS = "event_home_real_roomstatu_roomstatu";
    public static final String EVENT_HOME_REALROOMSTATU_TYPE = "event_home_real_roomstatu_roomtype";
    public static final String EVENT_HOME_REALROOMSTATU_ORDER = "event_home_real_roomstatu_order";

        public static final String EVENT_HOME_ROOMREPORT = "event_home_room_report";
    public static final String EVENT_HOME_ROOMREPORT_YESTERDAY = "event_home_room_report_yesterday";
    public static final String EVENT_HOME_ROOMREPORT_WEEK = "event_home_room_report_week";
    public static final String EVENT_HOME_ROOMREPORT_MONTH = "event_home_room_report_month";
    public static final String EVENT_HOME_ROOMREPORT_CUSTOMER = "event_home_room_report_customer";
    public static final String EVENT_HOME_ROOMREPORT_CHANGESTYLE = "event_home_room_report_changestyle";

    public static final String EVENT_HOME_SELLREPORT = "event_home_sell_report";
    public static final String EVENT_HOME_SELLREPORT_YESTERDAY = "event_home_sell_report_yesterday";
    public static final String EVENT_HOME_SELLREPORT_WEEK = "event_home_sell_report_week";
    public static final String EVENT_HOME_SELLREPORT_MONTH = "event_home_sell_report_month";
    public static final String EVENT_HOME_SELLREPORT_CUSTOMER = "event_home_sell_report_customer";
    public static final String EVENT_HOME_SELLREPORT_CHANGESTYLE = "event_home_sell_report_changestyle";

    public static final String EVENT_HOME_SUPERMARKET = "event_home_supermarket";
    public static final String EVENT_HOME_SUPERMARKET_YESTERDAY = "event_home_supermarket_yesterday";
    public static final String EVENT_HOME_SUPERMARKET_WEEK = "event_home_supermarket_week";
    public static final String EVENT_HOME_SUPERMARKET_MONTH = "event_home_supermarket_month";
    public static final String EVENT_HOME_SUPERMARKET_CUSTOMER = "event_home_supermarket_customer";

    public static final String EVENT_HOME_ONLINERESERVE = "event_home_online_reserve";
    public static final String EVENT_HOME_ONLINERESERVE_YESTERDAY = "event_home_online_reserve_yesterday";
    public static final String EVENT_HOME_ONLINERESERVE_WEEK = "event_home_online_reserve_week";
    public static final String EVENT_HOME_ONLINERESERVE_MONTH = "event_home_online_reserve_month";
    public static final String EVENT_HOME_ONLINERESERVE_CUSTOMER = "event_home_online_reserve_customer";

    public static final String EVENT_HOME_VIPREPORT = "event_home_member_data";
    public static final String EVENT_HOME_WISKTVREPORT = "event_home_wisktv_report";

    //我的
    //开关
    public static final String EVENT_MINE_WANGCAI_SWITCH = "event_mine_wangcai_switch";
    //cell点击
    public static final String EVENT_MINE_WANGCAI_CELL = "event_mine_wangcai_cell";
    //开通游戏
    public static final String EVENT_MINE_GAMEOPEN = "event_mine_gameopen";
    //个人数据
    public static final String EVENT_MINE_DATA = "event_mine_data";
    //角色
    public static final String EVENT_MINE_ROLE = "event_mine_role";
    //编辑资料
    public static final String EVENT_EDIT_PROFILE = "event_edit_profile";
    //代金券 -> 评掌柜
    public static final String EVENT_MINE_SAIMA = "event_mine_saima";
    //代金券 -> 人工智能
    public static final String EVENT_MINE_AI = "event_mine_ai";
    //使用教程
    public static final String EVENT_MINE_TUTORIAL = "event_mine_tutorial";
    //使用帮助
    public static final String EVENT_MINE_HELP = "event_mine_help";
    //意见反馈
    public static final String EVENT_MINE_FEEDBACK = "event_mine_feedback";
    //关于
    public static final String EVENT_MINE_ABOUT = "event_mine_about";
    //问题诊断
    public static final String EVENT_MINE_ISSUE = "event_mine_issue";
    //清理缓存
    public static final String EVENT_MINE_CLEARCACHE  = "event_mine_clearcache";
    //退出登录
    public static final String EVENT_MINE_LOGINOUT = "event_mine_loginout";
    //分享到微信会话
    public static final String EVENT_LINK_TO_WX = "event_link_share_friend";
    //分享到朋友圈
    public static final String EVENT_LINK_TO_WX_PYQ = "event_link_share_circle";
    //发送图片到微信会话
    public static final String EVENT_IMG_TO_WX = "event_one_button_poster_share_friend";
    //发送图片到微信朋友圈
    public static final String EVENT_IMG_TO_WX_PYQ = "event_one_button_poster_share_circle";
    //发布到群消息
    public static final String EVENT_IMG_TO_GROUP_MSG = "event_one_button_poster_share_public";
    //应用活跃数
    public static final String EVENT_DAILY_ACTIVE_CNT = "event_daily_active_cnt";
    //打开应用 确认
    public static final String EVENT_OPEN_APP_CONFIRM = "event_open_app_confirm";
    //打开应用 取消
    public static final String EVENT_OPEN_APP_CANCEL = "event_open_app_cancel";
    //案场通账号
    public static final String EVENT_MINE_ACCOUNT = "event_mine_account";
    //绑定账号
    public static final String EVENT_MINE_ACCOUNT_BINDING = "event_mine_account_binding";
    //活跃KTV
    public static final String EVENT_MINE_ACTIVE_KTV = "event_mine_active_ktv";
    //银行卡
    public static final String EVENT_MINE_BANK_CARD = "event_mine_bank_card";
    //门店切换小部件
    public static final String EVENT_WIDGET_CHECK = "event_widget_check";
    //黑暗模式
    public static final String EVENT_MINE_DARK_MODE = "event_mine_dark_mode";
    //轻模式
    public static final String EVENT_MINE_DARK_MODE_LIGHT = "event_mine_dark_mode_light";
    //暗模式
    public static final String EVENT_MINE_DARK_MODE_DARK = "event_mine_dark_mode_dark";
    //房间设置
    public static final String EVENT_MINE_ROOM_SETTING = "event_mine_room_setting";

    //广告
    //关闭
    public static final String EVENT_AD_CLOSE  = "event_ad_close";
    //进入
    public static final String EVENT_AD_ENTER = "event_ad_enter";
    //展示
    public static final String EVENT_AD_DISPLAY = "event_ad_display";

    //一键已读
    public static final String EVENT_READALL_MESSAGE = "event_readall_message";
    //兼职广告banner
    public static final String EVENT_MINE_JIANKE_BANNER = "event_mine_employment_ad";
    //一键清除消息
    public static final String EVENT_CLEAR_MESSAGE = "event_clear_message";
    //切换暗黑模式
    public static final String EVENT_DARK_MODE_TYPE = "event_dark_mode_type";

    //引导页广告 进入内容
    public static final String EVENT_GUIDE_AD_ENTER = "event_guide_ad_enter";
    //引导页广告 显示
    public static final String EVENT_GUIDE_AD_SHOW = "event_guide_ad_show";

    /**
     * isDebug only switches SDK logging. AUTO page mode lets the SDK record pages by itself, while
     * beginPage and endPage below do nothing.
     */
    public static void initializeForAnalysis(Application application, boolean isDebug) {

        UMConfigure.setLogEnabled(isDebug);
        // 1: 手机设备
        UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
    /**
     * Sends eventId with the caller's properties plus user and store details; properties may be
     * null.
     */
    public static void event(Context context, String eventId, Properties properties){
        try {
            User user = null;
            // When no user is logged in, user stays null and the user fields are left out of both
            // maps; a logged-in test user sends nothing at all.
            if (LoginBusiness.isUserLogined()) {
                user = AppShareDataManager.getInstance().mCurrentUser;
                if (user.isTestUser()) {
                    return;
                }
            }

            // Extra keys go into a copy so the caller's Properties object is not changed.
            Properties p = new Properties();
            if (properties != null) {
                p.putAll(properties);
            }

            if (user != null)
                p.put("user", user.getPhone() + "(" + user.getName() + ")");

            // The store is read even for a logged-out user, so company fields can still be added
            // without user fields.
            Store store = AppShareDataManager.getInstance().mCurrentStore;
            if (store != null){
                p.put("company", store.getName());
                // The value is cast to String; a value of another type throws, and the catch below
                // then drops the whole event.
                if (store.extDict() != null && store.extDict().get("company_code") != null) {
                    p.put("company_code", (String) store.extDict().get("company_code"));
                }
            }

            // stringPropertyNames returns only entries whose key and value are both Strings. A
            // non-String value from the caller, say param mapped to the Integer 5, is left out of
            // this map.
            Map<String, Object> map = new HashMap<String, Object>();

            // set是无序的，这里得出来的也是无序的
            Set<String> stringPropertyNames = p.stringPropertyNames();
            for (String key : stringPropertyNames) {
                map.put(key, String.valueOf(p.get(key)));
            }

            EvLog.d("MobclickAgent.onEvent:" + eventId);

            // Umeng gets the event before the lookup below, so it is recorded whether or not the
            // second tool is used.
            MobclickAgent.onEventObject(context, eventId, map);

            // For example, EVENT_HOME_MESSAGE finds an ID here and is sent twice, while
            // EVENT_MINE_ABOUT finds null and goes to Umeng only.
            String kaEventId = kaEventMap().get(eventId);

            // An empty mapped ID is treated like a missing one.
            if (kaEventId != null && !(kaEventId.isEmpty())) {
                // This map starts again from the caller's properties rather than from p, so the
                // second tool gets userid, uphone, urole and companycode instead of user, company
                // and company_code.
                Properties kaProps = new Properties();
                if (properties != null) {
                    kaProps.putAll(properties);
                }

                kaProps.put("platformtype", KmiAnalysisParam.KmiAnalysisToolPlatformType);
                if (user != null) {
                    // These values pass the String-only filter below only if they are Strings.
                    kaProps.put("userid", user.getUid());
                    kaProps.put("uphone", user.getPhone());
                    kaProps.put("urole", user.getTitle());
                }

                // Unlike the Umeng map, no company name is sent to the second tool, only the code.
                if (store != null && store.extDict() != null && store.extDict().get("company_code") != null) {
                    kaProps.put("companycode", (String) store.extDict().get("company_code"));
                }

                Map<String, Object> kaMap = new HashMap<String, Object>();
                // set是无序的，这里得出来的也是无序的
                Set<String> kaPropertyNames = kaProps.stringPropertyNames();
                // Same String-only filtering as for the Umeng map.
                for (String key : kaPropertyNames) {
                    kaMap.put(key, String.valueOf(kaProps.get(key)));
                }
                // kaEventId replaces the event name, so event_home_message, for example, goes out
                // under its mapped ID.
                KmiAnalysisUtil.getInstance(context).ka_pushEvent(context, kaEventId, kaMap);
            }
        } catch (Exception e){
            //统计代码的异常在此捕获，避免影响APP稳定性
        }
    }

    /**
     * Maps numeric types to event names; types 2 and 3 and anything outside 1 to 31 give null. For
     * example, 5 gives EVENT_HOME_BUSINESSTOTAL_WEEK and 22 gives EVENT_HOME_SUPERMARKET.
     */
    public static String getEventIDWithType(int type){
        switch (type){
            case 1:
                return EvAnalysisUtil.EVENT_FIND_DETAIL;
            case 4:
                return EvAnalysisUtil.EVENT_HOME_BUSINESSTOTAL_YESTERDAY;
            case 5:
                return EvAnalysisUtil.EVENT_HOME_BUSINESSTOTAL_WEEK;
            case 6:
                return EvAnalysisUtil.EVENT_HOME_BUSINESSTOTAL_MONTH;
            case 7:
                return EvAnalysisUtil.EVENT_HOME_BUSINESSTOTAL_CUSTOMER;
            case 8:
                return EvAnalysisUtil.EVENT_HOME_REALROOMSTATU_AREA;
            case 9:
                return EvAnalysisUtil.EVENT_HOME_REALROOMSTATU_STATUS;
            case 10:
                return EvAnalysisUtil.EVENT_HOME_REALROOMSTATU_TYPE;
            case 11:
                return EvAnalysisUtil.EVENT_HOME_REALROOMSTATU_ORDER;
            case 12:
                return EvAnalysisUtil.EVENT_HOME_ROOMREPORT_YESTERDAY;
            case 13:
                return EvAnalysisUtil.EVENT_HOME_ROOMREPORT_WEEK;
            case 14:
                return EvAnalysisUtil.EVENT_HOME_ROOMREPORT_MONTH;
            case 15:
                return EvAnalysisUtil.EVENT_HOME_ROOMREPORT_CUSTOMER;
            case 16:
                return EvAnalysisUtil.EVENT_HOME_ROOMREPORT_CHANGESTYLE;
            case 17:
                return EvAnalysisUtil.EVENT_HOME_SELLREPORT_YESTERDAY;
            case 18:
                return EvAnalysisUtil.EVENT_HOME_SELLREPORT_WEEK;
            case 19:
                return EvAnalysisUtil.EVENT_HOME_SELLREPORT_MONTH;
            case 20:
                return EvAnalysisUtil.EVENT_HOME_SELLREPORT_CUSTOMER;
            case 21:
                return EvAnalysisUtil.EVENT_HOME_SELLREPORT_CHANGESTYLE;
            case 22:
                return EvAnalysisUtil.EVENT_HOME_SUPERMARKET;
            case 23:
                return EvAnalysisUtil.EVENT_HOME_SUPERMARKET_YESTERDAY;
            case 24:
                return EvAnalysisUtil.EVENT_HOME_SUPERMARKET_WEEK;
            case 25:
                return EvAnalysisUtil.EVENT_HOME_SUPERMARKET_MONTH;
            case 26:
                return EvAnalysisUtil.EVENT_HOME_SUPERMARKET_CUSTOMER;
            case 27:
                return EvAnalysisUtil.EVENT_HOME_ONLINERESERVE;
            case 28:
                return EvAnalysisUtil.EVENT_HOME_ONLINERESERVE_YESTERDAY;
            case 29:
                return EvAnalysisUtil.EVENT_HOME_ONLINERESERVE_WEEK;
            case 30:
                return EvAnalysisUtil.EVENT_HOME_ONLINERESERVE_MONTH;
            case 31:
                return EvAnalysisUtil.EVENT_HOME_ONLINERESERVE_CUSTOMER;
            default:
                return null;
        }

    }

    /**
     * Forwards id with only the param, param1 and param2 entries of params, and any other entries
     * are dropped. A null id sends nothing, and null params passes null properties to event.
     */
    public static void eventID(Context context,String id, Map params){

        if (id == null)
            return;

        Properties properties = null;

        if (params != null) {
            properties = new Properties();

            // params is a raw Map, so its values can be of any type; event later drops non-String
            // ones.
            if (params.containsKey("param"))
                properties.put("param", params.get("param"));
            if (params.containsKey("param1"))
                properties.put("param1", params.get("param1"));
            if (params.containsKey("param2"))
                properties.put("param2", params.get("param2"));
        }

        event(context, id, properties);
    }

    /**
     * type must be a decimal integer string. A null or non-numeric value makes Integer.parseInt
     * throw NumberFormatException, which is raised before event's catch and reaches the caller.
     */
    public static void eventType(Context context,String type, Map params){

        int nT = Integer.parseInt(type);

        // An unmapped type such as 2 gives a null id, and eventID then returns without sending.
        String id = getEventIDWithType(nT);
        eventID(context, id, params);

    }

    /**
     * Does nothing; calling it records no page view.
     */
    public static void beginPage(Context context,String pageName) {
    }

    /**
     * Does nothing, like beginPage.
     */
    public static void endPage(Context context,String pageName) {
    }
}
