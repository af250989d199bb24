// Replacement for zhpan BannerViewPager, which no registry here serves: the adapter of a BannerViewPager. Each page
// inflates getLayoutId and is bound by bindData with its item and its position in the data. When the banner loops,
// the adapter repeats the data many times over so that the pager can keep going either way.
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    static final int LOOP_REPEAT = 500;

    final List<T> data = new ArrayList<>();
    boolean looping;
    BannerViewPager.OnPageClickListener pageClickListener;

    protected abstract void bindData(BaseViewHolder<T> holder, T data, int position, int pageSize);

    public abstract int getLayoutId(int viewType);

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new BaseViewHolder<>(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        final int realPosition = realPosition(position);
        bindData(holder, data.get(realPosition), realPosition, data.size());
        holder.itemView.setOnClickListener(v -> {
            if (pageClickListener != null) {
                pageClickListener.onPageClick(v, realPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return looping ? data.size() * LOOP_REPEAT : data.size();
    }

    int realPosition(int position) {
        return data.isEmpty() ? 0 : position % data.size();
    }
}
