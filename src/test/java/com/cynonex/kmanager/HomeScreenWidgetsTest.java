/*
 * Checks the DataWidget, RoomWidget and DataRoomWidget providers, their configure screens and
 * their services, placing widgets through Robolectric's app-widget host with WidgetHostShadow
 * installed. place creates a widget, checks the repeating alarm and the service start its provider
 * issued, then runs that service and keeps its controller. The view helpers read the drawn widget
 * back through the host by the id in the id field, so they act on the widget placed last. Taps are
 * checked through the activities or services they start. Every started service is destroyed after
 * each test.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.activity.OtherActivity;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.service.widget.DataRoomWidgetService;
import com.cynonex.kmanager.service.widget.DataWidgetService;
import com.cynonex.kmanager.service.widget.RoomWidgetService;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.widget.DataRoomWidget;
import com.cynonex.kmanager.widget.DataRoomWidgetConfigureActivity;
import com.cynonex.kmanager.widget.DataWidget;
import com.cynonex.kmanager.widget.DataWidgetConfigureActivity;
import com.cynonex.kmanager.widget.RoomWidget;
import com.cynonex.kmanager.widget.RoomWidgetConfigureActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The home-screen widgets, placed as the widget host places them, drawing the stand-in server's figures. */
@Config(shadows = WidgetHostShadow.class)
public class HomeScreenWidgetsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's widget manager: createWidget places a provider's layout and returns its
     * id, and getViewFor returns the view drawn for that id.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Controllers of the services started here; stopServices destroys each one after every test,
     * so none keeps running into the next test.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * Id of the widget placed last; view() and every helper built on it read this one, so each
     * test sets it before reading.
     */
    private int id;

    @After
    public void stopServices() {
        for (ServiceController<? extends Service> s : services) {
            s.destroy();
        }
    }

    /**
     * store is an index into the logged-in user's store list, not a sec_id; the tests use 0 and 1.
     */
    private void loginWithStore(String phone, int store) {
        loginAs(phone);
        AppShareDataManager.getInstance().mCurrentStore = AppShareDataManager.getInstance().mCurrentUser.getStores().get(store);
    }

    /** Places the widget and runs the service its provider started; returns the alarm's repeat interval. */
    private long place(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Service> service) {
        id = host.createWidget(provider, layout);
        // The provider schedules a repeating alarm whose PendingIntent targets the widget's
        // service; the next scheduled alarm is taken to be that one.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(service.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // the alarm may fire with the app in the background, where only a foreground start is allowed
        assertTrue(shadowOf(alarm.operation).isForegroundService());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, so the service runs its work as on a
        // first start.
        services.add(Robolectric.buildService(service, started).create().startCommand(0, 1));
        // Callers compare this with whole minutes in ms: for example, 15 * 60 * 1000 = 900000.
        return alarm.getIntervalMs();
    }

    private View view(int viewId) {
        return host.getViewFor(id).findViewById(viewId);
    }

    private String text(int viewId) {
        return ((TextView) view(viewId)).getText().toString();
    }

    private void waitForText(int viewId, String expected) {
        TestSupport.pumpUntil(() -> expected.equals(text(viewId)), 10000);
    }

    /**
     * Returns the drawable resource the view's background was created from, so the colour scheme
     * can be checked by resource id.
     */
    private int background(int viewId) {
        return shadowOf(view(viewId).getBackground()).getCreatedFromResId();
    }

    /** Taps a view of the widget and returns the page it opened. */
    private Intent tap(int viewId) {
        view(viewId).performClick();
        // Idling runs the click's pending work before the started activity is taken from the
        // queue.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Taps a view that sends the restart broadcast; true when the widget's service was started again.
     * (Robolectric hands an explicit broadcast also to the other providers whose filter matches.)
     */
    private boolean tapRestarts(int viewId, Class<? extends Service> service) {
        view(viewId).performClick();
        // Waits for at least one service start. The loop below then drains every queued start,
        // since other providers' services may have been started as well.
        TestSupport.pumpUntil(() -> shadowOf(app).peekNextStartedService() != null, 5000);
        boolean restarted = false;
        // Runs until getNextStartedService returns null, so the queue is empty for later checks.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            restarted |= service.getName().equals(i.getComponent().getClassName());
        }
        return restarted;
    }

    @Test
    public void dataWidgetDrawsTheStoresRevenueAndOpensTheRevenueTab() {
        loginWithStore("13800000001", 0);
        // The data widget repeats every 15 minutes: 15 * 60 * 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000, place(DataWidget.class, R.layout.data_widget, DataWidgetService.class));
        waitForText(R.id.txt_real_time_num, "8,600");
        assertEquals("星光KTV(天河店)", text(R.id.title_store));
        // A yesterday figure of ten thousand or more is shown in 万 units (1.9万), while store 1's
        // smaller figure stays whole.
        assertEquals("1.9万", text(R.id.yesterday_amt));
        assertEquals(" 8%↓", text(R.id.yesterday_pct));
        // A fall (↓) is drawn on the green background; the rise case expects red.
        assertEquals(R.drawable.bg_widget_green_corner, background(R.id.yesterday_pct));
        assertEquals(R.drawable.bg_widget_black_corner, background(R.id.bg));
        assertEquals(View.VISIBLE, view(R.id.content).getVisibility());

        Intent open = tap(R.id.real_wrap);
        assertEquals(EvTabBarActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("data_widget", open.getStringExtra("widget"));
        assertEquals(0, open.getIntExtra("tabIndex", -1));

        // Tapping the title area sends the restart broadcast, which starts the data service again.
        assertTrue(tapRestarts(R.id.title_wrap, DataWidgetService.class));

        // the app going to the background redraws, here with the net figure chosen meanwhile
        app.getSharedPreferences(DataWidgetConfigureActivity.PREFS_DAT, 0).edit().putString("revenue_type", "0").commit();
        // Creating another activity and then pausing and stopping it sends the app to the
        // background.
        Robolectric.buildActivity(OtherActivity.class).setup().pause().stop();
        // 7,300 instead of the earlier 8,600 shows that the redraw used the newly chosen revenue
        // type.
        waitForText(R.id.txt_real_time_num, "7,300");
    }

    @Test
    public void roomWidgetDrawsTheOccupancyAndOpensTheRoomTab() {
        loginWithStore("13800000001", 0);
        // The room widget repeats every 10 minutes: 10 * 60 * 1000 = 600000 ms.
        assertEquals(10 * 60 * 1000, place(RoomWidget.class, R.layout.room_widget, RoomWidgetService.class));
        waitForText(R.id.txt_pct, "50");
        String[] rows = {text(R.id.list_item_title_1), text(R.id.list_item_num_1), text(R.id.list_item_title_2),
                text(R.id.list_item_num_2), text(R.id.list_item_title_3), text(R.id.list_item_num_3)};
        // Joining the three title and number pairs checks both their order and their values in one
        // assert.
        assertEquals("[在用, 5, 空闲, 3, 清洁, 1]", java.util.Arrays.toString(rows));
        assertNotNull(shadowOf(((android.widget.ImageView) view(R.id.progress_circle)).getDrawable()));
        Intent open = tap(R.id.occupy_data_list);
        assertEquals("room_widget", open.getStringExtra("widget"));
        // the running main page (single task) receives it and shows the room tab
        org.robolectric.android.controller.ActivityController<EvTabBarActivity> main = Robolectric.buildActivity(EvTabBarActivity.class).setup();
        main.newIntent(open);
        // Page 1 of the main page's view pager is the room tab.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) main.get().findViewById(R.id.tab_viewpager)).getCurrentItem());
        // ... or, when it is not running, starts on the room tab
        EvTabBarActivity started = Robolectric.buildActivity(EvTabBarActivity.class, open).setup().get();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) started.findViewById(R.id.tab_viewpager)).getCurrentItem());
    }

    @Test
    public void dataRoomWidgetDrawsRevenueAndOccupancyOfTheCurrentStore() {
        loginWithStore("13800000001", 1);
        assertEquals(10 * 60 * 1000, place(DataRoomWidget.class, R.layout.data_room_widget, DataRoomWidgetService.class));
        waitForText(R.id.txt_real_time_num, "3,100");
        // Store 1's revenue shows its sign view alongside the figure.
        assertEquals(View.VISIBLE, view(R.id.txt_real_time_sign).getVisibility());
        assertEquals("20%", text(R.id.txt_rate));
        assertEquals("在用", text(R.id.list_item_title_1));
        // In the intents the widget builds, tabIndex 0 opens the revenue tab and 1 the room tab.
        assertEquals(0, tap(R.id.real_time_wrap).getIntExtra("tabIndex", -1));
        assertEquals(1, tap(R.id.occupy_rate_wrap).getIntExtra("tabIndex", -1));

        // redrawn again and again, each area keeps opening its own tab
        AppEvent refresh = new AppEvent();
        // Each round clears txt_rate and posts an AppEvent with eventType 1000, so seeing 20%
        // again proves that a redraw happened.
        refresh.eventType = 1000;
        // Forty redraws check that every redraw keeps both areas' click intents pointing at their
        // own tabs.
        for (int i = 0; i < 40; i++) {
            ((TextView) view(R.id.txt_rate)).setText("");
            EventBus.getDefault().post(refresh);
            waitForText(R.id.txt_rate, "20%");
            assertEquals(0, tap(R.id.real_time_wrap).getIntExtra("tabIndex", -1));
            assertEquals(1, tap(R.id.data_list).getIntExtra("tabIndex", -1));
        }
    }

    @Test
    public void configureScreensStoreTheirChoiceAndTheWidgetDrawsIt() {
        loginWithStore("13800000001", 0);
        id = host.createWidget(DataWidget.class, R.layout.data_widget);
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity data = Robolectric.buildActivity(DataWidgetConfigureActivity.class, configure).setup().get();
        // The data configure screen opens a dialog at start; its neutral button must open the
        // battery-optimisation settings.
        MaterialDialog battery = (MaterialDialog) ShadowDialog.getLatestDialog();
        battery.getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).getNextStartedActivity().getAction());
        // After the light and no taps and confirm, the screen returns RESULT_OK and stores
        // revenue_type 0, and the widget redraws with 7,300 on the blue background.
        data.findViewById(R.id.light).performClick();
        data.findViewById(R.id.no).performClick();
        data.findViewById(R.id.confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(data).getResultCode());
        // This reads the preferences file by its literal name, widget_data.dat.
        assertEquals("0", app.getSharedPreferences("widget_data.dat", 0).getString("revenue_type", null));
        waitForText(R.id.txt_real_time_num, "7,300");
        assertEquals(R.drawable.bg_widget_blue_corner, background(R.id.bg));

        id = host.createWidget(RoomWidget.class, R.layout.room_widget);
        Activity room = Robolectric.buildActivity(RoomWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        room.findViewById(R.id.light).performClick();
        room.findViewById(R.id.confirm).performClick();
        // getBoolean defaults to true here, so false proves the screen wrote dark_mode false.
        assertEquals(false, app.getSharedPreferences("widget_room.dat", 0).getBoolean("dark_mode", true));
        waitForText(R.id.txt_pct, "50");
        assertEquals(R.drawable.bg_widget_white_corner, background(R.id.bg));

        id = host.createWidget(DataRoomWidget.class, R.layout.data_room_widget);
        Activity dataRoom = Robolectric.buildActivity(DataRoomWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        dataRoom.findViewById(R.id.no).performClick();
        dataRoom.findViewById(R.id.confirm).performClick();
        waitForText(R.id.txt_real_time_num, "7,300");

        // opened without a widget id, a configure screen closes at once
        assertEquals(true, Robolectric.buildActivity(RoomWidgetConfigureActivity.class).setup().get().isFinishing());
    }

    @Test
    public void risesAndFallsAreDrawnApartAndFiguresAreCutToWholeUnits() {
        loginWithStore("13800000001", 1);
        place(DataWidget.class, R.layout.data_widget, DataWidgetService.class);
        waitForText(R.id.txt_real_time_num, "3,100");
        // Store 1's yesterday figure 6200 is below ten thousand, so it is shown whole, without a
        // separator.
        assertEquals("6200", text(R.id.yesterday_amt));
        assertEquals(" 5%↑", text(R.id.yesterday_pct));
        // A rise (↑) is drawn on the red background, a fall on the green one.
        assertEquals(R.drawable.bg_widget_red_corner, background(R.id.yesterday_pct));
        // formatMicrometer drops the fraction and groups thousands, so 1234567.89 becomes
        // 1,234,567; an empty string gives -.
        assertEquals("1,234,567", DataWidgetService.formatMicrometer("1234567.89"));
        assertEquals("-", DataWidgetService.formatMicrometer(""));
    }

    @Test
    public void loggedOutAndFailedCallsShowTheirMessage() throws Exception {
        // With nobody logged in, the widget shows the not-logged-in text and hides its content.
        place(DataWidget.class, R.layout.data_widget, DataWidgetService.class);
        assertEquals("暂未登录", text(R.id.tv_err_msg));
        assertEquals(View.GONE, view(R.id.content).getVisibility());
        // place already took one queued start, so null here means the provider started the service
        // only once.
        assertNull(shadowOf(app).getNextStartedService());

        loginWithStore("13800000002", 0);
        int closedPort;
        // Binding port 0 gets a free port; closing the socket leaves that port with no listener,
        // so the widget's calls to it fail.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        System.setProperty("kmanager.server", "http://localhost:" + closedPort);
        id = host.createWidget(RoomWidget.class, R.layout.room_widget);
        // The room service is built without an intent and started directly; its load goes to the
        // closed port.
        services.add(Robolectric.buildService(RoomWidgetService.class).create().startCommand(0, 1));
        // A failed call shows the network-error text and reveals the content_err area.
        waitForText(R.id.tv_err_msg, "网络异常");
        assertEquals(View.VISIBLE, view(R.id.content_err).getVisibility());

        // the error area restarts the service
        assertTrue(tapRestarts(R.id.content_err, RoomWidgetService.class));
    }
}
