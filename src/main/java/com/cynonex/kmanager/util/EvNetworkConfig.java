/*
 * Chooses the server addresses the app talks to and builds the URLs of its embedded web pages. One
 * static server type, set through configServerType, selects the dev, test or release addresses. A
 * non-null kmanager.server system property overrides the server type in each base-url getter
 * except the FAQ one. Each page getter builds on getWebBaseUrl, adding a static page, a query, and
 * a hash route. The query values are read from the shared AppShareDataManager state at call time.
 * isAppUrl compares a url's origin against the same web and FAQ bases, so it follows whichever
 * server is currently selected.
 */
package com.cynonex.kmanager.util;

import android.net.Uri;

public class EvNetworkConfig {
    /**
     * Server type codes stored in mCurrentServerType; most getters test 0 and 1 explicitly and
     * treat every other value as release, but getBaseKaUrl matches 2 alone.
     */
    public static final int EvServerTypeDev         = 0;
    public static final int EvServerTypeTest        = 1;
    public static final int EvServerTypeRelease     = 2;

    /**
     * Shared by every getter and read on each call, so a change affects only URLs built
     * afterwards; it starts at the dev type until configServerType is called.
     */
    private static int mCurrentServerType = EvServerTypeDev;
    /**
     * Web base urls per server type, each ending in a slash; getWebBaseUrl and getBaseUrl pick
     * among the dev, test and release entries.
     */
    private static final String baseUrlForDev = "http://192.168.97.178:3040/";
    private static final String baseUrlForTestNew = "https://managerapp-test.service.example/";
    private static final String baseUrlForRelease = "https://managerapp.service.example/";
    private static final String baseUrlForReleaseWX = "https://wjcomponent.service.example/";
    /**
     * getFaqUrl reads only the release entry, so the FAQ address follows neither the server type
     * nor the override property.
     */
    private static final String faqUrlForRelease = "https://faq.service.example/m/company/";
    private static final String faqUrlForTest = "https://faq.service.example/m/company/";

    /**
     * File download bases, chosen by getFileBaseUrl with the same dev, test and release branching
     * as the web bases.
     */
    private static final String baseFileUrlForDev = "http://192.168.96.35:7070/";
    private static final String baseFileUrlForTest = "http://filedownload-dev.service.example/";
    private static final String baseFileUrlForRelease = "https://filedownload.service.example/";

    /**
     * Only two stat endpoints exist, so the dev type shares the test one.
     */
    private static final String baseKaUrlForTest = "http://webstat-test.service.example/stat.gif";
    private static final String baseKaUrlForRelease = "http://webstat.service.example/stat.gif";

    /**
     * Unlike the other bases these carry no trailing slash, so callers of getSopBaseUrl must add
     * the path separator themselves.
     */
    private static final String baseSopUrlForDev = "http://192.168.96.11:3019";
    private static final String baseSopUrlForTest = "https://wjgw-test.service.example";
    private static final String baseSopUrlForRelease = "https://wjgw.service.example";


    /**
     * Stores any int without validation; the comparison only skips a redundant write, and the next
     * getter call sees the new value.
     */
    public static void configServerType(int aType) {
        if (mCurrentServerType != aType) {
            mCurrentServerType = aType;

        }
    }

    public static String getWebBaseUrl() {
        // The override wins over any server type and gets a slash appended, so a property value of
        // host:port yields host:port/.
        if (System.getProperty("kmanager.server") != null) return System.getProperty("kmanager.server") + "/";
        if (mCurrentServerType == EvServerTypeDev) {
            return baseUrlForDev;
        } else if (mCurrentServerType == EvServerTypeTest) {
            return baseUrlForTestNew;
        } else {
            return baseUrlForRelease;
        }
    }

    private static String getFaqUrl() {
        return faqUrlForRelease;
    }

    /**
     * Uses the same override and branches as getWebBaseUrl and returns the same value, so a change
     * to either should be made in both.
     */
    public static String getBaseUrl() {
        if (System.getProperty("kmanager.server") != null) return System.getProperty("kmanager.server") + "/";
        if (mCurrentServerType == EvServerTypeDev) {
            return baseUrlForDev;
        } else if (mCurrentServerType == EvServerTypeTest) {
            return baseUrlForTestNew;
        } else {
            return baseUrlForRelease;
        }
    }


    public static String getBaseKaUrl() {
        // Here the override gets the stat.gif path appended to the property value instead of a
        // bare slash.
        if (System.getProperty("kmanager.server") != null) return System.getProperty("kmanager.server") + "/stat.gif";
        // Only the release type reaches the release stat endpoint; a value such as 3 gets release
        // addresses from the other getters but the test stat url here.
        if (mCurrentServerType == EvServerTypeRelease) {
            return baseKaUrlForRelease;
        } else {
            return baseKaUrlForTest;
        }
    }

