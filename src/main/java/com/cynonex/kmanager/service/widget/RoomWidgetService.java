/*
 * Keeps the home-screen room-occupancy widget current. It is a started service that, on Android O
 * and later, runs in the foreground with a silent notification, and it redraws every RoomWidget
 * instance when started and whenever the app goes to the background. The static buildUpdate is the
 * shared renderer: it applies the light or dark colour scheme, then, if a user is logged in,
 * fetches occupancy asynchronously. It fills the RemoteViews with a percentage, an arc gauge
 * bitmap and up to three status rows, or with an error text. Taps on the title or error area send
 * the restart broadcast to RoomWidget, taps on the gauge or list open the tab activity, and
 * destroying the service sends that same broadcast.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.api.WidgetRoomResponse;
import com.cynonex.kmanager.app.LanveRixApplication;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.bean.WidgetRoomListItem;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.business.WidgetBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.widget.RoomWidget;
import com.lanverix.commonlib.constant.EvConfig;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvSharePreferenceUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class RoomWidgetService extends Service {
    /**
     * Identifier passed to startForeground; the platform rejects 0, and reusing one value keeps a
     * single notification for the service.
     */
    private static final int PRIMARY_FOREGROUND_NOTIFY_SERVICE_ID = 666;// 前台service标志
    /**
     * Channel id registered on Android O and later; once a channel with this id exists, the system
     * keeps its user-visible settings such as sound and vibration, so later changes to them in
     * showNotification do not reach an existing channel.
     */
    private static final String PRIMARY_NOTIFY_CHANNEL = "RoomWidgetServiceNotifyChannel";// 前台Notification通道

    public RoomWidgetService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // The foreground notification is posted before EventBus registration, so the service
        // reaches the foreground as early as possible; a service launched with
        // startForegroundService on Android O and later must call startForeground within a short
        // limit.
        showNotification();
        // From here until onDestroy, onEventMainThread receives posted AppEvent objects on the
        // main thread; this EventBus library throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request, including a repeat start of the running service, triggers a fresh
        // fetch and redraw of all widget instances.
        refreshRemoteViews();
        // START_STICKY: the system recreates the service after killing it and calls this
        // again, possibly with a null intent, which is not read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Sent last, after unregistering, so the broadcast reaches RoomWidget only once this
        // instance no longer receives events.
        broadcastRestart();
    }

    /**
     * 发广播重启服务。
     */
    private void broadcastRestart() {
        Intent intent = new Intent();
        // An explicit component limits the broadcast to the RoomWidget receiver; the action string
        // is the same one configClickServiceEvent puts on the tap intents, so taps and destruction
        // arrive at the same receiver with the same action.
        intent.setComponent(new ComponentName(this, RoomWidget.class));
        intent.setAction("com.cynonex.kmanager.restart_widget_service");
        sendBroadcast(intent);
    }

    /**
     * EventBus calls this on the main thread for each posted AppEvent: entering the background
     * redraws the widget from fresh data, an app launch records an analytics event tagged with
     * this widget, and every other event type is ignored.
     */
    public void onEventMainThread(AppEvent event) {
        switch (event.eventType) {
            case AppEvent.EVENT_APP_ENTER_BACKGROUND:
                refreshRemoteViews();
                break;
            case AppEvent.EVENT_APP_LAUNCH:
                Properties pro = new Properties();
                pro.put("param", "RoomWidget");
                EvAnalysisUtil.event(this, "event_widget_check", pro);
                break;
            default:
                break;
        }
    }

    public void showNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Below Android O nothing is posted and startForeground is never called, so there the
        // service runs as an ordinary background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(PRIMARY_NOTIFY_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Sound and vibration are switched off on the channel itself, because on O and later
            // the channel, not the individual notification, controls them.
            channel.setSound(null, null);
            channel.enableVibration(false);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
            Notification notification = new NotificationCompat.Builder(this, PRIMARY_NOTIFY_CHANNEL)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setContentTitle(getText(R.string.app_name) + "(实时房态)")
                    .setStyle(new NotificationCompat.InboxStyle()
                            .addLine("实时房态"))
                    .build();

            // Plain assignment replaces whatever flags the builder set; the no-clear and
            // foreground-service flags added next keep the user from swiping the notification
            // away.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(PRIMARY_FOREGROUND_NOTIFY_SERVICE_ID, notification);
        }
    }

    /**
     * 刷新小组件实时房态状态
     */
    private void refreshRemoteViews() {
        EvLog.e("refreshRemoteViews");
        ComponentName componentName = new ComponentName(this, RoomWidget.class);
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.room_widget);
        // The dark-mode choice is read from the widget's own preference file and defaults to dark
        // when nothing has been saved.
        EvSharePreferenceUtil appModeSp = new EvSharePreferenceUtil(LanveRixApplication.mApplication, "widget_room.dat");
        boolean isDarkMode = appModeSp.getBoolean("dark_mode", true);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // A non-null ComponentName with id -1 makes buildUpdate update every instance of the
        // RoomWidget provider at once; the id is read only when the component is null.
        buildUpdate(isDarkMode, getApplicationContext(), appWidgetManager, remoteViews, -1, componentName);
    }


    /**
     * Colours and the error-area click are set synchronously, but everything else happens in the
     * response callback, which changes the same RemoteViews object the caller passed in; the
     * finished views go to all widgets of componentName or, when it is null, to the single
     * appWidgetId.
     */
    public static void buildUpdate(boolean darkMode, final Context context,
                                   final AppWidgetManager appWidgetManager,
                                   final RemoteViews remoteViews,
                                   final int appWidgetId,
                                   final ComponentName componentName) {
        configColor(context, remoteViews, darkMode);
        configClickServiceEvent(context, remoteViews, R.id.content_err);

        // Without a logged-in user no request is made and the widget shows the not-logged-in
        // message at once.
        if (LoginBusiness.isUserLogined()) {

            WidgetBusiness.getRoomOccupy(new EvHttpResponseListener() {

                @Override
                public void onSuccessful(Object pResponse) {
                    // Click targets are attached only after a successful response: the gauge and
                    // list open the activity on tab 1, and the title sends the restart broadcast.
                    configClickEvent(context, remoteViews, R.id.circle_wrap);
                    configClickEvent(context, remoteViews, R.id.occupy_data_list);
                    configClickServiceEvent(context, remoteViews, R.id.title_wrap);
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());//设置日期格式
                    String timeStr = df.format(new Date(System.currentTimeMillis()));
                    WidgetRoomResponse response = (WidgetRoomResponse) pResponse;
                    // The title shows the name of the currently selected store, or the app name
                    // when no store is selected.
                    if (AppShareDataManager.getInstance().mCurrentStore != null) {
                        remoteViews.setTextViewText(R.id.title_store, AppShareDataManager.getInstance().mCurrentStore.getName());
                    } else {
                        remoteViews.setTextViewText(R.id.title_store, context.getString(R.string.app_name));
                    }
                    // Content and error panes are exclusive; each outcome sets both visibilities
                    // explicitly instead of relying on the layout defaults.
                    remoteViews.setViewVisibility(R.id.content, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.content_err, View.GONE);
                    if (response.getData() != null) {
                        // One decimal with a Chinese locale, so the separator is a dot, then a
                        // trailing .0 is dropped: 85.0 gives 85, 85.34 gives 85.3, and 99.96
                        // rounds to 100.0 and gives 100.
                        String result = String.format(Locale.CHINA, "%.1f", response.getData()
                                .getOccupy_rate()).replace(".0", "");
                        if ("-".equals(result) || "".equals(result)) {
                            result = "0";
                        }
                        remoteViews.setTextViewText(R.id.txt_pct, result);

                        // The text keeps the raw rate, but the gauge clamps it to 0..100, so 120
                        // fills the whole arc and a negative rate draws no progress.
                        float percent = Math.min(100, Math.max(0, response.getData().getOccupy_rate()));

                        // Sizes are converted from dp to pixels: at density 2 the bitmap is 300 by
                        // 120 px and the stroke below is 10 px.
                        int bitMapWidth = (int) TypedValue.
                                applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources().getDisplayMetrics());
                        int bitMapHeight = (int) TypedValue.
                                applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
                        Bitmap bitmap = Bitmap.createBitmap(bitMapWidth, bitMapHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        int strokeWidth = (int) TypedValue.
                                applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());

                        // The unfilled track is translucent white (alpha 0xa6) over the dark
                        // background and opaque light grey in light mode; the filled part is green
                        // in both modes.
                        int bgColor = Color.argb(0xa6, 0xff, 0xff, 0xff);
                        if (!darkMode) {
                            bgColor = Color.argb(0xff, 0xe3, 0xdf, 0xe0);
                        }

                        int percentColor = Color.argb(0xff, 0x68, 0xcd, 0x67);

                        // The centre sits on the bottom edge, so the radius is the smaller of half
                        // the width and the full height, less one stroke: at 300 by 120 px with a
                        // 10 px stroke it is min(150, 120) - 10 = 110, leaving room for the
                        // half-stroke and the round caps.
                        float radius = Math.min((float) (bitMapWidth / 2.0), bitMapHeight) - strokeWidth;

                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(strokeWidth);
                        paint.setAntiAlias(true);
                        paint.setDither(true);
                        paint.setStrokeCap(Paint.Cap.ROUND);

                        // Moving the origin to the bottom centre centres the oval there, so only
                        // its upper half lies inside the bitmap.
                        canvas.translate((float) (bitMapWidth / 2.0), bitMapHeight);

                        RectF oval = new RectF(-radius, -radius, radius, radius);

                        paint.setColor(bgColor);
                        // Angles run clockwise from three o'clock, so starting at -175 and
                        // sweeping 170 degrees draws the upper track from just above the left side
                        // to -5 degrees, just above the right.
                        canvas.drawArc(oval, -175, 170, false, paint);
                        paint.setColor(percentColor);
                        // Progress is a share of the same 170 degrees: 50 percent sweeps 85
                        // degrees and ends at -90, straight up.
                        canvas.drawArc(oval, -175, (percent / 100) * 170, false, paint);
                        remoteViews.setImageViewBitmap(R.id.progress_circle, bitmap);


                        // All three rows are hidden first, so with fewer than three items the
                        // unused rows stay hidden; items past the third are ignored by the loop.
                        remoteViews.setViewVisibility(R.id.list_wrap_1, View.GONE);
                        remoteViews.setViewVisibility(R.id.list_wrap_2, View.GONE);
                        remoteViews.setViewVisibility(R.id.list_wrap_3, View.GONE);

                        // A null list leaves every row hidden while the percentage and gauge still
                        // show.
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
                    } else {
                        // A successful response without data is shown as a data error, not as an
                        // empty gauge.
                        remoteViews.setViewVisibility(R.id.content, View.GONE);
                        remoteViews.setViewVisibility(R.id.content_err, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.tv_err_msg, "数据异常");
                    }
                    // A non-null component updates every instance of that provider; otherwise only
                    // the given widget id is updated.
                    if (componentName != null) {
                        appWidgetManager.updateAppWidget(componentName, remoteViews);
                    } else {
                        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    }
                }

                @Override
                public void onFailure(String pException, int pErrorCode) {
                    remoteViews.setViewVisibility(R.id.content, View.GONE);
                    remoteViews.setViewVisibility(R.id.content_err, View.VISIBLE);
                    // A network error gets a fixed message; any other failure shows the text
                    // passed to the callback unchanged.
                    if (pErrorCode == EvConfig.NET_ERROR_CODE) {
                        remoteViews.setTextViewText(R.id.tv_err_msg, "网络异常");
                    } else {
                        remoteViews.setTextViewText(R.id.tv_err_msg, pException);
                    }

                    if (componentName != null) {
                        appWidgetManager.updateAppWidget(componentName, remoteViews);
                    } else {
                        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    }
                }

                @Override
                public void onCompleted() {
                    // Only logs; the views were already pushed in onSuccessful or onFailure.
                    EvLog.e("RoomWidgetService-onCompleted");
                }
            });
        } else {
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
     * 配置颜色
     *
     * @param context     应用上下文
     * @param remoteViews 远程View
     * @param darkMode    深色模式true，浅色模式false
     */
    public static void configColor(Context context, RemoteViews remoteViews, boolean darkMode) {
        // Each mode sets the background drawable and the colour of every text view, so switching
        // modes overwrites all of them; setInt makes the widget host call setBackgroundResource on
        // the background view.
        if (darkMode) {
            remoteViews.setInt(R.id.bg, "setBackgroundResource", R.drawable.bg_widget_black_corner);
            remoteViews.setTextColor(R.id.title_store, context.getResources().getColor(R.color.widget_title_dark));
            remoteViews.setTextColor(R.id.txt_pct, context.getResources().getColor(R.color.white));
            remoteViews.setTextColor(R.id.txt_pct_sign, context.getResources().getColor(R.color.white));
            remoteViews.setTextColor(R.id.tv_err_msg, context.getResources().getColor(R.color.white));
            remoteViews.setTextColor(R.id.list_item_title_1, context.getResources().getColor(R.color.widget_title_dark));
            remoteViews.setTextColor(R.id.list_item_num_1, context.getResources().getColor(R.color.white));
            remoteViews.setTextColor(R.id.list_item_title_2, context.getResources().getColor(R.color.widget_title_dark));
            remoteViews.setTextColor(R.id.list_item_num_2, context.getResources().getColor(R.color.white));
            remoteViews.setTextColor(R.id.list_item_title_3, context.getResources().getColor(R.color.widget_title_dark));
            remoteViews.setTextColor(R.id.list_item_num_3, context.getResources().getColor(R.color.white));
        } else {
            remoteViews.setInt(R.id.bg, "setBackgroundResource", R.drawable.bg_widget_white_corner);
            remoteViews.setTextColor(R.id.title_store, context.getResources().getColor(R.color.text_gray_333));
            remoteViews.setTextColor(R.id.txt_pct, context.getResources().getColor(R.color.text_gray_333));
            remoteViews.setTextColor(R.id.txt_pct_sign, context.getResources().getColor(R.color.text_gray_333));
            remoteViews.setTextColor(R.id.tv_err_msg, context.getResources().getColor(R.color.text_gray_666));
            remoteViews.setTextColor(R.id.list_item_title_1, context.getResources().getColor(R.color.widget_title_light));
            remoteViews.setTextColor(R.id.list_item_num_1, context.getResources().getColor(R.color.text_gray_333));
            remoteViews.setTextColor(R.id.list_item_title_2, context.getResources().getColor(R.color.widget_title_light));
            remoteViews.setTextColor(R.id.list_item_num_2, context.getResources().getColor(R.color.text_gray_333));
            remoteViews.setTextColor(R.id.list_item_title_3, context.getResources().getColor(R.color.widget_title_light));
            remoteViews.setTextColor(R.id.list_item_num_3, context.getResources().getColor(R.color.text_gray_333));
        }
    }

    /**
     * 点击小组件启动服务
     */
    private static void configClickServiceEvent(Context context, RemoteViews remoteViews, int resViewId) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, RoomWidget.class));
        intent.setAction("com.cynonex.kmanager.restart_widget_service");
        // Request code 0 and flags 0 with an equal intent on every call mean the system hands back
        // the same PendingIntent, shared by the error area and the title.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(resViewId, pendingIntent);
    }

    /**
     * 点击小组件事件
     */
    private static void configClickEvent(Context context, RemoteViews remoteViews, int resViewId) {
        Intent intent = new Intent();
        intent.setClass(context, EvTabBarActivity.class);
        Bundle bundle = new Bundle();
        // The extras tell the activity that the tap came from this widget and which tab to show.
        bundle.putString("widget", "room_widget");
        bundle.putInt("tabIndex", 1);
        intent.putExtras(bundle);
        // The request code is the tab index, as for the other widgets: extras are not part of
        // PendingIntent matching, so intents for different tabs must not share a code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, 0);
        remoteViews.setOnClickPendingIntent(resViewId, pendingIntent);
    }
}
