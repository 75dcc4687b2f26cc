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
 * The configuration screen for the {@link DataRoomWidget DataRoomWidget} AppWidget.
 */
public class DataRoomWidgetConfigureActivity extends WidgetConfigurationActivity {

    /**
     * The keys carry no widget id, so every placed instance of this widget shares one saved
     * setting.
     */
    private static final String PREFS_DAT = "widget_data_room.dat";
    private static final String PREFS_KEY_REVENUE = "revenue_type";

    TextView tvSave;
    /**
     * An intent with no extras leaves this value unchanged and finishes the activity below.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * "1" selects Yes and any other value selects No. The field holds the choice until Save.
     */
    String revenue_type = "1";

    TextView tvRevenueYes, tvRevenueNo;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.data_room_widget_configure);
        tvRevenueYes = findViewById(R.id.yes);
        tvRevenueNo = findViewById(R.id.no);
        tvSave = findViewById(R.id.confirm);

        tvRevenueYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configSettings("1");
            }
        });

        tvRevenueNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configSettings("0");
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
        // This local shadows the field, and configSettings copies it into the field. The default
        // "1" matches the field's initial value.
        String revenue_type = evSharePreferenceUtil.getString(PREFS_KEY_REVENUE, "1");

        configSettings(revenue_type);
        checkBatteryOptimizations();

    }

    /**
     * Stores the choice and highlights the matching button in the theme colour and the other in
     * grey.
     */
    private void configSettings(String revenue_type) {
        this.revenue_type = revenue_type;

        if (revenue_type.equals("1")){
            tvRevenueYes.setBackgroundColor(getResources().getColor(R.color.common_theme_color));
            tvRevenueNo.setBackgroundColor(getResources().getColor(R.color.text_gray_999));
        } else {
            tvRevenueNo.setBackgroundColor(getResources().getColor(R.color.common_theme_color));
            tvRevenueYes.setBackgroundColor(getResources().getColor(R.color.text_gray_999));
        }

    }

    /**
     * Persists the choice, redraws this widget instance, and returns RESULT_OK with the id so the
     * host keeps the widget. buildUpdate gets no revenue argument, so the value is written before
     * the redraw.
     */
    private void onSaved() {

        EvSharePreferenceUtil evSharePreferenceUtil = new EvSharePreferenceUtil(LanveRixApplication.mApplication, PREFS_DAT);

        evSharePreferenceUtil.saveString(PREFS_KEY_REVENUE, revenue_type);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        DataRoomWidget.updateAppWidget(this, appWidgetManager, mAppWidgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();

    }
}
