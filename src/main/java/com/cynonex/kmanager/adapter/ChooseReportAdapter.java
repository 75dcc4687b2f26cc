/*
 * Binds ReportItem rows for a report picker list built on SuperAdapter. Each row shows the item's
 * title, and the item's ignore flag decides whether the selection icon is visible and which of two
 * backgrounds the row gets. Colors and drawables are read through SkinCompatResources on every
 * bind, so the current skin applies.
 */
package com.cynonex.kmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.bean.ReportItem;

import java.util.List;

import org.byteam.superadapter.IMulItemViewType;
import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import skin.support.content.res.SkinCompatResources;

public class ChooseReportAdapter extends SuperAdapter<ReportItem> {

    public ChooseReportAdapter(Context context, List<ReportItem> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    public ChooseReportAdapter(Context context, List<ReportItem> items, IMulItemViewType<ReportItem> mulItemViewType) {
        super(context, items, mulItemViewType);
    }

    @Override
    public SuperViewHolder onCreate(View itemView, ViewGroup parent, int viewType) {
        // Adds nothing to SuperAdapter's holder creation.
        return super.onCreate(itemView, parent, viewType);
    }

    @Override
    public void onBind(SuperViewHolder holder, final int viewType, final int layoutPosition, final ReportItem item) {
        holder.setText(R.id.choose_report_title, item.getTitle());
        View view = holder.findViewById(R.id.choose_report_bg);
        ImageView ivIcon = holder.findViewById(R.id.choose_report_icon);
        // The icon drawable and title color are set again on every bind because holders are
        // recycled; the branch below changes only the icon's visibility and the background.
        ivIcon.setImageDrawable(SkinCompatResources.getDrawable(getContext(), R.mipmap.ic_choose_report_selected));
        TextView txtTitle = holder.findViewById(R.id.choose_report_title);
        txtTitle.setTextColor(SkinCompatResources.getColor(getContext(), R.color.dm_txt_first));
        if(item.isIgnore()) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout while it is hidden.
            holder.setVisibility(R.id.choose_report_icon, View.INVISIBLE);
            view.setBackground(SkinCompatResources.getDrawable(getContext(), R.mipmap.bg_choose_report_n));
        } else {
            holder.setVisibility(R.id.choose_report_icon, View.VISIBLE);
            view.setBackground(SkinCompatResources.getDrawable(getContext(),R.mipmap.bg_choose_report_h));
        }

    }
}
