package com.cynonex.kmanager.bean;

/**
 * A dynamic menu entry. url may be a web page or "mini://open?id=...&page=..." for a mini
 * program. icon_dark is used in dark mode when set; localIcon, when above 0, is a drawable id
 * used instead of the icon URLs.
 */
public class ExternLinkItem {

    private int id;
    private String name;
    private String url;
    private String icon;
    private String icon_dark;
    private int localIcon;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getIcon_dark() {
        return icon_dark;
    }

    public int getLocalIcon() {
        return localIcon;
    }
}
