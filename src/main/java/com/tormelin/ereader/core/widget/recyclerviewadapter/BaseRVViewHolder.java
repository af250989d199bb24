/*
 * ViewHolder that looks up child views by id on demand and caches them in a SparseArray, with
 * chainable setters for text, visibility and click listeners built on that lookup.
 */
package com.tormelin.ereader.core.widget.recyclerviewadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for one item view; child views found by id are kept so each is looked up once.
 */
public class BaseRVViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    public BaseRVViewHolder(@NonNull View itemView) {
        super(itemView);
        mConvertView = itemView;
    }

    public static BaseRVViewHolder create(Context context, int layoutId, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout params; RecyclerView adds the view
        // itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseRVViewHolder(itemView);
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // An id not in the layout stores null, which reads back as a miss, so it is searched
            // again each time.
            mViews.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return (V) view;
    }

    public BaseRVViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseRVViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public BaseRVViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
