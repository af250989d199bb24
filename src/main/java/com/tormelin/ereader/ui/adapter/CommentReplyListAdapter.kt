/*
 * Binds each ReplyComment into a comment_reply_list_item row, showing the avatar, an optional
 * frame, the sender name, text, reply date and up to three badges. It follows the same
 * recycle-safe steps as the comment rows, clearing frame and badge drawables before reloading
 * them, but it registers no click targets and shows no score, dislike control or reply count.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.model.ReplyComment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.R

class CommentReplyListAdapter :
    BaseQuickAdapter<ReplyComment, BaseViewHolder>(R.layout.comment_reply_list_item) {
    override fun convert(holder: BaseViewHolder, item: ReplyComment?) {
        // For a null item nothing below runs, so the row keeps whatever it showed when it was last
        // bound.
        if (item == null) return
        ImageLoader.loadToImageView(
            holder.getView(R.id.headView),
            item.headUrl,
            R.drawable.default_user_head,
            R.drawable.default_user_head
        )
        // Cleared before the blank check so that a recycled row never keeps another reply's frame.
        holder.setImageDrawable(R.id.headFrameView, null)
        if (item.headFrameUrl.isNullOrBlank()) {
            holder.setGone(R.id.headFrameView, false)
        } else {
            holder.setGone(R.id.headFrameView, true)
            ImageLoader.loadToImageView(holder.getView(R.id.headFrameView), item.headFrameUrl)
        }
        holder.setText(R.id.nameView, item.senderName)
        holder.setText(
            R.id.contentView, item.emojiContent
        )
        holder.setText(R.id.timeView, AppBizUtils.formatLocalDate(item.replyTime))

        // 徽章
        holder.setImageDrawable(R.id.icon1View, null)
        holder.setImageDrawable(R.id.icon2View, null)
        holder.setImageDrawable(R.id.icon3View, null)
        // Indexes 0 to 2 of iconUrlList fill the three badge views, and a short list yields null
        // and hides the slot. The first slot becomes invisible and keeps its space; the others are
        // set gone.
        item.iconUrlList.getOrNull(0).let {
            if (it.isNullOrBlank()) {
                holder.setVisible(R.id.icon1View, false)
            } else {
                holder.setVisible(R.id.icon1View, true)
                val imgView = holder.getView<ImageView>(R.id.icon1View)
                // Coil loads into the view with no placeholder, so the slot stays blank from the
                // clear above until the image arrives.
                Coil.imageLoader(imgView.context)
                    .enqueue(ImageRequest.Builder(imgView.context).data(it).target(imgView).build())
            }
        }
        item.iconUrlList.getOrNull(1).let {
            if (it.isNullOrBlank()) {
                holder.setGone(R.id.icon2View, false)
            } else {
                holder.setVisible(R.id.icon2View, true)
                val imgView = holder.getView<ImageView>(R.id.icon2View)
                Coil.imageLoader(imgView.context)
                    .enqueue(ImageRequest.Builder(imgView.context).data(it).target(imgView).build())
            }
        }
        item.iconUrlList.getOrNull(2).let {
            if (it.isNullOrBlank()) {
                holder.setGone(R.id.icon3View, false)
            } else {
                holder.setVisible(R.id.icon3View, true)
                val imgView = holder.getView<ImageView>(R.id.icon3View)
                Coil.imageLoader(imgView.context)
                    .enqueue(ImageRequest.Builder(imgView.context).data(it).target(imgView).build())
            }
        }
    }
}
