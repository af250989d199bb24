/*
 * Binds each Comment into a comment_list_item row, showing the avatar, an optional avatar frame,
 * name, text, score, date, reply count and up to three badge images. Because rows are recycled,
 * convert clears the frame and badge drawables before deciding whether to show and reload them,
 * and it sets each visibility on both branches so no state leaks from the previous item. Taps on
 * the dislike view go to the adapter's child-click listener, and that view is shown only on the
 * signed-in user's own comments.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.model.Comment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.R

class CommentListAdapter :
    BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.comment_list_item) {
    override fun convert(holder: BaseViewHolder, item: Comment) {
        // Registers dislikeView so that a tap reaches the adapter's item-child click listener
        // instead of being handled here.
        holder.addOnClickListener(R.id.dislikeView)
        ImageLoader.loadToImageView(
            holder.getView(R.id.headView),
            item.headUrl,
            R.drawable.default_user_head,
            R.drawable.default_user_head
        )
        // Cleared first so that a recycled row does not show the previous commenter's frame while
        // the new one loads, or keep it when this comment has none.
        holder.setImageDrawable(R.id.headFrameView, null)
        if (item.headFrameUrl.isNullOrBlank()) {
            // With setGone, false makes the view GONE and true makes it VISIBLE.
            holder.setGone(R.id.headFrameView, false)
        } else {
            holder.setGone(R.id.headFrameView, true)
            ImageLoader.loadToImageView(holder.getView(R.id.headFrameView), item.headFrameUrl)
        }
        holder.setText(R.id.nameView, item.senderName)
        holder.setText(R.id.contentView, item.emojiContent)
        holder.setText(
            R.id.scoreView,
            CDApplication.CONTEXT.resources.getString(R.string.score_hint, "${item.score}")
        )
        // A score of 0 hides the label; any other value, negative included, is shown through
        // score_hint.
        if (item.score == 0) {
            holder.setGone(R.id.scoreView, false)
        } else {
            holder.setGone(R.id.scoreView, true)
        }
        holder.setText(R.id.timeView, AppBizUtils.formatLocalDate(item.sendTime))
        val user = UserManager.user
        // Shown only when a user is signed in and their userId as a string equals senderId, e.g.
        // userId 42 matches senderId "42"; with no user the view is gone.
        holder.setGone(
            R.id.dislikeView, !(user != null && user.userId.toString() == item.senderId)
        )
        holder.setText(R.id.replyCountView, item.commentCount.toString())

        // 徽章
        holder.setImageDrawable(R.id.icon1View, null)
        holder.setImageDrawable(R.id.icon2View, null)
        holder.setImageDrawable(R.id.icon3View, null)
        // Slots 0 to 2 of iconUrlList fill icon1View to icon3View, and getOrNull turns a missing
        // index into null, so a shorter list hides the rest and extra URLs are ignored. An empty
        // first slot is made invisible and keeps its space, while the other two are set gone.
        item.iconUrlList.getOrNull(0).let {
            if (it.isNullOrBlank()) {
                holder.setVisible(R.id.icon1View, false)
            } else {
                holder.setVisible(R.id.icon1View, true)
                val imgView = holder.getView<ImageView>(R.id.icon1View)
                // Badges are loaded with Coil straight into the view with no placeholder, so the
                // slot stays blank from the clear above until the image arrives.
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
