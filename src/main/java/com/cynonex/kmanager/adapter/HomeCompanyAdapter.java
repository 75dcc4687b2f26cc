/*
 * Binds Store rows to a single company-name text view. The text uses a skin color when the store's
 * plug flag is set and a fixed grey otherwise, and long names are shortened.
 */
package com.cynonex.kmanager.adapter;

import android.content.Context;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.bean.Store;

import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import skin.support.content.res.SkinCompatResources;

public class HomeCompanyAdapter extends SuperAdapter<Store> {

    public HomeCompanyAdapter(Context context, List<Store> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    @Override
    public void onBind(SuperViewHolder holder, final int viewType, final int layoutPosition, final Store item) {
        if(item.isStorePlugSuccess()) {
            holder.setTextColor(R.id.home_cell_tv_company, SkinCompatResources.getColor(getContext(),R.color.dm_txt_msg_title));
        } else {
            // This color comes from plain resources, not the skin, so it does not follow skin
            // changes.
            holder.setTextColor(R.id.home_cell_tv_company, getContext().getResources().getColor(R.color.common_black_999));
        }
        String name = item.getName();
        // Names over 18 characters are cut to the first 18 plus "...", so a 25-character name
        // shows as 21 characters; a null name is passed to setText unchanged.
        if(null != name && name.length() > 18) {
            holder.setText(R.id.home_cell_tv_company, name.substring(0,18) + "...");
        } else {
            holder.setText(R.id.home_cell_tv_company, name);
        }
        holder.setBackgroundColor(R.id.home_cell_tv_company, SkinCompatResources.getColor(getContext(),R.color.dm_bg_first));
    }
}
