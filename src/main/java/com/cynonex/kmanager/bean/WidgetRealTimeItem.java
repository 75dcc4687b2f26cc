package com.cynonex.kmanager.bean;

/**
 * Revenue figures and the update time stay plain strings. Nothing here parses or validates them.
 */
public class WidgetRealTimeItem {

    private String pureRevenue;

    private String grossRevenue;

    private String update_at;

    public String getPureRevenue() {
        return pureRevenue;
    }

    public void setPureRevenue(String pureRevenue) {
        this.pureRevenue = pureRevenue;
    }

    public String getGrossRevenue() {
        return grossRevenue;
    }

    public void setGrossRevenue(String grossRevenue) {
        this.grossRevenue = grossRevenue;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

}
