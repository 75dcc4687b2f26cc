package com.cynonex.kmanager.activity;

/**
 * AI 管厅报表（H5）。Opened from the Me tab with the "title" and "url" extras; everything is
 * inherited from EvTbsWebActivity.
 */
public class AIReportActivity extends EvTbsWebActivity {
}
