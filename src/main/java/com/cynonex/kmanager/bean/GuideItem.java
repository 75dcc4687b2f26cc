package com.cynonex.kmanager.bean;

/**
 * A guide (advertising) page. position 5 is the launch page; show_in_app 1 means it is shown in
 * the app.
 */
public class GuideItem {

    private int id;
    private int position;
    private int show_in_app;
    private String url;
    private String pic_dark;

    /**
     * Name of a position for analytics. Unknown positions are named by their number.
     */
    public static String getPositionName(int position) {
        switch (position) {
            case 5:
                return "启动页";
            default:
                return String.valueOf(position);
        }
    }

    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public boolean isShowInApp() {
        return show_in_app == 1;
    }

    public String getUrl() {
        return url;
    }

    public String getPic_dark() {
        return pic_dark;
    }
}
