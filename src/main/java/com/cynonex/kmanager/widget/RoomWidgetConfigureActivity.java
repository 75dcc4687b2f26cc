package com.cynonex.kmanager.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.app.LanveRixApplication;
import com.cynonex.kmanager.base.WidgetConfigurationActivity;
import com.lanverix.commonlib.util.EvSharePreferenceUtil;

/**
 * The configuration screen for the {@link RoomWidget RoomWidget} AppWidget.
 */
public class RoomWidgetConfigureActivity extends WidgetConfigurationActivity {

    /**
     * The key carries no widget id, so every placed RoomWidget shares one dark-mode setting. The
     * constants are public so other classes can read the same file.
     */
    public static final String PREFS_DAT = "widget_room.dat";
    public static final String PREFS_KEY_DARK_MODE = "dark_mode";
    TextView tvSave;
    /**
     * A launch with no extras leaves this value unchanged and finishes the activity below.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    TextView tvModeDark, tvModeLight;
    /**
     * Matches the read default in onCreate, so a first run shows dark mode selected.
     */
    boolean darkMode = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.room_widget_configure);
        tvModeDark = findViewById(R.id.dark);
        tvModeLight = findViewById(R.id.light);
        tvSave = findViewById(R.id.confirm);

        tvModeDark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configSettings(true);
            }
        });

        tvModeLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configSettings(false);
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaved();
            }
        });

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }


        EvSharePreferenceUtil evSharePreferenceUtil = new EvSharePreferenceUtil(LanveRixApplication.mApplication, PREFS_DAT);
        // This local shadows the field, and configSettings copies it into the field for onSaved.
        boolean darkMode = evSharePreferenceUtil.getBoolean(PREFS_KEY_DARK_MODE, true);

        configSettings(darkMode);
        checkBatteryOptimizations();

    }

    /**
     * Stores the mode and highlights the chosen button in the theme colour and the other in grey.
     */
    private void configSettings(boolean isDark) {
        darkMode = isDark;

        if (isDark){
            tvModeDark.setBackgroundColor(getResources().getColor(R.color.common_theme_color));
            tvModeLight.setBackgroundColor(getResources().getColor(R.color.text_gray_999));
        } else {
            tvModeLight.setBackgroundColor(getResources().getColor(R.color.common_theme_color));
            tvModeDark.setBackgroundColor(getResources().getColor(R.color.text_gray_999));
        }

    }

    /**
     * Writes the mode, then redraws this instance with it. Returning RESULT_OK with the id keeps
     * the placed widget. Without it, the RESULT_CANCELED from onCreate makes the host remove the
     * widget.
     */
    private void onSaved() {

        EvSharePreferenceUtil evSharePreferenceUtil = new EvSharePreferenceUtil(LanveRixApplication.mApplication, PREFS_DAT);
        evSharePreferenceUtil.saveBoolean(PREFS_KEY_DARK_MODE, darkMode);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RoomWidget.updateAppWidget(darkMode, this, appWidgetManager, mAppWidgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();

    }
}
