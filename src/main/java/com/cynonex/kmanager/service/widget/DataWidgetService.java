/*
 * Keeps a foreground service alive that fills the DataWidget home-screen widget with live revenue
 * figures. It starts in onCreate by posting its notification and registering on EventBus.
 * Refreshes run on each start command and on each app-background event. refreshRemoteViews reads
 * the dark-mode preference and hands off to the static buildUpdate, which can also be called
 * directly with an explicit widget id. buildUpdate picks the background, then either shows a
 * not-logged-in state or asynchronously requests real-time data. It pushes the RemoteViews to
 * AppWidgetManager only from the request callbacks, using the static format helpers to turn the
 * raw number strings into display text.
 */
package com.cynonex.kmanager.service.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.api.WidgetRealTimeResponse;
import com.cynonex.kmanager.app.LanveRixApplication;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.bean.WidgetRealTimeItem;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.business.WidgetBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.widget.DataWidget;
import com.lanverix.commonlib.constant.EvConfig;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvSharePreferenceUtil;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class DataWidgetService extends Service {

    /**
     * Keys are weather text fragments that getWeatherIcon matches as substrings, not whole words.
     * Several keys map to the same icon, for example both fog-related keys share weather_foggy.
     */
    private static final Map<String, Integer> iconMap = new HashMap<>();

    static {
        iconMap.put("晴", R.mipmap.weather_sunny);
        iconMap.put("云", R.mipmap.weather_cloudy);
        iconMap.put("阴", R.mipmap.weather_overcast);
        iconMap.put("龙卷风", R.mipmap.weather_tornado);
        iconMap.put("风", R.mipmap.weather_windy);
        iconMap.put("雹", R.mipmap.weather_haily);
        iconMap.put("雾", R.mipmap.weather_foggy);
        iconMap.put("霾", R.mipmap.weather_foggy);
        iconMap.put("雨夹雪", R.mipmap.weather_rain_with_snow);
        iconMap.put("雪", R.mipmap.weather_snowy);
        iconMap.put("沙", R.mipmap.weather_sand_storm);
        iconMap.put("浮尘", R.mipmap.weather_dusty);
        iconMap.put("雷", R.mipmap.weather_thundery);
        iconMap.put("阵雨", R.mipmap.weather_sun_with_rain);
        iconMap.put("暴雨", R.mipmap.weather_rainy_hard);
        iconMap.put("极端降雨", R.mipmap.weather_rainy_hard);
        iconMap.put("小雨", R.mipmap.weather_rainy_small);
        iconMap.put("细雨", R.mipmap.weather_rainy_small);
        iconMap.put("大雨", R.mipmap.weather_rainy_big);
        iconMap.put("雨", R.mipmap.weather_rainy_middle);
    }

    //常驻前台通知的 ID
    private static final int PRIMARY_FOREGROUND_NOTIFY_SERVICE_ID = 567;
    /**
     * 通知渠道
     */
    private static final String PRIMARY_NOTIFY_CHANNEL = "DataWidgetServiceNotifyChannel";

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The notification is shown before registering so that, on Android 8.0 and above,
     * startForeground runs as early as possible in the service's life.
     */
    @Override
    public void onCreate() {
        showNotification();
        EventBus.getDefault().register(this);
        super.onCreate();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; every start,
     * including a recreation, triggers a full widget refresh.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refreshRemoteViews();
        return START_STICKY;
    }

    /**
     * Unregistering first stops EventBus from delivering events to a dying instance. The broadcast
     * is the same explicit action and target that configClickServiceEvent binds to the error
     * views.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        Intent msgIntent = new Intent();
        msgIntent.setComponent(new ComponentName(DataWidgetService.this, DataWidget.class));
        msgIntent.setAction("com.cynonex.kmanager.restart_widget_service");
        sendBroadcast(msgIntent);
    }

    /**
     * EventBus dispatches to this method by its name on the main thread, so RemoteViews work
     * started here is not on a background thread.
     */
    @SuppressWarnings("EventBusJavaVersionRules")
    public void onEventMainThread(AppEvent event) {
        EvLog.e("datawidgetservice-onEventMainThread", event.eventType + "");
        // Event types other than these two are only logged and otherwise ignored.
        if (event.eventType == AppEvent.EVENT_APP_ENTER_BACKGROUND) {
            // 刷新小组件
            refreshRemoteViews();
        } else if (event.eventType == AppEvent.EVENT_APP_LAUNCH) {//统计小组件检查事件
            // Properties is used as a plain key/value map for the analytics call; only the "param"
            // entry is sent.
            Properties properties = new Properties();
            properties.put("param", "DataWidget");
            EvAnalysisUtil.event(DataWidgetService.this, "event_widget_check", properties);
        }
    }


    /**
     * 显示前台服务通知
     */
    public void showNotification() {
        // The channel and startForeground calls exist only on Android 8.0 and above, so on older
        // versions this method does nothing and the service runs without a foreground
        // notification.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0
            // Creating a channel that already exists with the same id is harmless, so this can run
            // on every onCreate. Sound and vibration are cleared so the permanent notification
            // stays silent.
            NotificationChannel channel = new NotificationChannel(PRIMARY_NOTIFY_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableVibration(false);

            //noinspection ConstantConditions
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
            Notification primaryForegroundNotification = new NotificationCompat.Builder(this, PRIMARY_NOTIFY_CHANNEL)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setContentTitle(getText(R.string.app_name) + "(实时营业额)")
                    .setStyle(new NotificationCompat.InboxStyle().addLine("实时营业额"))
                    .build();
            // The flags are set after build(), so they overwrite whatever flags the builder
            // produced; the first line assigns and the next two OR in.
            primaryForegroundNotification.flags = Notification.FLAG_ONGOING_EVENT;
            primaryForegroundNotification.flags |= Notification.FLAG_NO_CLEAR;
            primaryForegroundNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(PRIMARY_FOREGROUND_NOTIFY_SERVICE_ID, primaryForegroundNotification);
        }
    }

    /**
     * Builds a brand-new RemoteViews on each call, so no view state carries over from an earlier
     * refresh; every field shown must be set again in buildUpdate.
     */
    private void refreshRemoteViews() {
        ComponentName provider = new ComponentName(this, DataWidget.class);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.data_widget);

        //读取小组件深色模式设置
        EvSharePreferenceUtil evSharePreferenceUtil = new EvSharePreferenceUtil(LanveRixApplication.mApplication, "widget_data.dat");
        // Dark mode is on unless the "dark_mode" preference has explicitly been stored as false.
        boolean darkMode = evSharePreferenceUtil.getBoolean("dark_mode", true);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // -1 is never used as an id here, because provider is non-null and buildUpdate then
        // updates every instance of DataWidget at once.
        buildUpdate(darkMode, getApplicationContext(), appWidgetManager, remoteViews, -1, provider);
    }

    /**
     * 刷新数据
     *
     * @param darkMode
     * @param context
     * @param appWidgetManager
     * @param remoteViews
     * @param appWidgetId
     * @param provider
     */
    public static void buildUpdate(boolean darkMode, final Context context, final AppWidgetManager appWidgetManager, final RemoteViews remoteViews,
                                   final int appWidgetId, final ComponentName provider) {
        // The background is set before the login check so it applies to the success, failure and
        // logged-out layouts alike.
        if (darkMode) {
            remoteViews.setInt(R.id.bg, "setBackgroundResource", R.drawable.bg_widget_black_corner);
        } else {
            remoteViews.setInt(R.id.bg, "setBackgroundResource", R.drawable.bg_widget_blue_corner);
        }
        // The error area is always made clickable, because the failure and logged-out paths only
        // show content_err and do not set any click handler themselves.
        configClickServiceEvent(context, remoteViews, R.id.content_err);

        // Nothing is pushed to the widget on the logged-in path until the request returns. The
        // captured remoteViews, provider and appWidgetId are used later inside the callbacks.
        if (LoginBusiness.isUserLogined()) {
            WidgetBusiness.getRealTime(new EvHttpResponseListener() {
                @Override
                public void onSuccessful(Object responseResult) {
                    // The data areas open the tab activity, while the title area sends the same
                    // broadcast as the error view.
                    configClickEvent(context, remoteViews, R.id.real_wrap);
                    configClickEvent(context, remoteViews, R.id.data_list);
                    configClickServiceEvent(context, remoteViews, R.id.title_wrap);

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault()); // 格式化日期
                    String updateTime = sdf.format(new Date(System.currentTimeMillis())); // 当前时间

                    remoteViews.setViewVisibility(R.id.content, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.content_err, View.GONE);
                    // The cast assumes getRealTime always delivers a WidgetRealTimeResponse to
                    // onSuccessful.
                    WidgetRealTimeResponse rsp = (WidgetRealTimeResponse) responseResult;

                    // Falls back to the app name when no store is selected in the shared app
                    // state.
                    if (AppShareDataManager.getInstance().mCurrentStore != null) {
                        remoteViews.setTextViewText(R.id.title_store, AppShareDataManager.getInstance().mCurrentStore.getName());
                    } else {
                        remoteViews.setTextViewText(R.id.title_store, context.getString(R.string.app_name));
                    }

                    // The number defaults to "-" and is overwritten only if the revenue right is 1
                    // and a revenue object is present. With null data the whole block below is
                    // skipped and "-" stays.
                    remoteViews.setTextViewText(R.id.txt_real_time_num, "-");
                    remoteViews.setTextViewText(R.id.txt_real_time_tt, "实时营业额 " + updateTime);
                    if (rsp.getData() != null) {
                        if (rsp.getData().getRtv_right() == 1) {//实时营业额
                            if (rsp.getData().getRealtime_revenue() != null) {
                                // The revenue object is round-tripped through JSON to convert it
                                // into a WidgetRealTimeItem; if the conversion gives null, the
                                // value stays "-".
                                WidgetRealTimeItem item = EvGsonUtil.toType(EvGsonUtil.toJson(rsp.getData().getRealtime_revenue()), WidgetRealTimeItem.class);

                                EvSharePreferenceUtil evSharePreferenceUtil = new EvSharePreferenceUtil(LanveRixApplication.mApplication, "widget_data.dat");
                                // "1" selects gross revenue and any other stored value selects the
                                // net figure; "1" is also the default when nothing is stored.
                                String revenueType = evSharePreferenceUtil.getString("revenue_type", "1");
                                String realtimeRevenue = "-";
                                if (item != null) {
                                    if (revenueType.equals("1")) {//毛
                                        realtimeRevenue = item.getGrossRevenue();
                                    } else {
                                        realtimeRevenue = item.getPureRevenue();
                                    }
                                }
                                // formatMicrometer turns "-" into "-" and non-numeric text back
                                // into itself, so whatever reaches this line is still safe to
                                // display.
                                realtimeRevenue = formatMicrometer(realtimeRevenue);
                                remoteViews.setTextViewText(R.id.txt_real_time_num, realtimeRevenue);
                            }

                        } else {
                            remoteViews.setTextViewText(R.id.txt_real_time_num, "暂无权限");
                        }

                        // Without the list right, the list is hidden and its error view shown, and
                        // the amount and percent views keep only what the layout defines.
                        if (rsp.getData().getDr_right() == 1) {//数据列表
                            remoteViews.setViewVisibility(R.id.data_list_err, View.GONE);
                            remoteViews.setViewVisibility(R.id.data_list, View.VISIBLE);

                            remoteViews.setTextViewText(R.id.yesterday_amt, formatNumberToWan(rsp.getData().getYesterday_revenue()));
                            remoteViews.setTextViewText(R.id.week_amt, formatNumberToWan(rsp.getData().getThis_week_revenue()));
                            remoteViews.setTextViewText(R.id.month_amt, formatNumberToWan(rsp.getData().getThis_month_revenue()));

                            remoteViews.setTextViewText(R.id.yesterday_pct, formatNumberPercent(rsp.getData().getD2d()));
                            remoteViews.setTextViewText(R.id.week_pct, formatNumberPercent(rsp.getData().getW2w()));
                            remoteViews.setTextViewText(R.id.month_pct, formatNumberPercent(rsp.getData().getM2m()));

                            // Only a string containing the down arrow gets the green background.
                            // Rises, zero and the "-" placeholder all get red; for example "-3.2"
                            // formats to " 3%↓" and turns green.
                            if (formatNumberPercent(rsp.getData().getD2d()).contains("↓")) {
                                remoteViews.setInt(R.id.yesterday_pct, "setBackgroundResource", R.drawable.bg_widget_green_corner);
                            } else {
                                remoteViews.setInt(R.id.yesterday_pct, "setBackgroundResource", R.drawable.bg_widget_red_corner);
                            }

                            if (formatNumberPercent(rsp.getData().getM2m()).contains("↓")) {
                                remoteViews.setInt(R.id.month_pct, "setBackgroundResource", R.drawable.bg_widget_green_corner);
                            } else {
                                remoteViews.setInt(R.id.month_pct, "setBackgroundResource", R.drawable.bg_widget_red_corner);
                            }

                            if (formatNumberPercent(rsp.getData().getW2w()).contains("↓")) {
                                remoteViews.setInt(R.id.week_pct, "setBackgroundResource", R.drawable.bg_widget_green_corner);
                            } else {
                                remoteViews.setInt(R.id.week_pct, "setBackgroundResource", R.drawable.bg_widget_red_corner);
                            }

                        } else {
                            remoteViews.setViewVisibility(R.id.data_list_err, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.data_list, View.GONE);
                        }
                    }
                    EvLog.e("===========1=====================");

                    // The weather area is always hidden after a successful load, so getWeatherIcon
                    // is never reached from this path.
                    remoteViews.setViewVisibility(R.id.weather_wrap, View.GONE);

                    // A non-null provider updates every instance of the widget class. Only when
                    // provider is null is the single appWidgetId used.
                    if (provider != null) {
                        appWidgetManager.updateAppWidget(provider, remoteViews);
                    } else {
                        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    }
                }

                @Override
                public void onFailure(final String message, int retCode) {
                    EvLog.e("DataWidgetService-onFailure", retCode + ":" + message);

                    remoteViews.setViewVisibility(R.id.content, View.GONE);
                    remoteViews.setViewVisibility(R.id.content_err, View.VISIBLE);
                    // A network error gets a fixed message; any other failure shows the
                    // server-supplied message as is.
                    if (retCode == EvConfig.NET_ERROR_CODE) {
                        remoteViews.setTextViewText(R.id.tv_err_msg, "网络异常");
                    } else {
                        remoteViews.setTextViewText(R.id.tv_err_msg, message);
                    }
                    if (provider != null) {
                        appWidgetManager.updateAppWidget(provider, remoteViews);
                    } else {
                        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    }
                }

                @Override
                public void onCompleted() {

                }
            });
        } else {
            // Logged-out users get the error view straight away without any request; clicking it
            // fires the broadcast bound above.
            remoteViews.setViewVisibility(R.id.content, View.GONE);
            remoteViews.setViewVisibility(R.id.content_err, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tv_err_msg, "暂未登录");
            if (provider != null) {
                appWidgetManager.updateAppWidget(provider, remoteViews);
            } else {
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
    }


    // ====================================================================

    private static void configClickServiceEvent(Context context, RemoteViews remoteViews, int id) {
        // Request code 0 and flags 0 mean every call yields an equivalent PendingIntent for this
        // broadcast, so repeated refreshes reuse one system-side intent.
        Intent msgIntent = new Intent();
        msgIntent.setComponent(new ComponentName(context, DataWidget.class));
        msgIntent.setAction("com.cynonex.kmanager.restart_widget_service");
        PendingIntent restartPendingIntent = PendingIntent.getBroadcast(context, 0, msgIntent, 0);
        remoteViews.setOnClickPendingIntent(id, restartPendingIntent);
    }

    /**
     * Every data area opens the same activity with extras widget=data_widget and tabIndex=0.
     */
    private static void configClickEvent(Context context, RemoteViews remoteViews, int id) {
        Intent intent = new Intent();
        intent.setClass(context, EvTabBarActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("widget", "data_widget");
        bundle.putInt("tabIndex", 0);
        intent.putExtras(bundle);
        // The request code is the tab index, as for the other widgets. With flags 0, a PendingIntent
        // already held for the same code and an equal intent is returned as it is, with its
        // original extras, so intents for different tabs must not share a code.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(id, pi);
    }

    /**
     * Formats a revenue string as a whole number with thousands separators. Placeholders null,
     * empty and "-" all become "-".
     */
    public static String formatMicrometer(String realtimeRevenue) {
        if (realtimeRevenue == null || "".equals(realtimeRevenue) || "-".equals(realtimeRevenue)) {
            return "-";
        }
        try {
            BigDecimal bigDecimal = new BigDecimal(realtimeRevenue);
            // RoundingMode.DOWN truncates toward zero, so "1234567.89" becomes "1,234,567" and
            // "-0.9" becomes "-0". Separators follow the default locale's symbols.
            DecimalFormat formatter = new DecimalFormat(",###,##0");
            formatter.setRoundingMode(RoundingMode.DOWN);
            // If the string is not a valid decimal, the exception is swallowed and the input is
            // returned unchanged.
            realtimeRevenue = formatter.format(bigDecimal);
        } catch (Exception e) {
        }
        return realtimeRevenue;
    }

    /**
     * Turns a percentage string into an integer with a direction arrow, prefixed by a space. Null,
     * empty and "-" return "-" without the space.
     */
    private static String formatNumberPercent(String value) {
        if (value == null || "".equals(value) || "-".equals(value)) {
            return "-";
        }
        try {
            if (value.contains(".")) {
                // Truncates at the first dot instead of rounding, so "12.9" counts as 12.
                value = value.split("\\.")[0];
            }
            if (value.startsWith("-")) {
                // Every minus sign is removed, and the value gets "%↓", so "-5.5" becomes "5%↓".
                value = value.replace("-", "") + "%↓";
            } else {
                // A non-negative value longer than three characters is capped at "999". For
                // example "1234" becomes "999%↑", while "0" gives "0%↑".
                if (value.length() > 3) {
                    value = "999";
                }
                value = value + "%↑";
            }
        } catch (Exception e) {
        }
        return " " + value;
    }

    /**
     * Shortens an amount to one decimal place with a Chinese magnitude unit. Placeholders return
     * "-" and unparsable text is returned unchanged.
     */
    private static String formatNumberToWan(String number) {
        if (number == null || "".equals(number) || "-".equals(number)) {
            return "-";
        }
        try {
            String unit = "";
            double n = Double.parseDouble(number);
            String rstNum;
            // The thresholds are 100,000,000 inclusive and 10,000 exclusive. Exactly 10000
            // therefore prints as "10000", and negative values never get a unit.
            if (n >= 100000000) {
                unit = "亿";
                rstNum = String.format(Locale.CHINA, "%.1f", n / 100000000);
            } else if (n > 10000) {
                unit = "万";
                rstNum = String.format(Locale.CHINA, "%.1f", n / 10000);
            } else {
                rstNum = String.format(Locale.CHINA, "%.1f", n);
            }
            // Locale.CHINA guarantees a dot as the decimal separator. Since %.1f leaves exactly
            // one digit after it, this only removes a trailing ".0".
            number = rstNum.replace(".0", "") + unit;
        } catch (Exception e) {
        }
        return number;
    }

    /**
     * Returns the icon for the first key found inside text, or the overcast icon when none match;
     * text must be non-null. Because a HashMap has no fixed iteration order, text containing
     * several keys does not follow the insertion order above.
     */
    private static int getWeatherIcon(String text) {
        int weatherIconResid = R.mipmap.weather_overcast;
        for (Map.Entry<String, Integer> entry : iconMap.entrySet()) {
            if (text.contains(entry.getKey())) {
                weatherIconResid = entry.getValue();
                return weatherIconResid;
            }
        }
        return weatherIconResid;
    }

}
