/*
 * Holds the per-page display settings that EvNavgationActivity reads in initData: orientation,
 * navigation bar visibility, title styling, a right button description and a page tag.
 * getPageParamFromExt parses a string with EvGsonUtil.toType and copies the result onto a fresh
 * default object. Every boolean is copied as parsed, but each string is copied only when non-empty
 * and the font size only when positive, so unset values keep their defaults. Colors are kept as
 * comma-separated "r,g,b" strings.
 */
package com.lanverix.commonlib.base;

import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;

public class EvPageParam {
    public boolean isLandscape;

    public boolean isEnableProgress;

    public boolean isHideNavBar;

    public boolean isShowBackButtonWhenNavBarHidden;

    public String title;

    public String titleColor;

    public int titleFontSize;

    public boolean isHideNavBarDividerLine;

    public String navbarBackgroundColor;

    public String rightButtonType;

    public String rightButtonTitle;

    public String rightButtonTitleColor;

    public String rightButtonAction;

    public String rightButtonActionData;

    /**
     * 是否关闭当前页面
     */
    public boolean closeCurrentPageOnPushed;

    /**
     * 当前页面 PageID
     */
    public String pageTag;

    /**
     * Defaults: white title ("255,255,255") at size 18, divider hidden, bar shown, portrait.
     * Strings not set here stay null.
     */
    public static EvPageParam getDefaultPageParam() {
        EvPageParam pageParam = new EvPageParam();
        pageParam.isEnableProgress = false;
        pageParam.isHideNavBar = false;
        pageParam.isShowBackButtonWhenNavBarHidden = false;
        pageParam.isHideNavBarDividerLine = true;
        pageParam.isLandscape = false;
        pageParam.titleColor = "255,255,255";
        pageParam.titleFontSize = 18;
        pageParam.closeCurrentPageOnPushed = false;
        pageParam.rightButtonType = "1";
        return pageParam;
    }

    public static EvPageParam getPageParamFromExt(String ext)
    {
        // Logs the raw input at error level before parsing.
        EvLog.e("getPageParamFromExt:ext:"+ext);
        EvPageParam pageParam = EvPageParam.getDefaultPageParam();
        if (EvStringUtil.isNotEmpty(ext))
        {
            EvPageParam tempParam =  EvGsonUtil.toType(ext, EvPageParam.class);
            // A null parse result returns the defaults untouched.
            if (tempParam == null)
            {
                return pageParam;
            }
            EvLog.e("getPageParamFromExt:isHideNavBar:"+tempParam.isHideNavBar);

            // Booleans are copied without checks, so a false in the parsed object replaces the
            // true default of isHideNavBarDividerLine.
            pageParam.isLandscape = tempParam.isLandscape;
            pageParam.isEnableProgress = tempParam.isEnableProgress;
            pageParam.isHideNavBar = tempParam.isHideNavBar;
            pageParam.isShowBackButtonWhenNavBarHidden = tempParam.isShowBackButtonWhenNavBarHidden;
            pageParam.isHideNavBarDividerLine =tempParam.isHideNavBarDividerLine;
            pageParam.closeCurrentPageOnPushed = tempParam.closeCurrentPageOnPushed;

            if (EvStringUtil.isNotEmpty(tempParam.title))
            {
                pageParam.title = tempParam.title;
            }

            // A parsed empty or null color keeps the default white title color.
            if (EvStringUtil.isNotEmpty(tempParam.titleColor))
            {
                pageParam.titleColor = tempParam.titleColor;
            }

            // Example: a parsed size of 0 keeps the default 18, while 24 replaces it.
            if (tempParam.titleFontSize > 0)
            {
                pageParam.titleFontSize = tempParam.titleFontSize;
            }

            if (EvStringUtil.isNotEmpty(tempParam.navbarBackgroundColor))
            {
                pageParam.navbarBackgroundColor = tempParam.navbarBackgroundColor;
            }

            // rightButtonType keeps its default "1" unless the parsed value is non-empty.
            if (EvStringUtil.isNotEmpty(tempParam.rightButtonType))
            {
                pageParam.rightButtonType = tempParam.rightButtonType;
            }

            if (EvStringUtil.isNotEmpty(tempParam.rightButtonTitle))
            {
                pageParam.rightButtonTitle = tempParam.rightButtonTitle;
            }

            if (EvStringUtil.isNotEmpty(tempParam.rightButtonTitleColor))
            {
                pageParam.rightButtonTitleColor = tempParam.rightButtonTitleColor;
            }

            if (EvStringUtil.isNotEmpty(tempParam.rightButtonAction))
            {
                pageParam.rightButtonAction = tempParam.rightButtonAction;
            }

            if (EvStringUtil.isNotEmpty(tempParam.rightButtonActionData))
            {
                pageParam.rightButtonActionData = tempParam.rightButtonActionData;
            }

            // pageTag stays null unless parsed non-empty; initData then leaves mPageTag alone.
            if (EvStringUtil.isNotEmpty(tempParam.pageTag))
            {
                pageParam.pageTag = tempParam.pageTag;
            }
        }
        // An empty ext skips parsing and returns the plain defaults.
        return pageParam;
    }
}
