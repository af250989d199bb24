/*
 * Renders a message that may carry a picture, text or both, on top of the shared bubble set up by
 * MessageViewHolder. Tapping the picture opens the message's link URL when it has one, and
 * otherwise passes the picture URL to the adapter's picture listener. Binding hides whichever part
 * is blank and adjusts padding, so a picture-only message shows as a bare image without the
 * bubble.
 */
package com.tormelin.component.customservice.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.db.CustomServiceDbMsg;
import com.tormelin.component.customservice.util.CustomLinkListener;
import com.tormelin.component.customservice.util.CustomServiceHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import kotlin.text.StringsKt;

public final class PictureViewHolder extends MessageViewHolder {
    public final View rootView;
    public final ImageView imageView;
    public final TextView contentView;

    public PictureViewHolder(View itemView, ConversationAdapter adapter) {
        super(itemView, adapter);
        rootView = itemView.findViewById(R.id.rootView);
        imageView = itemView.findViewById(R.id.imageView);
        contentView = itemView.findViewById(R.id.contentView);

        // The link URL takes priority. With a non-blank link the picture listener is never called,
        // even when a picture exists.
        imageView.setOnClickListener((m) -> {
            CustomServiceDbMsg message = adapter.getMessage(getAdapterPosition());

            if(message != null) {
                boolean linkUrlIsEmpty = message.getMsg().getLinkUrl() == null
                        || StringsKt.isBlank(message.getMsg().getLinkUrl());
                if(linkUrlIsEmpty) {
                    // 跳转图片
                    if(!(message.getMsg().getPicture() == null || StringsKt.isBlank(message.getMsg().getPicture()))) {
                        ConversationAdapter.PictureClickListener listener = adapter.pictureClickListener;
                        if(listener != null) {
                            listener.onClick(message.getMsg().getPicture());
                        }
                    }
                } else {
                    // 跳转链接
                    CustomLinkListener listener = adapter.linkListener;
                    if(listener != null) {
                        listener.onLinkClick(m, message.getMsg().getLinkUrl());
                    }
                }
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(m);
        });
    }

    @Override
    public void bindMessage(CustomServiceDbMsg message) {
        super.bindMessage(message);

        boolean hasPicture = !(message.getMsg().getPicture() == null
                || StringsKt.isBlank(message.getMsg().getPicture()));
        if(!hasPicture) {
            imageView.setVisibility(View.GONE);
            imageView.setImageDrawable(null);
            // Top padding on contentView separates the text from the picture above it; with no
            // picture the text starts at the top.
            contentView.setPadding(0, 0, 0, 0);
        }else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(imageView).load(message.getMsg().getPicture()).into(imageView);
            // Converts 10 dp to pixels, rounded to the nearest pixel. For example, density 3.0
            // gives (int)(30 + 0.5) = 30 px, and density 1.5 gives (int)(15.5) = 15 px.
            int padding = (int)(10 * (rootView.getContext().getResources().getDisplayMetrics().density) + 0.5f);
            contentView.setPadding(0, padding, 0, 0);
        }

        boolean hasContent = !(message.getMsg().getContent() == null
                || StringsKt.isBlank(message.getMsg().getContent()));
        if(!hasContent) {
            contentView.setVisibility(View.GONE);
            // The text is cleared as well as hidden, so a recycled row keeps no old content.
            contentView.setText("");
        }else {
            contentView.setVisibility(View.VISIBLE);
            CustomServiceHelper.INSTANCE.setLinkifiedHtml(contentView, message.getMsg().getContent(), 0, adapter.linkListener);
        }

        // a picture-only message gets no bubble padding or background
        if(!hasContent && hasPicture) {
            rootView.setPadding(0, 0, 0, 0);
            // Removing the background here does not carry over to later binds, because
            // super.bindMessage sets the send or receive background again on every bind.
            convMsgContainerView.setBackgroundDrawable(null);
        }else {
            int padding = (int)(10 * (rootView.getContext().getResources().getDisplayMetrics().density) + 0.5f);
            rootView.setPadding(padding, padding, padding, padding);
        }

    }
}
