/*
 * Shows a list of drawable resource ids as fixed-height image cells and passes the tapped cell's
 * position to a single listener. replaceData does not notify observers, so EmojiBoard fills the
 * list before calling setAdapter.
 */
package com.tormelin.component.emoji;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class EmojiGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Integer> resIds = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EmojiViewHolder(new ImageView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        // Every cell is full width and 23dp high; the grid's column count decides the width.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(23)));
        view.setImageResource(resIds.get(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position captured at bind time is reported; the board never changes a
                    // page's list after filling it.
                    clickListener.onClick(position);
                }
                // Each click is also reported to the Sensors Data auto-tracking helper.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void replaceData(List<Integer> resIds) {
        // Copies the caller's list instead of keeping a reference to it.
        this.resIds.clear();
        this.resIds.addAll(resIds);
    }

    @Override
    public int getItemCount() {
        return resIds.size();
    }

    public OnGridItemClickListener clickListener;

    public void setOnItemClickListener(OnGridItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnGridItemClickListener {
        void onClick(int position);
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder {
        public EmojiViewHolder(ImageView view) {
            super(view);
        }
    }
}
