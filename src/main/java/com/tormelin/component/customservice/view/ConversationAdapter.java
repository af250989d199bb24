/*
 * A RecyclerView adapter over a public list of chat messages. Each row's view type is its
 * message's msgType. onCreateViewHolder maps each type to a holder. For types 1, 2, 100–103, 99998
 * and 99999 it inflates a shared root and places a type-specific layout in its
 * convMsgContainerView. Type 104 and all unknown types inflate layouts of their own. Holders read
 * the listener fields and call getMessage when a click happens, so listeners can be set after rows
 * exist. Callers that change messages must notify the adapter themselves.
 */
package com.tormelin.component.customservice.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.db.CustomServiceDbMsg;
import com.tormelin.component.customservice.util.CustomLinkListener;

import java.util.ArrayList;

public final class ConversationAdapter extends RecyclerView.Adapter {

    /**
     * The same list instance serves getItemViewType, onBindViewHolder, getMessage and
     * getItemCount, so all four see the same contents.
     */
    public ArrayList<CustomServiceDbMsg> messages = new ArrayList<>();

    /**
     * Any listener may stay null. The holders shown check for null before calling one.
     */
    public ItemActionListener itemActionListener;
    public PictureClickListener pictureClickListener;
    public MsgSelectListener msgSelectListener;
    public VoteListener voteListener;
    public CustomLinkListener linkListener;

    @Override
    public int getItemViewType(int position) {
        // The view type is the raw msgType, so any type missing from the switch below is shown as
        // a system note.
        return messages.get(position).getMsg().getMsgType();
    }

    /**
     * The cast holds because onCreateViewHolder stores every holder it builds in a
     * MessageBaseViewHolder variable.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MessageBaseViewHolder) holder).bindMessage(messages.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageBaseViewHolder holder;
        switch (viewType) {
            case 1: {
                View itemRootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cdc_cs_conv_list_item_type_common_root, parent, false);
                FrameLayout itemContainer = itemRootView.findViewById(R.id.convMsgContainerView);
                // With a non-null parent, this inflate call attaches the content layout inside the
                // container.
                LayoutInflater.from(itemRootView.getContext()).inflate(R.layout.cdc_cs_conv_list_item_type_assistant_image_text, itemContainer);
                holder = new PictureViewHolder(itemRootView, this);
            }
            break;

            case 2: {
                View itemRootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cdc_cs_conv_list_item_type_common_root, parent, false);
                FrameLayout itemContainer = itemRootView.findViewById(R.id.convMsgContainerView);
                LayoutInflater.from(itemRootView.getContext()).inflate(R.layout.cdc_cs_conv_list_item_type_assistant_book, itemContainer);
                holder = new BookCardViewHolder(itemRootView, this);
            }
            break;

            // One holder class serves all four types and tells them apart through getItemViewType.
            case 100:
            case 101:
            case 102:
            case 103: {
                View itemRootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cdc_cs_conv_list_item_type_common_root, parent, false);
                FrameLayout itemContainer = itemRootView.findViewById(R.id.convMsgContainerView);
                LayoutInflater.from(itemRootView.getContext()).inflate(R.layout.cdc_cs_conv_list_item_type_msg, itemContainer);
                holder = new CommonMsgViewHolder(itemRootView, this);
            }
            break;

            // Type 104 uses its own full layout without the common root.
            case 104: {
                View itemRootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cdc_cs_conv_list_item_type_104, parent, false);
                holder = new Msg104ViewHolder(itemRootView, this);
            }
            break;

            case 99998:
            case 99999: {
                View itemRootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cdc_cs_conv_list_item_type_common_root, parent, false);
                FrameLayout itemContainer = itemRootView.findViewById(R.id.convMsgContainerView);
                LayoutInflater.from(itemRootView.getContext()).inflate(R.layout.cdc_cs_conv_list_item_type_normal, itemContainer);
                holder = new NormalMsgViewHolder(itemRootView, this);
            }
            break;

            // Any other type falls back to a note that shows only the title. Its holder takes no
            // adapter, so it has no clicks.
            default: {
                View itemRootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cdc_cs_conv_list_item_type_system_note, parent, false);
                holder = new SystemNoteViewHolder(itemRootView);
            }
            break;
        }
        return holder;
    }

    /**
     * Returns null instead of throwing for any position outside the list, such as -1 from a holder
     * that was removed. Holders rely on this before acting on a click.
     */
    public CustomServiceDbMsg getMessage(int position) {
        CustomServiceDbMsg msg = null;
        try {
            msg = messages.get(position);
        } catch (Exception ignore) {
        }
        return msg;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public interface ItemActionListener {

        void onItemAction(CustomServiceDbMsg msg, int position, String itemId, String actionData, String pageBizReportData);

    }

    public interface PictureClickListener {

        /**
         * Receives a picture URL from CommonMsgViewHolder, or a local file path from
         * NormalMsgViewHolder.
         */
        void onClick(String imagePath);

    }

    public interface VoteListener {

        void onVote(CustomServiceDbMsg msg, boolean useful);

    }

    public interface MsgSelectListener {

        void onMsgSelect(CustomServiceDbMsg msg);

    }

}
