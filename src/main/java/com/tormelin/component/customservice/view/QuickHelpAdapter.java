/*
 * Shows quick-help entries as a RecyclerView list, one row per QuickHelpItem, with its name and a
 * tip icon when the item is marked as a tip. Callers fill the public items list and set
 * itemClickListener. A row click reports only the adapter position, so the listener must look the
 * item up in items itself. The adapter reads items only when counting and binding, so changes to
 * the list need the standard RecyclerView notify calls to appear.
 */
package com.tormelin.component.customservice.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.model.QuickHelpItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public final class QuickHelpAdapter extends RecyclerView.Adapter<QuickHelpAdapter.QuickHelpViewHolder> {
    public ArrayList<QuickHelpItem> items = new ArrayList<>();

    public OnItemClickListener itemClickListener;

    public static interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static final class QuickHelpViewHolder extends RecyclerView.ViewHolder {
        public final TextView contentView;
        public final View tipIconView;
        public final QuickHelpAdapter adapter;

        public QuickHelpViewHolder(@NonNull View itemView, QuickHelpAdapter adapter) {
            super(itemView);
            contentView = itemView.findViewById(R.id.contentView);
            tipIconView = itemView.findViewById(R.id.tipIconView);
            this.adapter = adapter;
            // The position is read at click time. It can be NO_POSITION (-1) while the row is
            // being removed, and that value is passed to the listener unchanged.
            itemView.setOnClickListener(v -> {
                OnItemClickListener listener = adapter.itemClickListener;
                if(listener != null) {
                    listener.onItemClick(getAdapterPosition());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    @NonNull
    @Override
    public QuickHelpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cdc_cs_quick_help_list_item, parent, false);
        return new QuickHelpViewHolder(view, this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull QuickHelpViewHolder holder, int position) {
        QuickHelpItem item = items.get(position);
        holder.contentView.setText(item.getName());
        // Both branches set visibility, so a recycled row never keeps the icon from an earlier tip
        // item.
        if(item.isTip()) {
            holder.tipIconView.setVisibility(View.VISIBLE);
        }else {
            holder.tipIconView.setVisibility(View.GONE);
        }
    }
}
