/*
 * Binds one customer-service chat message to a row. It sets the time and title, which side the
 * message sits on, the avatars and their frames, the bubble background, the failed-send button,
 * and whether the row is shown at all. The constructor looks up the views once and installs two
 * click handlers. These read the current message back from the shared ConversationAdapter by
 * position, so they act on whatever message the row holds at click time. BookCardViewHolder and
 * PictureViewHolder call this bindMessage first and then fill their own views.
 */
package com.tormelin.component.customservice.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tormelin.component.core.CDComponent;
import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.db.CustomServiceDbMsg;
import com.tormelin.component.customservice.util.CustomLinkListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import kotlin.text.StringsKt;

public class MessageViewHolder extends MessageBaseViewHolder {
    public final ConversationAdapter adapter;

    public final TextView timeView;
    public final TextView titleView;

    public final ViewGroup convRootContainerView;
    public final ViewGroup toUserHeadGroupView;
    public final CircleImageView toUserHeadView;
    public final ImageView toUserHeadFrameView;
    public final ViewGroup fromUserHeadGroupView;
    public final CircleImageView fromUserHeadView;
    public final ImageView fromUserHeadFrameView;
    public final LinearLayout convMsgRootView;
    public final FrameLayout convMsgContainerView;
    public final ImageView failedBtn;