    public static String getFileBaseUrl() {
        // With the override set, file downloads go to the same server as the web pages.
        if (System.getProperty("kmanager.server") != null) return System.getProperty("kmanager.server") + "/";
        if (mCurrentServerType == EvServerTypeDev) {
            return baseFileUrlForDev;
        } else if (mCurrentServerType == EvServerTypeTest) {
            return baseFileUrlForTest;
        } else {
            return baseFileUrlForRelease;
        }
    }

    public static String getSopBaseUrl() {
        // The override is returned without a trailing slash, matching the slash-less form of the
        // server-type entries.
        if (System.getProperty("kmanager.server") != null) return System.getProperty("kmanager.server");
        if (mCurrentServerType == EvServerTypeDev) {
            return baseSopUrlForDev;
        } else if (mCurrentServerType == EvServerTypeTest) {
            return baseSopUrlForTest;
        } else {
            return baseSopUrlForRelease;
        }
    }

    /**
     * Each page getter below follows this pattern: read the cached start_random string and the
     * current user's type, then join the web base, a static page, the v and userType query, and a
     * hash route. mCurrentUser is dereferenced without a null check, so a user must be set first.
     * If the cached string is null, concatenation writes the text null. Example: with cached value
     * abc and user type 2, the result is the web base followed by
     * /manager_static/index.html?v=abc&userType=2#/index.
     */
    public static String getDayBusinessUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/index.html?v=" + startRandom + "&userType=" + type + "#/index";
    }

    public static String getYingYeHuiZongUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/index.html?v=" + startRandom + "&userType=" + type + "#/CountReport3";
    }

    public static String getArticleListUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/article.html?v=" + startRandom + "&userType=" + type + "#/article";
    }

    public static String getServiceMarketUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/article.html?v=" + startRandom + "&userType=" + type + "#/serviceCenter";
    }

    public static String getRealRoomStatusUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/index.html?v=" + startRandom + "&userType=" + type + "#/roomNew";
    }

    public static String getGeneralSettingUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/tool.html?v=" + startRandom + "&userType=" + type + "#/revenueSetting";
    }

    public static String getRoomTransferUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        // This getter also needs mCurrentStore; the flag becomes 1 for the old system and 0
        // otherwise.
        int isOldJingTong = AppShareDataManager.getInstance().mCurrentStore.isOldJingtong() ? 1 : 0;
        // The system flag goes into the query after the hash route, not into the page query, so
        // only the web page's router sees it.
        return getWebBaseUrl() + "/manager_static/index.html?v=" + startRandom + "&userType=" + type + "#/transfer?system=" + isOldJingTong;
    }

    public static String getRealRoomDataUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        // This route ends at the bare hash path, so the page shows its default view.
        return getWebBaseUrl() + "/manager_static/room.html?v=" + startRandom + "&userType=" + type + "#/";
    }

    public static String getRoomReportUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/index.html?v=" + startRandom + "&userType=" + type + "#/roomReport3";
    }

    public static String getSaleReportUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/index.html?v=" + startRandom + "&userType=" + type + "#/SellReport3";
    }

    public static String getWisdomKTVReportUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/index.html?v=" + startRandom + "&userType=" + type + "#/witKTV3";
    }

    public static String getAccountManagerUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/accountMgr.html?v=" + startRandom + "&userType=" + type + "#/";
    }

    public static String getAccountReviewUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/accountMgr.html?v=" + startRandom + "&userType=" + type + "#/reviewList";
    }

    public static String getAccountBindingUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/accountMgr.html?v=" + startRandom + "&userType=" + type + "#/SystemAccountBind";
    }

    public static String getEditProfileUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/tool.html?v=" + startRandom + "&userType=" + type + "#/editInfo";
    }

    public static String getRoomNotifyUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/tool.html?v=" + startRandom + "&userType=" + type + "#/roomNotify";
    }

    public static String getActiveKTVUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/index.html?v=" + startRandom + "&userType=" + type + "#/vplus";
    }

    public static String getSaiMaUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/index.html?v=" + startRandom + "&userType=" + type + "#/saima";
    }

    public static String getGameOpenUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/game.html?v=" + startRandom + "&userType=" + type + "#/";
    }

    /**
     * Needs no user or cached state, since it only forwards the FAQ address.
     */
    public static String getHelpCenterUrl() {
        return getFaqUrl();
    }

    public static String getIssueUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/tutorial.html?v=" + startRandom + "&userType=" + type + "#/issue";
    }

    public static String getUserTutorialUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/tutorial.html?v=" + startRandom + "&userType=" + type + "#/";
    }


    public static String getDataSettingUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/index.html?v=" + startRandom + "&userType=" + type + "#/dataHandle";
    }

    public static String getRoleUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/accountMgr.html?v=" + startRandom + "&userType=" + type + "#/accountPermissions";
    }

    public static String getAIReportUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        // The hash has no route after it, so the page starts at its root view.
        return getWebBaseUrl() + "/manager_static/labAI.html?v=" + startRandom + "&userType=" + type + "#";
    }

    public static String getScheduleSettingUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/tool.html?v=" + startRandom + "&userType=" + type + "#/schedule";
    }

    public static String getRoomSettingUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/tool.html?v=" + startRandom + "&userType=" + type + "#/roomSetting";
    }

    public static String getZoneSettingUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/tool.html?v=" + startRandom + "&userType=" + type + "#/zoneList";
    }

    public static String getInvitationSettingUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/store.html?v=" + startRandom + "&userType=" + type + "#/invitationSetting";
    }

    public static String getStaffGroupUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/tool.html?v=" + startRandom + "&userType=" + type + "#/groupList";
    }

    public static String getReduxGoodsUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/tool.html?v=" + startRandom + "&userType=" + type + "#/goodsList";
    }

    public static String getUserMgrCustomizeUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/pr.html?v=" + startRandom + "&userType=" + type + "#/userMgrCustomize";
    }

    public static String getStoreSettingUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/wine.html?v=" + startRandom + "&userType=" + type + "#/storeSetting";
    }

    public static String getNotificationUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/tool.html?v=" + startRandom + "&userType=" + type + "#/notification";
    }

    public static String getThreePresentUrl() {
        String startRandom = AppShareDataManager.getInstance().getCacheString("start_random");
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        // Unlike the other report pages, this one is served from room.html.
        return getWebBaseUrl() + "/manager_static/room.html?v=" + startRandom + "&userType=" + type + "#/record";
    }


    /**
     * Omits the v parameter and sends only the user type, but still dereferences the current user
     * without a check.
     */
    public static String getVersionDescUrl() {
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/tutorial.html?userType=" + type + "#/releaseNotes";
    }

    /**
     * The id is appended inside the hash route's query, so id 42 produces a route ending in
     * articleCommentDetail?id=42.
     */
    public static String getArticleCommentUrl(int aId) {
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        return getWebBaseUrl() + "/manager_static/article.html?userType=" + type + "#/articleCommentDetail?id=" + aId;
    }

    public static String getServiceProtocolUrl() {
        // Falls back to -1 when no user is set, so these contract pages can be built before login,
        // unlike the other page getters.
        int type = -1;
        if (AppShareDataManager.getInstance().mCurrentUser != null) {
            type = AppShareDataManager.getInstance().mCurrentUser.getType();
        }
        return getWebBaseUrl() + "/manager_static/tutorial.html?userType=" + type + "#/serviceContract";

    }
    public static String getServiceProtocolWitKtvUrl() {
        // Same -1 fallback as getServiceProtocolUrl, so this page can also be built with no user.
        int type = -1;
        if (AppShareDataManager.getInstance().mCurrentUser != null) {
            type = AppShareDataManager.getInstance().mCurrentUser.getType();
        }
        return getWebBaseUrl() + "/manager_static/tutorial.html?userType=" + type + "#/serviceContractWitKtv";

    }

    public static String getJianKeIndexUrl() {
        int type = AppShareDataManager.getInstance().mCurrentUser.getType();
        // No v parameter here either, and the current user must be set.
        return getWebBaseUrl() + "/manager_static/tool.html?userType=" + type + "#/employ";
    }

    public static String getTestUrl() {
        // A fixed local address, independent of both the server type and the override property.
        return "http://localhost:8088/test.html#/";
    }

    /**
     * Whether the url is a page of the app's own servers: the scheme, host and port of the web or
     * FAQ base url of the current server type. Only such pages open from outside links and get
     * the JavaScript bridge.
     */
    public static boolean isAppUrl(String url) {
        // A null url is rejected up front. A url without a scheme or host then fails the
        // comparison, because equalsIgnoreCase returns false for null.
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Checks the web base first, then the FAQ base; only the web base follows the override
        // property.
        for (String base : new String[]{getWebBaseUrl(), getFaqUrl()}) {
            Uri app = Uri.parse(base);
            // Scheme and host compare case-insensitively and the port exactly. getPort returns -1
            // when no port is written, so a url naming port 443 explicitly does not match an https
            // base that omits it.
            if (app.getScheme().equalsIgnoreCase(uri.getScheme()) && app.getHost().equalsIgnoreCase(uri.getHost())
                    && app.getPort() == uri.getPort()) {
                return true;
            }
        }
        return false;
    }
}
