/*
 * Keeps the data-room home-screen widget filled with room occupancy and real-time revenue, running
 * as a started service that goes foreground on Android O and later. Each start command and each
 * app-to-background event calls refreshRemoteViews, which builds fresh RemoteViews and hands them
 * to the static buildUpdate. buildUpdate checks login, fetches occupancy, then chains a real-time
 * revenue request, and every branch that finishes pushes the views to AppWidgetManager. onDestroy
 * sends the widget provider a restart broadcast, the same broadcast the widget's title and error
 * panel send when tapped.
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
import com.cynonex.kmanager.activity.AppSplashActivity;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.api.WidgetRealTimeResponse;
import com.cynonex.kmanager.api.WidgetRoomResponse;
import com.cynonex.kmanager.app.LanveRixApplication;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.bean.WidgetRealTimeItem;
import com.cynonex.kmanager.bean.WidgetRoomListItem;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.business.WidgetBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.widget.DataRoomWidget;
import com.lanverix.commonlib.constant.EvConfig;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvSharePreferenceUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class DataRoomWidgetService extends Service {
    /**
     * Notification id passed to startForeground; Android rejects an id of 0, so it must stay
     * nonzero.
     */
    private static final int PRIMARY_FOREGROUND_NOTIFY_SERVICE_ID = 889;
    /**
     * Channel id used both to create the channel and to build the notification; the two must match
     * or the notification has no channel on O and later.
     */
    private static final String PRIMARY_NOTIFY_CHANNEL = "DataRoomWidgetServiceNotifyChannel";


    public DataRoomWidgetService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // Goes foreground before registering for events, so the ongoing notification is up before
        // any refresh work is triggered; on versions below O nothing is posted.
        showNotification();
        // Registration is what makes onEventMainThread receive AppEvents; it is paired with the
        // unregister in onDestroy so a destroyed instance is not kept by the bus.
        EventBus.getDefault().register(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EvLog.e("onStartCommand");

        // The refresh is asynchronous: this returns before the widget is updated, and the intent
        // is not read, so a null intent on a sticky restart is harmless.
        refreshRemoteViews();


        // START_STICKY asks the system to recreate the service after it is killed, which then runs
        // onStartCommand again and refreshes the widget.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no event can start a refresh while the service is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Explicit broadcast to the DataRoomWidget provider with the restart action, the same
        // action configClickServiceEvent attaches to clickable views.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, DataRoomWidget.class));
        intent.setAction("com.cynonex.kmanager.restart_widget_service");
        sendBroadcast(intent);
    }

    /**
     * greenrobot EventBus finds this handler by its name and runs it on the main thread; only the
     * two event types below lead to any work, all others are just logged.
     */
    public void onEventMainThread(AppEvent appEvent) {
        EvLog.e("data_room_widgetservice-onEventMainThread", "" + appEvent.eventType);

        if (appEvent.eventType == AppEvent.EVENT_APP_ENTER_BACKGROUND) {
            //组件刷新
            refreshRemoteViews();
        } else if (appEvent.eventType == AppEvent.EVENT_APP_LAUNCH) {
            //数据室组件检查
            Properties properties = new Properties();
            // Records an analytics check that the data-room widget is present each time the app
            // launches; it does not refresh the widget.
            properties.put("param", "DataRoomWidget");
            EvAnalysisUtil.event(this, "event_widget_check", properties);
        }
    }

    public void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Below Android O no channel or notification is created and startForeground is not called,
        // so the service runs as a plain background service there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(PRIMARY_NOTIFY_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Channel has no sound or vibration, so the permanent notification stays silent.
            channel.setSound(null, null);
            channel.enableVibration(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            Notification notification = new NotificationCompat.Builder(this, PRIMARY_NOTIFY_CHANNEL)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setContentTitle(getText(R.string.app_name) + "(实时营业情况)")
                    .setStyle(new NotificationCompat.InboxStyle().addLine("实时营业情况"))
                    .build();
            // Plain assignment replaces any flags the builder set, then the two OR steps add the
            // rest, making the notification ongoing and not swipe-dismissable.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(PRIMARY_FOREGROUND_NOTIFY_SERVICE_ID, notification);
        }
    }

    /**
     * Passes the provider's ComponentName, so buildUpdate updates every instance of the widget and
     * the -1 id is never used on this path.
     */
    private void refreshRemoteViews() {
        EvLog.e("refreshRemoteViews");

        ComponentName componentName = new ComponentName(this, DataRoomWidget.class);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.data_room_widget);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        // 获取更新小部件视图
        buildUpdate(getApplicationContext(), appWidgetManager, remoteViews, -1, componentName);
    }

    /**
     * Fills remoteViews through up to two chained network callbacks and calls updateAppWidget once
     * per outcome; when componentName is null, only the single widget appWidgetId is updated. The
     * same RemoteViews object is captured and mutated by both callbacks.
     */
    public static void buildUpdate(Context context, final AppWidgetManager appWidgetManager, final RemoteViews remoteViews, final int appWidgetId, final ComponentName componentName) {

        // Set before the login check so the error panel is tappable in every state, including not
        // logged in and network failure.
        configClickServiceEvent(context, remoteViews, R.id.content_err);
        if (LoginBusiness.isUserLogined()) {
            WidgetBusiness.getRoomOccupy(new EvHttpResponseListener() {
                @Override
                public void onSuccessful(Object object) {

                    // false makes each tap open EvTabBarActivity: the real-time area goes to tab
                    // 0, the occupancy area and list go to tab 1.
                    configClickEvent(false, context, remoteViews, R.id.real_time_wrap, 0);
                    configClickEvent(false, context, remoteViews, R.id.occupy_rate_wrap, 1);
                    configClickEvent(false, context, remoteViews, R.id.data_list, 1);
                    // The title is wired only after a successful response, so it sends the restart
                    // broadcast only once content is shown.
                    configClickServiceEvent(context, remoteViews, R.id.title_wrap);

                    // Update time appended to the store name, e.g. "StoreA 14:05"; with no current
                    // store the title falls back to the app name without a time.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    String updateTime = sdf.format(new Date(System.currentTimeMillis()));

                    WidgetRoomResponse response = (WidgetRoomResponse) object;

                    if (AppShareDataManager.getInstance().mCurrentStore != null) {
                        remoteViews.setTextViewText(R.id.title_store, AppShareDataManager.getInstance().mCurrentStore.getName() + " " + updateTime);
                    } else {
                        remoteViews.setTextViewText(R.id.title_store, context.getString(R.string.app_name));
                    }
                    // Switches from the error panel to the content panel; the error branches below
                    // do the reverse.
                    remoteViews.setViewVisibility(R.id.content, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.content_err, View.GONE);
                    if (response.getData() != null) {
                        // Formats to one decimal and strips ".0", e.g. 85.0 gives "85%" while 72.5
                        // stays "72.5%".
                        remoteViews.setTextViewText(R.id.txt_rate, String.format(Locale.CHINA, "%.1f%%", response.getData().getOccupy_rate()).replace(".0", ""));

                        // All three rows are hidden first so a shorter list leaves unused rows
                        // hidden; items beyond the third are ignored.
                        remoteViews.setViewVisibility(R.id.list_wrap_1, View.GONE);
                        remoteViews.setViewVisibility(R.id.list_wrap_2, View.GONE);
                        remoteViews.setViewVisibility(R.id.list_wrap_3, View.GONE);

                        if (response.getData().getState_list() != null) {
                            for (int i = 0; i < response.getData().getState_list().size(); i++) {
                                WidgetRoomListItem item = response.getData().getState_list().get(i);
                                if (i == 0) {
                                    remoteViews.setViewVisibility(R.id.list_wrap_1, View.VISIBLE);
                                    remoteViews.setTextViewText(R.id.list_item_title_1, item.getName());
                                    remoteViews.setTextViewText(R.id.list_item_num_1, String.valueOf(item.getValue()));
                                } else if (i == 1) {
                                    remoteViews.setViewVisibility(R.id.list_wrap_2, View.VISIBLE);
                                    remoteViews.setTextViewText(R.id.list_item_title_2, item.getName());
                                    remoteViews.setTextViewText(R.id.list_item_num_2, String.valueOf(item.getValue()));
                                } else if (i == 2) {
                                    remoteViews.setViewVisibility(R.id.list_wrap_3, View.VISIBLE);
                                    remoteViews.setTextViewText(R.id.list_item_title_3, item.getName());
                                    remoteViews.setTextViewText(R.id.list_item_num_3, String.valueOf(item.getValue()));
                                }
                            }
                        }
                        // Revenue is fetched only when occupancy data exists, and the occupancy
                        // views are pushed together with the revenue result rather than on their
                        // own.
                        WidgetBusiness.getRealTime(new EvHttpResponseListener() {
                            @Override
                            public void onSuccessful(Object object) {
                                WidgetRealTimeResponse response = (WidgetRealTimeResponse) object;

                                // Defaults of "-" without the currency sign cover any path below
                                // that sets nothing, such as a null realtime_revenue when
                                // permission is granted.
                                remoteViews.setViewVisibility(R.id.txt_real_time_sign, View.GONE);
                                remoteViews.setTextViewText(R.id.txt_real_time_num, "-");
                                if (response.getData() != null) {
                                    // rtv_right must be exactly 1 to show revenue; any other value
                                    // shows the no-permission text.
                                    if (response.getData().getRtv_right() == 1) {
                                        if (response.getData().getRealtime_revenue() != null) {
                                            // Round-trips through JSON to turn the untyped
                                            // realtime_revenue value into a WidgetRealTimeItem.
                                            WidgetRealTimeItem item = EvGsonUtil.toType(EvGsonUtil.toJson(response.getData().getRealtime_revenue()), WidgetRealTimeItem.class);

                                            EvSharePreferenceUtil sharePreferenceUtil = new EvSharePreferenceUtil(LanveRixApplication.mApplication, "widget_data_room.dat");
                                            // Stored choice of revenue kind; "1", also the
                                            // default, picks gross revenue and any other value
                                            // picks net.
                                            String revenueType = sharePreferenceUtil.getString("revenue_type", "1");
                                            EvLog.e("sharePreferenceUtil-get-DataRoomWidgetService-revenueType", revenueType);
                                            String numStr = null;
                                            if (item != null) {
                                                if (revenueType.equals("1")) {
                                                    //营收(毛)
                                                    numStr = item.getGrossRevenue();
                                                } else {
                                                    //营收(净)
                                                    numStr = item.getPureRevenue();
                                                }
                                            } else {
                                                numStr = "-";
                                            }
                                            // Both the "-" placeholder and a possibly null getter
                                            // result go through DataWidgetService.formatMicrometer
                                            // before being shown.
                                            numStr = DataWidgetService.formatMicrometer(numStr);
                                            remoteViews.setTextViewText(R.id.txt_real_time_num, numStr);
                                            // The sign is shown only next to a real number: text
                                            // that is null, empty or "-" hides it.
                                            if (!"-".equals(numStr) && numStr != null && !"".equals(numStr)) {
                                                remoteViews.setViewVisibility(R.id.txt_real_time_sign, View.VISIBLE);
                                            } else {
                                                remoteViews.setViewVisibility(R.id.txt_real_time_sign, View.GONE);
                                            }

                                        }
                                    } else {
                                        remoteViews.setTextViewText(R.id.txt_real_time_num, "暂无权限");
                                    }
                                } else {
                                    remoteViews.setViewVisibility(R.id.txt_real_time_sign, View.GONE);
                                    remoteViews.setTextViewText(R.id.txt_real_time_num, "-");
                                }
                                // Same dispatch as every other branch: all widget instances when a
                                // ComponentName is given, otherwise the single id.
                                if (componentName != null) {
                                    appWidgetManager.updateAppWidget(componentName, remoteViews);
                                } else {
                                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                                }
                            }

                            @Override
                            public void onFailure(final String strMsg, final int errCode) {
                                remoteViews.setViewVisibility(R.id.txt_real_time_sign, View.GONE);
                                // A no-authorisation error shows the server's message in place of
                                // the number; every other failure shows "-".
                                if (errCode == EvConfig.NET_ERROR_NO_AUTH) {
                                    remoteViews.setTextViewText(R.id.txt_real_time_num, strMsg);
                                } else {
                                    remoteViews.setTextViewText(R.id.txt_real_time_num, "-");
                                }


                                if (componentName != null) {
                                    appWidgetManager.updateAppWidget(componentName, remoteViews);
                                } else {
                                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                                }
                            }

                            @Override
                            public void onCompleted() {

                            }
                        });
                    } else {
                        // Occupancy succeeded but carried no data: the error panel says data error
                        // and the revenue request is skipped.
                        remoteViews.setViewVisibility(R.id.content, View.GONE);
                        remoteViews.setViewVisibility(R.id.content_err, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.tv_err_msg, "数据异常");
                        if (componentName != null) {
                            appWidgetManager.updateAppWidget(componentName, remoteViews);
                        } else {
                            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                        }
                    }

                }

                @Override
                public void onFailure(final String strMsg, final int errCode) {
                    // Occupancy request failed, so the whole content panel is replaced by the
                    // error panel.
                    EvLog.e("DataRoomWidgetService-onFailure", errCode + ":" + strMsg);
                    remoteViews.setViewVisibility(R.id.content, View.GONE);
                    remoteViews.setViewVisibility(R.id.content_err, View.VISIBLE);
                    // Network errors get a fixed message; any other code shows the server-supplied
                    // message as is.
                    if (errCode == EvConfig.NET_ERROR_CODE) {
                        remoteViews.setTextViewText(R.id.tv_err_msg, "网络异常");
                    } else {
                        remoteViews.setTextViewText(R.id.tv_err_msg, strMsg);
                    }

                    if (componentName != null) {
                        appWidgetManager.updateAppWidget(componentName, remoteViews);
                    } else {
                        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    }
                }

                @Override
                public void onCompleted() {
                    EvLog.e("DataRoomWidgetService-onCompleted");
                }
            });


        } else {
            // Not logged in: no request is made and the widget shows a not-logged-in message right
            // away.
            remoteViews.setViewVisibility(R.id.content, View.GONE);
            remoteViews.setViewVisibility(R.id.content_err, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tv_err_msg, "暂未登录");
            if (componentName != null) {
                appWidgetManager.updateAppWidget(componentName, remoteViews);
            } else {
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }

    }

    /**
     * 设置按钮的点击事件
     */
    private static void configClickServiceEvent(Context context, RemoteViews remoteViews, int viewId) {
        // Every view wired here gets an equal intent and request code 0, so they all share one
        // PendingIntent that broadcasts the restart action to the widget provider.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, DataRoomWidget.class));
        intent.setAction("com.cynonex.kmanager.restart_widget_service");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, 0);
        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * With isLaunchPageView true the tap starts the splash screen as a launcher entry in a new or
     * reset task; every call in this class passes false, opening EvTabBarActivity with the widget
     * name and tab index.
     */
    private static void configClickEvent(boolean isLaunchPageView, Context context, RemoteViews remoteViews, int viewId, int currTabIndex) {
        Intent intent = new Intent();
        if (isLaunchPageView) {
            intent.setClass(context, AppSplashActivity.class);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            intent.setClass(context, EvTabBarActivity.class);
            Bundle data = new Bundle();
            data.putString("widget", "data_room_widget");
            data.putInt("tabIndex", currTabIndex);
            intent.putExtras(data);
        }
        // Extras are not part of PendingIntent matching, so the request code is the tab index:
        // intents for different tabs are never merged into one, and those for one tab (from any
        // widget) open the same tab.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                currTabIndex, intent, 0);
        // A RemoteViews click can only fire a PendingIntent, so the intent built above is wrapped
        // before being attached to the view.
        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }
}
