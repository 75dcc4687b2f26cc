/*
 * Shows a daily report web page and keeps a user-chosen set of reports to hide. initData builds
 * lstReport from OtherBusiness.getReportList(), marking each item ignored when its name appears in
 * the comma-separated "user_ignore_report" cache value. showSelectReportPopupWindow lays those
 * items out in a three-column grid inside a popup, where taps toggle each item's ignore flag.
 * Confirming writes the ignored names back to the same cache key and reloads the web view.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.adapter.ChooseReportAdapter;
import com.cynonex.kmanager.bean.ReportItem;
import com.cynonex.kmanager.business.OtherBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.view.GridSpacingItemDecoration;
import com.example.zhouwei.library.CustomPopWindow;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.byteam.superadapter.OnItemClickListener;

import skin.support.content.res.SkinCompatResources;

public class DayOrderDetailActivity extends EvTbsWebActivity {

    /**
     * Shared by initData and the popup. The adapter shows this same list, so an item's flag
     * toggled here is what the grid displays and what the confirm button saves.
     */
    private ArrayList<ReportItem> lstReport;
    private ChooseReportAdapter  reportAdapter;
    /**
     * Null whenever no popup is showing. The dismiss listener and both buttons reset it, so the
     * next showSelectReportPopupWindow call inflates and skins a fresh window.
     */
    private CustomPopWindow ppwSelectReport;
    private RecyclerView rvReportList;
    private Button btnSure;
    private Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvAnalysisUtil.event(this, "event_business_day_report_detail", null);
    }

    @Override
    public void findViews() {
        super.findViews();
    }

    @Override
    public void initData() {
        setEnableBackStyle(false);
        super.initData();

        //初始化报表列表
        lstReport = new ArrayList<>();
        String ignoreReport = AppShareDataManager.getInstance().getCacheString("user_ignore_report");
        // Example: a cached value "A,C" gives the names A and C, so only report items named A or C
        // start out ignored.
        List<String> lstReportName = EvStringUtil.splitToList(",", ignoreReport);
        HashMap<String, Boolean> mapReportName = new HashMap<>();
        for (String reportName : lstReportName) {
            mapReportName.put(reportName, true);
        }

        for (ReportItem item : OtherBusiness.getReportList()) {
            Boolean isIgnore = mapReportName.get(item.getName());
            // The map only ever holds true, so an item is ignored exactly when its name was in the
            // cached list; a null lookup means not ignored.
            item.setIgnore(isIgnore != null && isIgnore == true);
            lstReport.add(item);
        }
    }


    @Override
    public void setListeners() {
        super.setListeners();
    }

    @Override
    public void onRetryButtonClick() {
        super.onRetryButtonClick();
    }

    //显示选择报表视图
    private void showSelectReportPopupWindow() {
        EvAnalysisUtil.event(this, "event_business_day_report_filter", null);
        if (ppwSelectReport == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_report_choose, null);
            // Colors and drawables are read from the active skin when the popup is built. Since
            // the popup is rebuilt after each dismissal, it follows any skin change made in the
            // meantime.
            contentView.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));

            btnSure = contentView.findViewById(R.id.btn_sure);
            btnSure.setBackground(SkinCompatResources.getDrawable(this, R.drawable.bg_common_btn_sure));
            btnSure.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_btn));
            btnCancel = contentView.findViewById(R.id.btn_cencel);
            btnCancel.setBackground(SkinCompatResources.getDrawable(this, R.drawable.bg_common_btn_cancel));
            btnCancel.setTextColor(SkinCompatResources.getColor(this, R.color.dm_bg_blue_gold));

            // The window is 280 by 280 dp, focusable, and dismissed by a touch outside it, with
            // the background dimmed to half brightness while it shows.
            ppwSelectReport = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(contentView)//显示的布局。
                    .size(ScreenUtils.dip2px(this, 280f), ScreenUtils.dip2px(this, 280f))// 指定popwindow的宽高
                    .setFocusable(true)//是否获取焦点
                    .setOutsideTouchable(true)//是否PopupWindow 以外触摸dissmiss
                    .enableBackgroundDark(true) //是否让popWindow 背景变暗
                    .setBgDarkAlpha(0.5f) // 控制亮度
                    .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            //当PopupWindow消失时回调该接口。
                            if (ppwSelectReport != null) {
                                ppwSelectReport = null;
                            }
                        }
                    })
                    .create();
            rvReportList = contentView.findViewById(R.id.report_list);
            reportAdapter = new ChooseReportAdapter(this, lstReport, R.layout.cell_report_choose);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            int spacingInPixels = ScreenUtils.dip2px(this, 8);
            // The layout manager and the spacing decoration both use three columns, with 8 dp
            // between cells converted to pixels for the current screen.
            rvReportList.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels, false));
            rvReportList.setLayoutManager(layoutManager);
            rvReportList.setAdapter(reportAdapter);
            reportAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int viewType, int position) {
                    EvLog.i(TAG, "点击了:" + position);
                    // Positions at or beyond the list size are ignored, so only real report items
                    // can be toggled.
                    if (position >= lstReport.size()) {
                        return;
                    }

                    ReportItem reportItem = lstReport.get(position);
                    reportItem.setIgnore(!reportItem.isIgnore());
                    // Flips the flag in lstReport itself and redraws only that cell; nothing is
                    // cached until the confirm button is pressed.
                    reportAdapter.notifyItemChanged(position);
                }
            });

            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ppwSelectReport != null) {
                        ppwSelectReport.dissmiss();
                        ppwSelectReport = null;
                    }

                    //处理用户点击完成按钮事件
                    // 加载webUrl
                    List<String> lstIgnoreReport = new ArrayList<>();
                    // Example: with items A (ignored), B (shown) and C (ignored), the cached value
                    // becomes "A,C", the same format initData splits on the next launch.
                    for (ReportItem item : lstReport) {
                        if (item.isIgnore()) {
                            lstIgnoreReport.add(item.getName());
                        }
                    }

                    String ignoreReport = EvStringUtil.joinString(lstIgnoreReport, ",");
                    EvLog.w(TAG, "用户忽略的报表列表为:" + ignoreReport);
                    AppShareDataManager.getInstance().cacheString(ignoreReport, "user_ignore_report");

                    // The web view is reloaded only after the new list has been cached.
                    reloadWebView();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the window. Flags toggled in the meantime stay set in
                    // lstReport for the next popup, but the cached list is left as it was.
                    if (ppwSelectReport != null) {
                        ppwSelectReport.dissmiss();
                        ppwSelectReport = null;
                    }
                }
            });
        }

        // Centered over the navigation root container. On a repeated call, the existing window is
        // reused if it was not dismissed.
        ppwSelectReport.showAtLocation(vNavgationRootContainer, Gravity.CENTER, 0, 0);
    }
}
