/*
 * Configuration screen shown when a DataWidget is placed. The user picks a dark or light theme and
 * a revenue option, "1" for yes and "0" for no. The current pick in each pair shows in the theme
 * color and the other button in gray. Values saved earlier are loaded at start, defaulting to dark
 * and "1". Confirm saves both values to widget_data.dat, renders the widget once through
 * DataWidget.updateAppWidget and returns RESULT_OK with the widget id.
 */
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
import com.lljjcoder.style.citypickerview.CityPickerView;

/**
 * The configuration screen for the {@link DataWidget DataWidget} AppWidget.
 */
public class DataWidgetConfigureActivity extends WidgetConfigurationActivity {

    /**
     * The keys carry no widget id, so every DataWidget instance shares the same saved values.
     */
    public static final String PREFS_DAT = "widget_data.dat";

    public static final String PREFS_KEY_DARK_MODE = "dark_mode";
    public static final String PREFS_KEY_REVENUE = "revenue_type";
    public static final String PREFS_KEY_CITY = "city";

    TextView tvSave;
    /**
     * An intent with no extras finishes the activity below.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    TextView tvModeDark, tvModeLight;
    TextView tvRevenueYes, tvRevenueNo;
    CityPickerView cityPickerView = new CityPickerView();
    /**
     * These hold the current pick, so onSaved writes whatever the user clicked last. Their
     * defaults match the defaults used when loading preferences.
     */
    boolean darkMode = true;
    String revenue_type = "1";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.data_widget_configure);
        tvModeDark = findViewById(R.id.dark);
        tvModeLight = findViewById(R.id.light);
        tvRevenueYes = findViewById(R.id.yes);
        tvRevenueNo = findViewById(R.id.no);
        tvSave = findViewById(R.id.confirm);

        // The click handlers change only the fields and colors. Nothing is saved until confirm.
        tvModeDark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configColorSettings(true);
            }
        });

        tvModeLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configColorSettings(false);
            }
        });

        tvRevenueYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configRevenueSettings("1");
            }
        });

        tvRevenueNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configRevenueSettings("0");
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
        // getExtras is null for an intent with no extras, so the id stays INVALID and the activity
        // finishes.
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


        // The preferences are opened on the application object rather than on this activity.
        EvSharePreferenceUtil evSharePreferenceUtil = new EvSharePreferenceUtil(LanveRixApplication.mApplication, PREFS_DAT);
        // These locals shadow the fields; configColorSettings and configRevenueSettings copy them
        // into the fields.
        boolean darkMode = evSharePreferenceUtil.getBoolean(PREFS_KEY_DARK_MODE, true);
        String revenue_type = evSharePreferenceUtil.getString(PREFS_KEY_REVENUE, "1");

        // Must come after the findViewById calls, because these methods recolor the buttons.
        configColorSettings(darkMode);
        configRevenueSettings(revenue_type);

        evSharePreferenceUtil.getString(PREFS_KEY_CITY, "").length();

        checkBatteryOptimizations();

    }

    /**
     * Stores the choice, then gives the chosen button the theme color and the other one gray.
     */
    private void configColorSettings(boolean isDark) {
        darkMode = isDark;

        if (isDark){
            tvModeDark.setBackgroundColor(getResources().getColor(R.color.common_theme_color));
            tvModeLight.setBackgroundColor(getResources().getColor(R.color.text_gray_999));
        } else {
            tvModeLight.setBackgroundColor(getResources().getColor(R.color.common_theme_color));
            tvModeDark.setBackgroundColor(getResources().getColor(R.color.text_gray_999));
        }

    }

    private void configRevenueSettings(String revenue_type) {
        this.revenue_type = revenue_type;

        // Only "1" selects yes; any other string shows "No" as chosen.
        if (revenue_type.equals("1")){
            tvRevenueYes.setBackgroundColor(getResources().getColor(R.color.common_theme_color));
            tvRevenueNo.setBackgroundColor(getResources().getColor(R.color.text_gray_999));
        } else {
            tvRevenueNo.setBackgroundColor(getResources().getColor(R.color.common_theme_color));
            tvRevenueYes.setBackgroundColor(getResources().getColor(R.color.text_gray_999));
        }

    }

    /**
     * Saving keeps the choices for later refreshes. darkMode is also passed straight to this
     * render.
     */
    private void onSaved() {

        EvSharePreferenceUtil evSharePreferenceUtil = new EvSharePreferenceUtil(LanveRixApplication.mApplication, PREFS_DAT);
        evSharePreferenceUtil.saveBoolean(PREFS_KEY_DARK_MODE, darkMode);
        evSharePreferenceUtil.saveString(PREFS_KEY_REVENUE, revenue_type);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        DataWidget.updateAppWidget(darkMode, this, appWidgetManager, mAppWidgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The widget host needs its own id back in the result to finish placing the widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();

    }
}