    public MessageViewHolder(View itemView, ConversationAdapter adapter) {
        super(itemView);

        this.adapter = adapter;
        timeView = itemView.findViewById(R.id.timeView);
        titleView = itemView.findViewById(R.id.titleView);
        convRootContainerView = itemView.findViewById(R.id.convRootContainerView);
        toUserHeadGroupView = itemView.findViewById(R.id.toUserHeadGroupView);
        toUserHeadView = itemView.findViewById(R.id.toUserHeadView);
        toUserHeadFrameView = itemView.findViewById(R.id.toUserHeadFrameView);
        fromUserHeadGroupView = itemView.findViewById(R.id.fromUserHeadGroupView);
        fromUserHeadView = itemView.findViewById(R.id.fromUserHeadView);
        fromUserHeadFrameView = itemView.findViewById(R.id.fromUserHeadFrameView);
        convMsgRootView = itemView.findViewById(R.id.convMsgRootView);
        convMsgContainerView = itemView.findViewById(R.id.convMsgContainerView);
        // Tapping the bubble opens the message's link URL through the adapter's link listener. A
        // null or blank URL, a missing listener or a null message does nothing, but the analytics
        // tracking call still runs on every click.
        convMsgContainerView.setOnClickListener((v) -> {
            CustomLinkListener linkListener = adapter.linkListener;
            if(linkListener != null) {
                // The position is read when the click happens, not captured at bind time, so the
                // lookup follows the row after inserts or removals. The null check covers
                // getMessage returning nothing for that position.
                CustomServiceDbMsg message = adapter.getMessage(getAdapterPosition());

                if(message != null) {
                    boolean linkUrlEmpty = message.getMsg().getLinkUrl() == null
                            || StringsKt.isBlank(message.getMsg().getLinkUrl());

                    if(!linkUrlEmpty) {
                        linkListener.onLinkClick(v, message.getMsg().getLinkUrl());
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        failedBtn = itemView.findViewById(R.id.failedBtn);
        // The failed-send button hands the message to the adapter's select listener, which decides
        // what happens next; without a listener only the tracking call runs.
        failedBtn.setOnClickListener((v) -> {
            ConversationAdapter.MsgSelectListener listener = adapter.msgSelectListener;

            if(listener != null) {
                CustomServiceDbMsg message = adapter.getMessage(getAdapterPosition());
                if (message != null) {
                    listener.onMsgSelect(message);
                }
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public final FrameLayout getMsgContainer() {
        return convMsgContainerView;
    }

    @Override
    public void bindMessage(CustomServiceDbMsg message) {
        bindTime(message, timeView);

        bindTitle(message, titleView);

        // Own messages sit on the right with the send background, and others sit on the left with
        // the receive background. Each branch also clears the opposite side's avatar and frame,
        // because holders are recycled and would otherwise keep the previous row's images.
        if(message.getBeMyMsgType()) {
            fromUserHeadGroupView.setVisibility(View.VISIBLE);

            String headUrl = null;
            // The logged-in user's head URL from CDComponent is preferred. The head URL stored on
            // the message is used only when that one is null or blank. Glide shows the default
            // head drawable while loading and on error.
            if(!(CDComponent.getInstance().getUserHeadUrl() == null
                    || StringsKt.isBlank(CDComponent.getInstance().getUserHeadUrl()))){
                headUrl = CDComponent.getInstance().getUserHeadUrl();
            } else {
                headUrl = message.getHeadUrl();
            }

            Glide.with(fromUserHeadView)
                    .load(headUrl)
                    .placeholder(R.drawable.cdc_cs_default_user_head)
                    .error(R.drawable.cdc_cs_default_user_head)
                    .into(fromUserHeadView);

            if(CDComponent.getInstance().getUserHeadFrameUrl() == null
                    || StringsKt.isBlank(CDComponent.getInstance().getUserHeadFrameUrl())) {
                fromUserHeadFrameView.setVisibility(View.GONE);
            }else {
                fromUserHeadFrameView.setVisibility(View.VISIBLE);

                Glide.with(fromUserHeadFrameView)
                        .load(CDComponent.getInstance().getUserHeadFrameUrl())
                        .into(fromUserHeadFrameView);
            }

            // INVISIBLE rather than GONE keeps the unused avatar slot taking up space in the
            // layout.
            toUserHeadGroupView.setVisibility(View.INVISIBLE);
            toUserHeadView.setImageDrawable(null);
            toUserHeadFrameView.setImageDrawable(null);
            toUserHeadFrameView.setVisibility(View.GONE);

            convMsgRootView.setGravity(Gravity.RIGHT);
            convMsgContainerView.setBackgroundResource(R.drawable.cdc_cs_conv_list_item_type_send_bg);
        }else {
            toUserHeadGroupView.setVisibility(View.VISIBLE);

            Glide.with(toUserHeadView)
                    .load(message.getHeadUrl())
                    .placeholder(R.drawable.cdc_cs_default_user_head)
                    .error(R.drawable.cdc_cs_default_user_head)
                    .into(toUserHeadView);

            // A frame is drawn only for a VIP sender whose frame URL is non-blank. In every other
            // case the frame view is hidden and its drawable cleared.
            if(message.getBeVip()) {
                if(message.getHeadFrameUrl() == null
                        || StringsKt.isBlank(message.getHeadFrameUrl())) {
                    toUserHeadFrameView.setVisibility(View.GONE);
                    toUserHeadFrameView.setImageDrawable(null);
                }else {
                    toUserHeadFrameView.setVisibility(View.VISIBLE);

                    Glide.with(toUserHeadFrameView)
                            .load(message.getHeadFrameUrl())
                            .into(toUserHeadFrameView);
                }
            }else {
                toUserHeadFrameView.setVisibility(View.GONE);
                toUserHeadFrameView.setImageDrawable(null);
            }

            fromUserHeadGroupView.setVisibility(View.INVISIBLE);
            fromUserHeadView.setImageDrawable(null);
            fromUserHeadFrameView.setImageDrawable(null);
            fromUserHeadFrameView.setVisibility(View.GONE);
            convMsgRootView.setGravity(Gravity.LEFT);
            convMsgContainerView.setBackgroundResource(R.drawable.cdc_cs_conv_list_item_type_recv_bg);
        }

        // These run after both branches. A message whose send failed shows failedBtn, and a
        // message whose content is empty hides the whole conversation block.
        failedBtn.setVisibility(message.getSendSuccess() ? View.GONE : View.VISIBLE);
        convRootContainerView.setVisibility(message.getMsg().isEmptyContent() ? View.GONE : View.VISIBLE);
    }
}
