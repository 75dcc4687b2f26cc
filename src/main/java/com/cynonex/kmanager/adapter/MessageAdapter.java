/*
 * Lists messages grouped under date headers. A MessageData with a non-null date becomes a header
 * row; any other item becomes a message row inside a SwipeHorizontalMenuLayout with read and
 * delete menu buttons. offerMultiItemViewType maps each item to one of the two layouts, and onBind
 * fills it in. Swiping is allowed only while the editing flag is set, and the flag is read at bind
 * time, so rows must be rebound after setEditing before the change shows. Menu clicks close the
 * menu and pass the bound position to the OnMenuButtonClickListener.
 */
package com.cynonex.kmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.bean.MessageData;
import com.cynonex.kmanager.bean.MessageItem;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.tubb.smrv.SwipeHorizontalMenuLayout;
import com.tubb.smrv.SwipeMenuLayout;
import com.tubb.smrv.listener.SwipeSwitchListener;

import java.util.List;

import org.byteam.superadapter.IMulItemViewType;
import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import skin.support.content.res.SkinCompatResources;

public class MessageAdapter extends SuperAdapter<MessageData> {
    /**
     * These view type values are returned by getItemViewType and tested in onBind and getLayoutId.
     */
    public static final int CELL_TYPE_MESSAGE_HEADER = 1;
    public static final int CELL_TYPE_MESSAGE_CONTENT = 2;

    /**
     * Callbacks for a message row's swipe-menu buttons, each given the row's layout position.
     */
    public interface OnMenuButtonClickListener {
        void onReadButtonClick(int pos);
        void onDeleteButtonClick(int pos);
    }

    private OnMenuButtonClickListener menuClickListener;

    /**
     * Read on each bind to enable or disable swiping for that row.
     */
    private boolean isEditing = false;

    public MessageAdapter(Context context, List<MessageData> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    public MessageAdapter(Context context, List<MessageData> items, IMulItemViewType<MessageData> mulItemViewType) {
        super(context, items, mulItemViewType);
    }

    @Override
    public SuperViewHolder onCreate(View itemView, ViewGroup parent, int viewType) {
        return super.onCreate(itemView, parent, viewType);
    }

    @Override
    public void onBind(SuperViewHolder holder, final int viewType, final int layoutPosition, final MessageData item) {
        // Header rows show only the date, as their title.
        if(viewType == CELL_TYPE_MESSAGE_HEADER) {
            holder.setText(R.id.message_title, item.getDate());
            holder.setTextColor(R.id.message_title, SkinCompatResources.getColor(getContext(),R.color.dm_txt_msg_title));
        } else {
            // The cast requires the content layout's root view to be a SwipeHorizontalMenuLayout.
            final SwipeHorizontalMenuLayout itemView = (SwipeHorizontalMenuLayout) holder.itemView;
            itemView.setSwipeEnable(isEditing);
            // Replaced on every bind; it only logs the menu's open and close transitions.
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
                    // The menu is closed before the callback runs; the position passed is the one
                    // captured when this row was bound.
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

            MessageItem messageItem = item.getMessageItem();

            holder.setText(R.id.message_content_title, messageItem.getTitle());
            holder.setText(R.id.message_content_msg, messageItem.getMsg());

            holder.setTextColor(R.id.message_content_title, SkinCompatResources.getColor(getContext(),R.color.dm_txt_msg_title));
            holder.setTextColor(R.id.message_content_msg, SkinCompatResources.getColor(getContext(),R.color.dm_txt_msg_content));
            holder.setTextColor(R.id.message_content_look, SkinCompatResources.getColor(getContext(),R.color.dm_txt_msg_title));
            holder.findViewById(R.id.cell_message).setBackground(SkinCompatResources.getDrawable(getContext(),R.drawable.bg_message_item));

            // A count of 0 shows the new badge and the read button; any other count hides the read
            // button with GONE, leaving only delete in the menu.
            if(messageItem.getCount() == 0) {
                holder.setVisibility(R.id.message_content_new, View.VISIBLE);
                holder.setVisibility(R.id.btn_menu_read, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.message_content_new, View.INVISIBLE);
                holder.setVisibility(R.id.btn_menu_read, View.GONE);
            }

            // The right arrow appears only when the message has a URL; INVISIBLE keeps its space
            // when there is none.
            if(EvStringUtil.isEmpty(messageItem.getUrl())) {
                holder.setVisibility(R.id.message_arrow_right, View.INVISIBLE);
            } else {
                holder.setVisibility(R.id.message_arrow_right, View.VISIBLE);
            }

        }
    }

    /**
     * SuperAdapter calls this to get the type mapping, which has two types: header and content.
     */
    @Override
    protected IMulItemViewType<MessageData> offerMultiItemViewType() {
        return new IMulItemViewType<MessageData>() {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, MessageData item) {
                // A non-null date alone decides the type, so any item with a date is drawn as a
                // header even if it has a MessageItem.
                if(item.getDate() != null) {
                    return CELL_TYPE_MESSAGE_HEADER;
                } else {
                    return CELL_TYPE_MESSAGE_CONTENT;
                }
            }

            @Override
            public int getLayoutId(int viewType) {
                if(viewType == CELL_TYPE_MESSAGE_HEADER) {
                    return R.layout.cell_message_header;
                } else {
                    return R.layout.layout_cell_message;
                }
            }
        };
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
