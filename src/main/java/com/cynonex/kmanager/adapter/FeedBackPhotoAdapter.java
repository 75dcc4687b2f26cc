/*
 * Shows the photo grid of a feedback form. Each non-empty string is a local file path, shown as a
 * thumbnail with a delete button. An empty string is drawn as the add-photo tile. Deletions are
 * not applied here: the delete button reports the row position to the OnDeleteListener given to
 * setOnDeleteListener, and the caller changes the list. Images load through Glide only while the
 * view's context can still load images.
 */
package com.cynonex.kmanager.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cynonex.kmanager.R;
import com.lanverix.commonlib.util.AndroidLifecycleUtils;
import com.lanverix.commonlib.util.EvStringUtil;

import java.io.File;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import skin.support.content.res.SkinCompatResources;

public class FeedBackPhotoAdapter extends SuperAdapter<String> {

    /**
     * Receives delete clicks; while it is null, clicks do nothing.
     */
    private OnDeleteListener listener;

    public FeedBackPhotoAdapter(Context context, List<String> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    @Override
    public SuperViewHolder onCreate(View itemView, ViewGroup parent, int viewType) {
        return super.onCreate(itemView, parent, viewType);
    }

    @Override
    public void onBind(SuperViewHolder holder, final int viewType, final int layoutPosition, final String item) {

        ImageView ivDelete = holder.findViewById(R.id.fb_btn_delete);
        ImageView ivItem = holder.findViewById(R.id.fb_iv_photo);
        // An empty entry is the add tile, so the delete button is hidden and its click listener
        // cleared, because a recycled holder may still carry the listener from a photo row.
        if (EvStringUtil.isEmpty(item)) {
            ivDelete.setVisibility(View.INVISIBLE);
            ivDelete.setOnClickListener(null);
            ivItem.setImageDrawable(SkinCompatResources.getDrawable(getContext(), R.mipmap.ic_feedback_add));
        } else {
            ivDelete.setVisibility(View.VISIBLE);
            // The position is stored as a string tag and parsed back on click; for example, row 3
            // gets the tag "3" and calls onDeleteButtonClick(3).
            ivDelete.setTag("" + layoutPosition);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onDeleteButtonClick(Integer.parseInt((String) view.getTag()));
                    }
                }
            });
            // getItem(layoutPosition) gives the same path as item, which is wrapped in a file Uri
            // for Glide.
            Uri uri = Uri.fromFile(new File(getItem(layoutPosition)));

            // When AndroidLifecycleUtils reports that the context cannot load images, no request
            // is made and the image view is left as it is.
            if (AndroidLifecycleUtils.canLoadImage(ivItem.getContext())) {
                RequestOptions options = new RequestOptions();
                options.centerCrop()
                        .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                        .error(R.drawable.__picker_ic_photo_black_48dp);
                // thumbnail(0.2f) first shows a copy at 20% of the target size, then the full
                // center-cropped image; the placeholder covers the wait and the error drawable
                // covers a failed load.
                Glide.with(getContext())
                        .load(uri)
                        .apply(options)
                        .thumbnail(0.2f)
                        .into(ivItem);
            }
        }
    }

    public OnDeleteListener getOnDeleteListener() {
        return listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnDeleteListener {
        void onDeleteButtonClick(int position);
    }


}
