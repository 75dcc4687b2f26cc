/*
 * Home-screen widget provider that keeps the data-room widget fresh through DataRoomWidgetService.
 * onEnabled starts the service when the first instance is placed. onUpdate arms a repeating alarm
 * that starts the same service again every 10 minutes. onReceive does both again on the custom
 * restart action. onDisabled cancels the alarm and stops the service when the last instance is
 * removed. The configure screen calls updateAppWidget to render one widget at once.
 */
package com.cynonex.kmanager.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.service.widget.DataRoomWidgetService;
import com.lanverix.commonlib.util.EvLog;

public class DataRoomWidget extends AppWidgetProvider {

    /**
     * 1000 ms × 60 × 10 = 600,000 ms, so the alarm fires every ten minutes.
     */
    private static final int UPDATE_DURATION = 1000 * 60 * 10;
    /**
     * DataWidget and RoomWidget use this same action string.
     */
    public static final String NOTIFICATION_RESTART_SERVICE = "com.cynonex.kmanager.restart_widget_service";

    private static final String NOTIFICATION_PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED";

    private static final String NOTIFICATION_PACKAGE_RESTARTED = "android.intent.action.PACKAGE_RESTARTED";

    /**
     * Builds a fresh RemoteViews from the widget layout and hands it to the service's buildUpdate
     * along with the widget id.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.data_room_widget);
        DataRoomWidgetService.buildUpdate(context, appWidgetManager, views, appWidgetId, null);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Calling this on every update does not pile up alarms: setRepeating first cancels any
        // alarm set with an equal PendingIntent.
        startAlarm(context);
    }


    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        EvLog.e("DataRoomWidget-startService");
        startWidgetService(context);
    }

    /**
     * Instance caches for startAlarm; they last only as long as this provider instance.
     */
    private AlarmManager manager;
    private PendingIntent pendingIntent = null;

    private void startAlarm(Context context) {
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        Intent intent = new Intent(context, DataRoomWidgetService.class);
        if (pendingIntent == null) {
            // From Android O on, the alarm may fire with the app in the background, where only a
            // service started for the foreground may start.
            pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    : PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The first trigger is the current elapsedRealtime, so the alarm fires at once and then
        // every UPDATE_DURATION. ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the
        // device when it fires.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                UPDATE_DURATION, pendingIntent);

    }

    private void startWidgetService(Context context) {
        Intent serviceIntent = new Intent(context, DataRoomWidgetService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);

        } else {
            context.startService(serviceIntent);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each broadcast gets a new provider instance, so rebuild the alarm's PendingIntent
        if (pendingIntent == null) {
            Intent intent = new Intent(context, DataRoomWidgetService.class);
            pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    : PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // cancel matches on the same service component and request code 0, so this rebuilt
        // PendingIntent finds the alarm that startAlarm set.
        alarmManager.cancel(pendingIntent);
        // Stops the service only after the alarm is cancelled, so no scheduled firing remains to
        // start it again.
        context.stopService(new Intent(context, DataRoomWidgetService.class));

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive sends the standard widget broadcasts to onUpdate, onEnabled or
        // onDisabled before the custom action is checked below.
        super.onReceive(context, intent);
        EvLog.e("DataRoomWidget-onReceive",intent.getAction());

        if (intent.getAction() != null) {
            // The restart action starts the service and sets the alarm again. Any other non-null
            // action is only logged.
            if (intent.getAction().equals(NOTIFICATION_RESTART_SERVICE)) {
                EvLog.e("DataRoomWidget-startService");
                startWidgetService(context);
                startAlarm(context);
            } else {
                EvLog.e("DataRoomWidget-onReceive");
            }
        }
    }
}
