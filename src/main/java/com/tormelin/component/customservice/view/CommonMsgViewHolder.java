/*
 * Binds chat rows of types 100 to 103, which may carry HTML text, a picture, a list of reply links
 * and, for type 100 with a reply id, a useful/useless vote bar. The constructor finds the child
 * views and installs click handlers that look up the message through the adapter at click time, so
 * each click acts on the message at the holder's current position. bindMessage lets the base class
 * bind first, then sets padding and image margins, then shows or hides each part on its own. The
 * picture is sized from a "size" query parameter in its URL. A part that is absent is hidden and
 * cleared, because holders are reused across messages.
 */
package com.tormelin.component.customservice.view;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.db.CustomServiceDbMsg;
import com.tormelin.component.customservice.util.CustomServiceHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import kotlin.text.StringsKt;

/**
 * 文字+图片+链接+点赞的消息（类型 100~103）
 */
public final class CommonMsgViewHolder extends MessageViewHolder {

    public final ViewGroup contentRoot;
    public final TextView contentText;
    public final ImageView image;
    public final TextView linkText;

    public final View voteDivider;
    public final View voteGroup;
    public final TextView usefulButton;
    public final TextView uselessButton;

    /**
     * The adapter is passed in so the click handlers can read its listener fields and its message
     * list when a click happens, not when the holder is built.
     */
    public CommonMsgViewHolder(View itemView, ConversationAdapter adapter) {
        super(itemView, adapter);

        contentRoot = itemView.findViewById(R.id.contentRootView);
        contentText = itemView.findViewById(R.id.contentView);
        image = itemView.findViewById(R.id.imageView);
        linkText = itemView.findViewById(R.id.linkView);
        voteDivider = itemView.findViewById(R.id.voteDividerView);
        voteGroup = itemView.findViewById(R.id.voteGroupView);
        usefulButton = itemView.findViewById(R.id.usefulView);
        uselessButton = itemView.findViewById(R.id.uselessView);

        // A link takes priority over the picture. With a non-blank link URL, a tap goes to the
        // link listener. Otherwise a tap sends the picture URL to the picture listener, and
        // nothing happens if the picture is blank.
        image.setOnClickListener(v -> {
            // getAdapterPosition can be -1 for a holder that has left the list. getMessage then
            // returns null, and the null check drops the click.
            CustomServiceDbMsg msg = adapter.getMessage(getAdapterPosition());
            if (msg != null) {
                String link = msg.getMsg().getLinkUrl();
                // A whitespace-only link such as "  " counts as no link, so the tap falls through
                // to the picture preview.
                if (link == null || StringsKt.isBlank(link)) {
                    String picture = msg.getMsg().getPicture();
                    if (picture != null && !StringsKt.isBlank(picture)) {
                        if (adapter.pictureClickListener != null) {
                            adapter.pictureClickListener.onClick(msg.getMsg().getPicture());
                        }
                    }
                } else {
                    // 有链接时，点击图片则跳转
                    if (adapter.linkListener != null) {
                        adapter.linkListener.onLinkClick(v, msg.getMsg().getLinkUrl());
                    }
                }
            }
            // The analytics call runs on every tap, even when no listener is set or the message
            // could not be found.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The two vote buttons differ only in the flag they pass: true for useful, false for
        // useless.
        usefulButton.setOnClickListener(v -> {
            if (adapter.voteListener != null) {
                CustomServiceDbMsg msg = adapter.getMessage(getAdapterPosition());
                if (msg != null) {
                    adapter.voteListener.onVote(msg, true);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        uselessButton.setOnClickListener(v -> {
            if (adapter.voteListener != null) {
                CustomServiceDbMsg msg = adapter.getMessage(getAdapterPosition());
                if (msg != null) {
                    adapter.voteListener.onVote(msg, false);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * The layout is applied before content so that the image measurement further down sees the
     * final padding and margins.
     */
    @Override
    public void bindMessage(CustomServiceDbMsg msg) {
        super.bindMessage(msg);

        // Image-only means the picture is non-blank, the text content is null or blank, and the
        // reply link list is null or empty.
        boolean isImageOnly = (msg.getMsg().getPicture() != null && !StringsKt.isBlank(msg.getMsg().getPicture()))
                && (msg.getMsg().getContent() == null || StringsKt.isBlank(msg.getMsg().getContent())) && (msg.getMsg().getReplyLinkUrl() == null || msg.getMsg().getReplyLinkUrl().isEmpty());

        ViewGroup.LayoutParams imageLayoutParams = image.getLayoutParams();
        // Only image-only messages of types 102 and 103 go edge to edge. A type 100 message
        // holding just a picture still gets the 12dp padding.
        if ((getItemViewType() == 102 || getItemViewType() == 103) && isImageOnly) {
            contentRoot.setPadding(0, 0, 0, 0);
            if (imageLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) imageLayoutParams).topMargin = 0;
                ((ViewGroup.MarginLayoutParams) imageLayoutParams).leftMargin = 0;
                ((ViewGroup.MarginLayoutParams) imageLayoutParams).rightMargin = 0;
            }
        } else {
            // Converts 12dp to pixels with rounding. For example, density 1.5 gives 18 + 0.5,
            // which truncates to 18.
            int pd = (int) (contentRoot.getContext().getResources().getDisplayMetrics().density * 12 + 0.5f);
            contentRoot.setPadding(0, pd, 0, pd);

            if (imageLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) imageLayoutParams).topMargin = pd;
                ((ViewGroup.MarginLayoutParams) imageLayoutParams).leftMargin = pd;
                ((ViewGroup.MarginLayoutParams) imageLayoutParams).rightMargin = pd;
            }
        }
        // Setting the params back makes the changed margins request a new layout.
        image.setLayoutParams(imageLayoutParams);

        // Blank content is cleared as well as hidden, so text from a previously bound message
        // cannot show through later.
        if (msg.getMsg().getContent() == null || StringsKt.isBlank(msg.getMsg().getContent())) {
            contentText.setVisibility(View.GONE);
            contentText.setText("");
        } else {
            contentText.setVisibility(View.VISIBLE);
            int linkColor;
            // The sender's own messages use white links. All other messages use #3399ff.
            if (msg.getBeMyMsgType()) {
                linkColor = Color.parseColor("#ffffff");
            } else {
                linkColor = Color.parseColor("#3399ff");
            }
            // The helper gets the adapter's link listener, so links inside the text go to the same
            // handler that image taps with a link URL use.
            CustomServiceHelper.INSTANCE.setLinkifiedHtml(contentText, msg.getMsg().getContent(), linkColor, adapter.linkListener);
        }

        if (msg.getMsg().getPicture() == null || StringsKt.isBlank(msg.getMsg().getPicture())) {
            image.setVisibility(View.GONE);
            image.setImageDrawable(null);
        } else {
            image.setVisibility(View.VISIBLE);
            // The Glide load starts here, before the size is worked out. The layout params set
            // below decide the final box it draws into.
            Glide.with(image).load(msg.getMsg().getPicture()).into(image);

            // 宽度用 WRAP_CONTENT；用图床参数size计算宽高比，再设置固定高度
            imageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Both values stay 0 when the URL has no usable size. The whpt > 0 test below then
            // skips fixed sizing.
            int queryWidth = 0;
            float whpt = 0.0f;
            try {
                // The value is expected as width|height. For example, size=600|400 gives
                // queryWidth 600 and whpt 600 / 400 = 1.5. A missing second part or non-numeric
                // text throws, and the catch below swallows it, leaving whpt at 0.
                String sizeText = Uri.parse(msg.getMsg().getPicture()).getQueryParameter("size");
                if (sizeText != null && !StringsKt.isBlank(sizeText)) {
                    String[] sizeArr = sizeText.split("\\|");
                    queryWidth = Integer.parseInt(sizeArr[0]);
                    int wh = queryWidth;
                    float w = Float.parseFloat(sizeArr[1]);
                    whpt = (wh * 1.0F) / w;
                }
            } catch (Throwable ignore) {
            }

            // Without a valid ratio the image keeps WRAP_CONTENT width and height.
            if (whpt > 0) {
                // 当前气泡区域的最大宽度为屏幕宽度 减去 contentRoot和父级整体的左右间距
                itemView.measure(View.MeasureSpec.makeMeasureSpec(itemView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // itemView was just measured at the full screen width, so the container and the
                // image have measured sizes. The space left is the container width minus its own
                // horizontal padding and contentRoot's horizontal padding.
                int maxWidth = convMsgContainerView.getMeasuredWidth() - convMsgContainerView.getPaddingLeft() - convMsgContainerView.getPaddingRight() - contentRoot.getPaddingLeft() - contentRoot.getPaddingRight();
                if (imageLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                    // The image's own side margins are removed as well: 0 in the edge-to-edge
                    // case, 12dp otherwise.
                    maxWidth -= ((ViewGroup.MarginLayoutParams) imageLayoutParams).leftMargin + ((ViewGroup.MarginLayoutParams) imageLayoutParams).rightMargin;
                }
                // Width is the larger of the image's measured width and the URL width, capped at
                // the available space. For example, queryWidth 600 with 800 px available gives
                // 600. With only 500 px available it gives 500.
                maxWidth = Math.min(Math.max(image.getMeasuredWidth(), queryWidth), maxWidth);

                imageLayoutParams.width = maxWidth;
                // Height follows the ratio and is truncated. With width 500 and whpt 1.5, 500 /
                // 1.5 becomes 333.
                imageLayoutParams.height = (int) (maxWidth / whpt);
                image.setLayoutParams(imageLayoutParams);
            }

        }

        // Reply links are rendered by a separate helper into their own text view, using the same
        // color rule as the content links.
        if (msg.getMsg().getReplyLinkUrl() == null || msg.getMsg().getReplyLinkUrl().isEmpty()) {
            linkText.setVisibility(View.GONE);
            linkText.setText("");
        } else {
            linkText.setVisibility(View.VISIBLE);
            int linkColor;
            if (msg.getBeMyMsgType()) {
                linkColor = Color.parseColor("#ffffff");
            } else {
                linkColor = Color.parseColor("#3399ff");
            }
            CustomServiceHelper.INSTANCE.setLinkList(linkText, msg.getMsg().getReplyLinkUrl(), linkColor, adapter.linkListener);
        }

        // The vote bar appears only on type 100 messages with a positive reply id. While it shows,
        // the bubble is at least 223dp wide.
        if (getItemViewType() == 100 && msg.getMsg().getReplyId() > 0) {
            voteDivider.setVisibility(View.VISIBLE);
            voteGroup.setVisibility(View.VISIBLE);
            contentRoot.setMinimumWidth((int) (contentRoot.getContext().getResources().getDisplayMetrics().density * 223 + 0.5f));

            // A positive vote status marks useful as selected and a negative one marks useless.
            // Both buttons are clickable only while the status is 0, so after a vote is recorded
            // neither can be pressed again.
            usefulButton.setSelected(msg.getVoteStatus() > 0);
            uselessButton.setSelected(msg.getVoteStatus() < 0);

            usefulButton.setEnabled(msg.getVoteStatus() == 0);
            uselessButton.setEnabled(msg.getVoteStatus() == 0);
        } else {
            voteDivider.setVisibility(View.GONE);
            voteGroup.setVisibility(View.GONE);
            // The minimum width is reset, otherwise a recycled vote row would keep its 223dp
            // floor.
            contentRoot.setMinimumWidth(0);
        }
    }

}
