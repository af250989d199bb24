/*
 * Shows a system notice row that holds only a title. The title is hidden and cleared when it is
 * null or blank, otherwise shown. The holder takes no adapter and does not call the base
 * bindMessage.
 */
package com.tormelin.component.customservice.view;

import android.view.View;
import android.widget.TextView;

import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.db.CustomServiceDbMsg;

import kotlin.text.StringsKt;

/**
 * 系统通知消息
 */
public final class SystemNoteViewHolder extends MessageBaseViewHolder {

    public final TextView titleText;

    public SystemNoteViewHolder(View itemView) {
        super(itemView);

        titleText = itemView.findViewById(R.id.titleView);
    }

    @Override
    public void bindMessage(CustomServiceDbMsg msg) {
        if (msg.getMsg().getTitle() == null || StringsKt.isBlank(msg.getMsg().getTitle())) {
            titleText.setVisibility(View.GONE);
            titleText.setText("");
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(msg.getMsg().getTitle());
        }
    }

}
