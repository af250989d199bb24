/*
 * Renders a book-card chat message. The superclass handles the bubble, avatars and send status,
 * and this subclass adds linkified text, a cover image loaded with Glide, and the book's name and
 * author.
 */
package com.tormelin.component.customservice.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.db.CustomServiceDbMsg;
import com.tormelin.component.customservice.util.CustomServiceHelper;

public final class BookCardViewHolder extends MessageViewHolder {
    public final TextView contentView;

    public final ImageView bookCoverView;
    public final TextView bookNameView;
    public final TextView bookAuthorView;

    public BookCardViewHolder(View itemView, ConversationAdapter adapter) {
        super(itemView, adapter);
        // Stretches the bubble container to the full row width, so the card fills the line instead
        // of wrapping its content.
        getMsgContainer().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentView = itemView.findViewById(R.id.contentView);

        bookCoverView = itemView.findViewById(R.id.bookCoverView);
        bookNameView = itemView.findViewById(R.id.bookNameView);
        bookAuthorView = itemView.findViewById(R.id.bookAuthorView);
    }

    @Override
    public void bindMessage(CustomServiceDbMsg message) {
        // The superclass runs first, setting avatars, alignment, background and the failed-send
        // button before the card fields are filled.
        super.bindMessage(message);
        CustomServiceHelper.INSTANCE.setLinkifiedHtml(contentView, message.getMsg().getContent(), 0, adapter.linkListener);

        Glide.with(bookCoverView)
                .load(message.getMsg().getBookPic())
                .into(bookCoverView);

        bookNameView.setText(message.getMsg().getBookName());
        bookAuthorView.setText(message.getMsg().getAuthorName());
    }
}
