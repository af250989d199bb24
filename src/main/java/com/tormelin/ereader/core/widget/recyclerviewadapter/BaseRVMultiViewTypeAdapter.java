/*
 * An abstract RecyclerView adapter where subclasses supply a layout for each view type and fill
 * each row, while it attaches item click, long-click and child-view click handlers once, when a
 * holder is created. onCreateViewHolder handles the view types that isCommonItemView accepts: it
 * inflates getItemLayoutId and attaches the handlers, and passes every other type to the base
 * class. onBindViewHolder hands those common rows to convert. The item and long-click listeners
 * are read when the event fires, but child listeners are read when a holder is created, so child
 * listeners must be registered first.
 */
package com.tormelin.ereader.core.widget.recyclerviewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持多种布局的Adapter
 *
 * @param <T>
 */
public abstract class BaseRVMultiViewTypeAdapter<T> extends BaseRVAdapter<T> {
    private OnItemClickListener<T> mItemClickListener;
    private OnItemLongClickListener<T> mItemLongClickListener;
    /**
     * Kept in step with mItemChildListeners: the listener at index i handles the view whose id is
     * at index i. If an id is added twice, the later listener wins, because the later
     * setOnClickListener replaces the earlier one.
     */
    private ArrayList<Integer> mItemChildIds = new ArrayList<>();
    private ArrayList<OnItemChildClickListener<T>> mItemChildListeners = new ArrayList<>();

    public BaseRVMultiViewTypeAdapter(List<T> data, boolean isClickAble) {
        super(data, isClickAble);
    }

    public BaseRVMultiViewTypeAdapter(Context context, List<T> data, boolean isClickAble) {
        super(context, data, isClickAble);
    }

    /**
     * 布局 layout id
     *
     * @param viewType 类型
     * @return layout id
     */
    public abstract int getItemLayoutId(int viewType);

    /**
     * 数据和view关联赋值
     *
     * @param holder      viewholder
     * @param data        对应的数据对象
     * @param position    所在的position
     * @param layoutResID 数据所在项的 view type
     */
    public abstract void convert(BaseRVViewHolder holder, T data, int position,
                                 int layoutResID);

    /**
     * 项(item)的点击事件
     *
     * @param listener 回调监听
     */
    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.mItemClickListener = listener;
    }

    /**
     * 添加项(item)的内部子控件点击事件
     *
     * @param viewId   子控件id
     * @param listener 回调监听
     */
    public void setOnItemChildClickListener(int viewId, OnItemChildClickListener<T> listener) {
        // Pairs are only ever appended. Holders that already exist keep the handlers they were
        // given and never see a pair added later.
        mItemChildIds.add(viewId);
        mItemChildListeners.add(listener);
    }

    /**
     * 项(item)的长按事件
     *
     * @param listener 回调监听
     */
    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        this.mItemLongClickListener = listener;
    }

    @NonNull
    @Override
    public BaseRVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types rejected by isCommonItemView get no layout lookup and no click handlers here.
        if (isCommonItemView(viewType)) {
            BaseRVViewHolder viewHolder = BaseRVViewHolder.create(mContext,
                    getItemLayoutId(viewType), parent);
            bindViewClickListener(viewHolder, viewType);

            return viewHolder;
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the type stored on the holder, so convert receives the same type the holder was
        // inflated for.
        int viewType = holder.getItemViewType();
        if (isCommonItemView(viewType)) {
            // The position indexes getAllData directly, so the row's item must sit at that same
            // index in the list.
            convert((BaseRVViewHolder) holder, getAllData().get(position), position, viewType);
        }
    }

    /**
     * 设置 view 点击监听
     *
     * @param viewHolder recyclerview viewholder
     * @param viewType   type
     */
    private void bindViewClickListener(RecyclerView.ViewHolder viewHolder, final int viewType) {
        final BaseRVViewHolder holder = (BaseRVViewHolder) viewHolder;
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    // The position is looked up at click time, not when the holder is created,
                    // because a recycled holder moves between rows. A stale holder reports
                    // NO_POSITION (-1), and get(-1) would throw.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    mItemClickListener.onItemClick(holder, getAllData().get(position), position, viewType);
                }

                // Tracking runs on every path, even when no item listener is set.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemLongClickListener != null) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        // Returning false leaves the long press unconsumed when the holder has no
                        // position.
                        return false;
                    }
                    mItemLongClickListener.onItemLongClick(holder, getAllData().get(position),
                            position, viewType);
                }
                // Returns true whether or not a listener is set, so the long press is always
                // consumed.
                return true;
            }
        });

        for (int i = 0; i < mItemChildIds.size(); i++) {
            // Each view type inflates its own layout, so an id may be absent from this one and is
            // skipped.
            if (holder.getConvertView().findViewById(mItemChildIds.get(i)) == null) {
                continue;
            }
            // A final copy of the index, so the anonymous listener can capture it.
            final int tempI = i;
            holder.getConvertView().findViewById(mItemChildIds.get(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // tempI picks the listener registered with this view's id.
                    mItemChildListeners.get(tempI).onItemChildClick(holder, getAllData().get(position), position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

    }
}
