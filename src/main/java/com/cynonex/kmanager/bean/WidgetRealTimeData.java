package com.cynonex.kmanager.bean;

/**
 * Data holder with no checks of its own.
 */
public class WidgetRealTimeData {

     private Integer dr_right;
     private Integer rtv_right;
     /**
      * Declared as Object, so it holds whatever value was set. Callers must check the runtime type
      * before casting.
      */
     private Object realtime_revenue;
     private String yesterday_revenue;
     private String this_week_revenue;
     private String this_month_revenue;
     private String d2d;
     private String w2w;
     private String m2m;
     private String weather_api_key;
     /**
      * The Integer and Boolean fields are null until set. Unboxing one of them into int or boolean
      * then throws NullPointerException, so callers should test for null first.
      */
     private Boolean revenueType;

    public Integer getDr_right() {
        return dr_right;
    }

    public void setDr_right(Integer dr_right) {
        this.dr_right = dr_right;
    }

    public Integer getRtv_right() {
        return rtv_right;
    }

    public void setRtv_right(Integer rtv_right) {
        this.rtv_right = rtv_right;
    }

    public Object getRealtime_revenue() {
        return realtime_revenue;
    }

    public void setRealtime_revenue(Object realtime_revenue) {
        this.realtime_revenue = realtime_revenue;
    }

    public String getYesterday_revenue() {
        return yesterday_revenue;
    }

    public void setYesterday_revenue(String yesterday_revenue) {
        this.yesterday_revenue = yesterday_revenue;
    }

    public String getThis_week_revenue() {
        return this_week_revenue;
    }

    public void setThis_week_revenue(String this_week_revenue) {
        this.this_week_revenue = this_week_revenue;
    }

    public String getThis_month_revenue() {
        return this_month_revenue;
    }

    public void setThis_month_revenue(String this_month_revenue) {
        this.this_month_revenue = this_month_revenue;
    }

    public String getD2d() {
        return d2d;
    }

    public void setD2d(String d2d) {
        this.d2d = d2d;
    }

    public String getW2w() {
        return w2w;
    }

    public void setW2w(String w2w) {
        this.w2w = w2w;
    }

    public String getM2m() {
        return m2m;
    }

    public void setM2m(String m2m) {
        this.m2m = m2m;
    }

    public String getWeather_api_key() {
        return weather_api_key;
    }

    public void setWeather_api_key(String weather_api_key) {
        this.weather_api_key = weather_api_key;
    }

    public Boolean getRevenueType() {
        return revenueType;
    }

    public void setRevenueType(Boolean revenueType) {
        this.revenueType = revenueType;
    }
}
