/*
 * Widget provider for DataWidget that keeps it refreshed through DataWidgetService. When the first
 * instance is placed, onEnabled starts the service. onUpdate and the custom restart action arm a
 * repeating alarm that starts the service again every 15 minutes. onDisabled undoes both when the
 * last instance is removed. updateAppWidget renders one widget at once with a chosen dark or light
 * theme, and DataWidgetConfigureActivity calls it on save.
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
import com.cynonex.kmanager.service.widget.DataWidgetService;
import com.lanverix.commonlib.util.EvLog;

public class DataWidget extends AppWidgetProvider {
    /**
     * 1000 ms × 60 × 15 = 900,000 ms, fifteen minutes between alarm firings.
     */
    private static final int UPDATE_DURATION = 1000 * 60 * 15;
    public static final String NOTIFICATION_RESTART_SERVICE = "com.cynonex.kmanager.restart_widget_service";

    private static final String NOTIFICATION_PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED";

    private static final String NOTIFICATION_PACKAGE_RESTARTED = "android.intent.action.PACKAGE_RESTARTED";

    /**
     * darkMode is passed on to DataWidgetService.buildUpdate unchanged, so the caller decides the
     * theme for this render.
     */
    static void updateAppWidget(boolean darkMode, Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.data_widget);
        DataWidgetService.buildUpdate(darkMode, context, appWidgetManager, views, appWidgetId, null);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        startAlarm(context);
    }

    /**
     * On Android O and later, a service started for the foreground must soon call startForeground
     * or the system stops it.
     */
    private void startWidgetService(Context context) {
        Intent serviceIntent = new Intent(context, DataWidgetService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    private AlarmManager manager;
    /**
     * Cached per provider instance and built with request code 0; onDisabled rebuilds an equal one
     * when it is null.
     */
    private PendingIntent pendingIntent = null;

    private void startAlarm(Context context) {
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        Intent intent = new Intent(context, DataWidgetService.class);
        if (pendingIntent == null) {
            // From Android O on, the alarm may fire with the app in the background, where only a
            // service started for the foreground may start.
            pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    : PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Fires first at the current elapsedRealtime, then every UPDATE_DURATION. Setting it again
        // with the same PendingIntent replaces the earlier alarm.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                UPDATE_DURATION, pendingIntent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        startWidgetService(context);
    }



    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // The alarm is cancelled before the service stops, so no later firing restarts it.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each broadcast gets a new provider instance, so rebuild the alarm's PendingIntent
        if (pendingIntent == null) {
            Intent intent = new Intent(context, DataWidgetService.class);
            pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    : PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Matches the alarm from startAlarm because the component and request code are the same.
        alarmManager.cancel(pendingIntent);
        context.stopService(new Intent(context, DataWidgetService.class));

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget actions first. Only the restart action is
        // handled here; other actions are logged.
        super.onReceive(context, intent);

        if (intent.getAction() != null) {
            if (intent.getAction().equals(NOTIFICATION_RESTART_SERVICE)) {
                startWidgetService(context);
                startAlarm(context);
            } else {
                EvLog.e("DataWidget-onReceive");
            }
        }
    }
}
