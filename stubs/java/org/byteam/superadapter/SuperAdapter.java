// Stand-in for the SuperAdapter library (org.byteam.superadapter), written for this project.
// One adapter for both a RecyclerView and a ListView: it inflates the item layout (one layout id,
// or one per view type through IMulItemViewType) and hands each item to onBind.
package org.byteam.superadapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SuperAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> implements ListAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<T> mData;
    private final int mLayoutResId;
    private final IMulItemViewType<T> mMulItemViewType;
    private final DataSetObservable mListObservable = new DataSetObservable();
    private OnItemClickListener mItemClickListener;

    public SuperAdapter(Context context, List<T> items, int layoutResId) {
        this(context, items, layoutResId, null);
    }

    public SuperAdapter(Context context, List<T> items, IMulItemViewType<T> mulItemViewType) {
        this(context, items, 0, mulItemViewType);
    }

    private SuperAdapter(Context context, List<T> items, int layoutResId, IMulItemViewType<T> mulItemViewType) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = items == null ? new ArrayList<T>() : items;
        mLayoutResId = layoutResId;
        mMulItemViewType = mulItemViewType == null && layoutResId == 0 ? offerMultiItemViewType() : mulItemViewType;
        // A ListView listens through DataSetObserver; forward every RecyclerView notification to it.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mListObservable.notifyChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mListObservable.notifyChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mListObservable.notifyChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mListObservable.notifyChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                mListObservable.notifyChanged();
            }
        });
    }

    /** Subclasses supply their multi-type scheme here when none is passed to the constructor. */
    protected IMulItemViewType<T> offerMultiItemViewType() {
        return null;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public abstract void onBind(SuperViewHolder holder, int viewType, int layoutPosition, T item);

    /** Wraps a freshly inflated item view; subclasses may return their own holder. */
    public SuperViewHolder onCreate(View itemView, ViewGroup parent, int viewType) {
        return new SuperViewHolder(itemView);
    }

    private int layoutIdFor(int viewType) {
        return mMulItemViewType != null ? mMulItemViewType.getLayoutId(viewType) : mLayoutResId;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mMulItemViewType != null ? mMulItemViewType.getItemViewType(position, mData.get(position)) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = mInflater.inflate(layoutIdFor(viewType), parent, false);
        final SuperViewHolder holder = onCreate(itemView, parent, viewType);
        // Only item clicks are wired here; the library's adapter also lets a listener receive item
        // long clicks, which this stub does not offer.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(v, viewType, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBind(holder, holder.getItemViewType(), position, mData.get(position));
    }

    // ---- ListAdapter (ListView); item clicks come from the ListView's own listener ----

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getViewTypeCount() {
        return mMulItemViewType != null ? mMulItemViewType.getViewTypeCount() : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        SuperViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof SuperViewHolder)) {
            View itemView = mInflater.inflate(layoutIdFor(viewType), parent, false);
            holder = onCreate(itemView, parent, viewType);
            itemView.setTag(holder);
        } else {
            holder = (SuperViewHolder) convertView.getTag();
        }
        onBind(holder, viewType, position, mData.get(position));
        return holder.itemView;
    }

    @Override
    public boolean isEmpty() {
        return mData.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mListObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mListObservable.unregisterObserver(observer);
    }
}
