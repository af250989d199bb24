/*
 * RecyclerView adapter base holding a list of items that subclasses turn into views. The
 * constructor keeps the caller's list, or a new empty one for null, and setNewData refills that
 * same list in place. getItemViewType asks getViewType about each item. A context can be given up
 * front or is taken from the RecyclerView on attach.
 */
package com.tormelin.ereader.core.widget.recyclerviewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of T; subclasses give each item's view type and create and bind the holders.
 *
 * @param <T>
 */
public abstract class BaseRVAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    /**
     * Never null. The list given to the constructor is held directly, so outside changes show up
     * once the adapter is notified.
     */
    private final List<T> mData;
    /**
     * Only stored here for subclasses; the base never reads it.
     */
    protected boolean isClickAble;

    public BaseRVAdapter(List<T> data, boolean isClickAble) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.isClickAble = isClickAble;
    }

    public BaseRVAdapter(Context context, List<T> data, boolean isClickAble) {
        this(data, isClickAble);
        this.mContext = context;
    }

    /**
     * View type of the item at position.
     */
    public abstract int getViewType(int position, T item);

    /**
     * True for view types built from the data list; every type is one here.
     */
    protected boolean isCommonItemView(int viewType) {
        return true;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Adapters built without a context take the list's.
        if (mContext == null) {
            mContext = recyclerView.getContext();
        }
    }

    @NonNull
    @Override
    public BaseRVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only reached for types a subclass does not build itself: an empty item.
        return new BaseRVViewHolder(new View(parent.getContext()));
    }

    @Override
    public int getItemViewType(int position) {
        // The position must be in range, unlike getData, which returns null.
        return getViewType(position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<T> getAllData() {
        // This is the live backing list, so changing it requires a notify call to refresh.
        return mData;
    }

    /**
     * The item at position, or null when out of range.
     */
    public T getData(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /**
     * Replaces the list's contents and redraws.
     */
    public void setNewData(List<T> data) {
        // Clearing the list when it is the same object as data would empty both, so it is only
        // redrawn.
        if (data == mData) {
            notifyDataSetChanged();
            return;
        }
        mData.clear();
        // A null data leaves the list empty.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }
}
