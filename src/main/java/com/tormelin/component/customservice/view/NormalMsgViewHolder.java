/*
 * Binds types 99998 and 99999, whose content is either a local image path or text. bindMessage
 * treats the content as an image only when it starts with the app's cache directory path and the
 * file exists. Otherwise it shows the content as linkified text. Image rows drop padding and the
 * container background, round the corners and take their height from the decoded image bounds.
 * Text rows restore 12dp padding and clear the image. Tapping the image sends the content path to
 * the adapter's picture listener.
 */
package com.tormelin.component.customservice.view;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.db.CustomServiceDbMsg;
import com.tormelin.component.customservice.util.CacheDirHelper;
import com.tormelin.component.customservice.util.CustomServiceHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;

import kotlin.text.StringsKt;

/**
 * 本地图片或纯文本消息（类型 99998、99999）
 */
public final class NormalMsgViewHolder extends MessageViewHolder {

    public final ViewGroup rootContainer;
    public final RoundCornerImageView image;
    public final TextView contentText;

    public NormalMsgViewHolder(View itemView, ConversationAdapter adapter) {
        super(itemView, adapter);

        rootContainer = itemView.findViewById(R.id.rootView);
        image = itemView.findViewById(R.id.imageView);
        contentText = itemView.findViewById(R.id.contentView);

        // The content is sent as the image path, since image messages store their file path there.
        image.setOnClickListener(v -> {
            if (adapter.pictureClickListener != null) {
                CustomServiceDbMsg msg = adapter.getMessage(getAdapterPosition());
                if (msg != null) {
                    String imagePath = msg.getMsg().getContent();
                    if (imagePath != null && !StringsKt.isBlank(imagePath)) {
                        adapter.pictureClickListener.onClick(imagePath);
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void bindMessage(CustomServiceDbMsg msg) {
        super.bindMessage(msg);

        String picturePath = CacheDirHelper.INSTANCE.getCacheDirPath(rootContainer.getContext());
        // 内容是缓存目录下已存在的文件时，按图片显示
        boolean isImageMessage = !StringsKt.isBlank(picturePath) && msg.getMsg().getContent() != null && msg.getMsg().getContent().startsWith(picturePath) && new File(msg.getMsg().getContent()).exists();
        if (isImageMessage) {
            rootContainer.setPadding(0, 0, 0, 0);
            convMsgContainerView.setBackgroundDrawable(null);
            // 4dp corner radius, rounded to the nearest pixel in the same way as the padding
            // values.
            image.setRadius((int) (itemView.getContext().getResources().getDisplayMetrics().density * 4 + 0.5f));
            image.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams imageLayoutParams = image.getLayoutParams();
            // Only a fixed positive width is scaled. MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
            // the layout's own height. For a plain pixel width, getSize returns the width
            // unchanged.
            if (imageLayoutParams.width > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the file's dimensions are read, with no bitmap allocated. If decoding
                // fails, outWidth and outHeight are -1, and the check below skips them.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(msg.getMsg().getContent(), options);
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                if (imageWidth > 0 && imageHeight > 0) {
                    // Keeps the aspect ratio using integer math. A 1200x900 file shown at width
                    // 300 gets height 900 * 300 / 1200 = 225.
                    imageLayoutParams.height = imageHeight * View.MeasureSpec.getSize(imageLayoutParams.width) / imageWidth;
                }
            }

            Glide.with(image).load(msg.getMsg().getContent()).into(image);

            contentText.setVisibility(View.GONE);
            contentText.setText("");
        } else {
            // Padding and corner radius are restored here because a reused holder may have last
            // shown an image.
            int pd = CustomServiceHelper.INSTANCE.dp2px(rootContainer.getContext(), 12);
            rootContainer.setPadding(pd, pd, pd, pd);

            image.setVisibility(View.GONE);
            image.setImageDrawable(null);
            image.setRadius(0);

            if (msg.getMsg().getContent() == null || StringsKt.isBlank(msg.getMsg().getContent())) {
                contentText.setVisibility(View.GONE);
                contentText.setText("");
            } else {
                contentText.setVisibility(View.VISIBLE);
                int msgColor;
                // The color passed to the helper for links is applied below as the text color too,
                // so body text and links match.
                if (msg.getBeMyMsgType()) {
                    msgColor = Color.parseColor("#ffffff");
                } else {
                    msgColor = Color.parseColor("#3399ff");
                }
                CustomServiceHelper.INSTANCE.setLinkifiedHtml(contentText, msg.getMsg().getContent(), msgColor, adapter.linkListener);

                if (msg.getBeMyMsgType()) {
                    contentText.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    contentText.setTextColor(Color.parseColor("#3399ff"));
                }
            }
        }
    }

}
