/*
 * Binds notification rows. Each row is a SwipeHorizontalMenuLayout with read and delete menu
 * buttons, and it shows a title, time, text, an icon loaded by Glide and skin colors. Every item
 * uses the one layout. Swiping is enabled only when the editing flag was set at bind time. Menu
 * buttons close the menu and hand the bound position to the OnMenuButtonClickListener, leaving any
 * change to the list to that listener.
 */
package com.cynonex.kmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.cynonex.kmanager.R;
import com.cynonex.kmanager.bean.MessageData;
import com.cynonex.kmanager.bean.MessageItem;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.tubb.smrv.SwipeHorizontalMenuLayout;
import com.tubb.smrv.SwipeMenuLayout;
import com.tubb.smrv.listener.SwipeSwitchListener;

import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import skin.support.content.res.SkinCompatResources;

public class NotificationAdapter extends SuperAdapter<MessageData> {

    /**
     * Receives menu-button clicks with the row's layout position.
     */
    public interface OnMenuButtonClickListener {
        void onReadButtonClick(int pos);
        void onDeleteButtonClick(int pos);
    }

    private OnMenuButtonClickListener menuClickListener;

    /**
     * Read in onBind, so rows bound before a setEditing call keep their old swipe setting until
     * they are rebound.
     */
    private boolean isEditing = false;

    public NotificationAdapter(Context context, List<MessageData> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    @Override
    public SuperViewHolder onCreate(View itemView, ViewGroup parent, int viewType) {
        return super.onCreate(itemView, parent, viewType);
    }

    @Override
    public void onBind(SuperViewHolder holder, final int viewType, final int layoutPosition, final MessageData item) {
        MessageItem messageItem = item.getMessageItem();
        // The item layout's root view must be a SwipeHorizontalMenuLayout for this cast.
        final SwipeHorizontalMenuLayout itemView = (SwipeHorizontalMenuLayout) holder.itemView;
        itemView.setSwipeEnable(isEditing);
        // A new listener that only logs replaces the previous one on each bind.
        itemView.setSwipeListener(new SwipeSwitchListener() {
            @Override
            public void beginMenuClosed(SwipeMenuLayout layout) {
                EvLog.e("swipe", "beginMenuClosed");
            }

            @Override
            public void beginMenuOpened(SwipeMenuLayout layout) {
                EvLog.e("swipe", "beginMenuOpened");
            }

            @Override
            public void endMenuClosed(SwipeMenuLayout layout) {
                EvLog.e("swipe", "endMenuClosed");
            }

            @Override
            public void endMenuOpened(SwipeMenuLayout layout) {
                EvLog.e("swipe", "endMenuOpened");
            }
        });

        holder.setOnClickListener(R.id.btn_menu_read, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the menu first, then reports the position captured when this row was
                // bound.
                itemView.smoothCloseMenu();
                if(null != menuClickListener) {
                    menuClickListener.onReadButtonClick(layoutPosition);
                }
            }
        });

        holder.setOnClickListener(R.id.btn_menu_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemView.smoothCloseMenu();
                if(null != menuClickListener) {
                    menuClickListener.onDeleteButtonClick(layoutPosition);
                }
            }
        });

        holder.setText(R.id.notification_tv_title, messageItem.getTitle());
        // The time text comes from the MessageItem's date, not from the MessageData date that
        // MessageAdapter uses for headers.
        holder.setText(R.id.notification_tv_time, messageItem.getDate());
        holder.setText(R.id.notification_tv_content, messageItem.getMsg());
        // A count of 0 shows the new badge and the read button; any other count hides the read
        // button with GONE, so only delete remains.
        if(messageItem.getCount() == 0) {
            holder.setVisibility(R.id.notification_iv_new, View.VISIBLE);
            holder.setVisibility(R.id.btn_menu_read, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.notification_iv_new, View.INVISIBLE);
            holder.setVisibility(R.id.btn_menu_read, View.GONE);
        }
        // With no URL the arrow is GONE, not INVISIBLE as in MessageAdapter, so it takes no space.
        if(EvStringUtil.isEmpty(messageItem.getUrl())) {
            holder.setVisibility(R.id.notification_iv_arrow, View.GONE);
        } else {
            holder.setVisibility(R.id.notification_iv_arrow, View.VISIBLE);
        }
        RequestOptions options = new RequestOptions();
        // HIGH priority asks Glide to run this icon load ahead of normal-priority requests;
        // centerCrop fills the icon view.
        options.priority(Priority.HIGH).centerCrop();

        Glide.with(getContext())
                .load(messageItem.getIcon())
                .apply(options)
                .into((ImageView)holder.findViewById(R.id.notification_iv_type));

        holder.setTextColor(R.id.notification_tv_title, SkinCompatResources.getColor(getContext(),R.color.dm_txt_msg_title));
        holder.setTextColor(R.id.notification_tv_content, SkinCompatResources.getColor(getContext(),R.color.dm_txt_msg_content));
        holder.setTextColor(R.id.notification_tv_time, SkinCompatResources.getColor(getContext(),R.color.dm_txt_msg_content));
        // Colors and the background are applied again on every bind, so a skin change shows as
        // rows are rebound.
        holder.findViewById(R.id.cell_notification_other).setBackground(SkinCompatResources.getDrawable(getContext(),R.drawable.bg_message_item));
    }

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public OnMenuButtonClickListener getMenuClickListener() {
        return menuClickListener;
    }

    public void setMenuClickListener(OnMenuButtonClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }
}
