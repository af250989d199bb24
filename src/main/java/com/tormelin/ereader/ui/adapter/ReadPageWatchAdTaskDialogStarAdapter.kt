/*
 * Draws the star progress row of a watch-ad task dialog, one star for each
 * ReadPageWatchAdTaskItem. A star has one of three looks: watched and rewarded, watched but not
 * yet rewarded (a large icon that pulses), or not watched. The pulse AnimatorSet is stored in the
 * icon view's tag, so both convert and onViewRecycled can find and cancel it. claimAllRewards
 * marks every pending star as rewarded and then rebinds all of them, which stops their pulses.
 */
package com.tormelin.ereader.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.model.ReadPageWatchAdTaskItem
import com.tormelin.ereader3.R

/**
 * 看广告完成任务弹窗星星列表适配器
 */
class ReadPageWatchAdTaskDialogStarAdapter :
    BaseQuickAdapter<ReadPageWatchAdTaskItem, BaseViewHolder>(R.layout.read_page_watch_ad_task_dialog_star_item) {
    // icon尺寸
    private val iconSize = 18.dp

    /**
     * Cancels any running pulse when a holder leaves the screen, so an endless animation is not
     * left running on a recycled view.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        val iconView = holder.getView<ImageView>(R.id.iconView)
        // 动画
        val animSet = iconView.tag as? AnimatorSet
        animSet?.cancel()
    }

    /**
     * 领取所有奖励
     */
    fun claimAllRewards() {
        // Only stars that are watched but unrewarded change; unwatched stars stay as they are.
        data.forEach { item ->
            if (item.hasWatched && !item.hasGetReward) {
                // 如果已完成且未领取奖励
                item.hasGetReward = true
            }
        }
        // A full rebind is needed because convert is the code that cancels the old animation and
        // chooses each star's new look.
        notifyDataSetChanged()
    }

    /**
     * 使用提供的辅助类将适配器或其子类中的项绑定到视图。
     */
    override fun convert(helper: BaseViewHolder, item: ReadPageWatchAdTaskItem) {
        // 第一项隐藏连线
        if (helper.adapterPosition == 0) {
            // The first star has no connecting line before it.
            helper.setGone(R.id.lineView, false)
        } else {
            helper.setGone(R.id.lineView, true)
        }
        // icon
        val iconView = helper.getView<ImageView>(R.id.iconView)
        // 动画
        val animSet = iconView.tag as? AnimatorSet
        // A reused holder may still hold a pulse from its previous item, and that pulse repeats
        // forever, so it is cancelled before the new look is chosen.
        animSet?.cancel()
        // 删除动画
        iconView.tag = null
        // An unwatched item falls to the last branch whatever its hasGetReward value is.
        if (item.hasWatched && item.hasGetReward) {
            // 如果已完成且已领取奖励
            helper.setBackgroundRes(R.id.lineView,
                R.drawable.read_page_watch_ad_task_dialog_star_item_line_selected)
            iconView.setImageResource(R.drawable.read_page_watch_ad_task_dialog_star_item_icon_selected)
        } else if (item.hasWatched && !item.hasGetReward) {
            helper.setBackgroundRes(R.id.lineView,
                R.drawable.read_page_watch_ad_task_dialog_star_item_line_normal)
            iconView.setImageResource(R.drawable.read_page_watch_ad_task_dialog_star_item_icon_normal_big)
            val animSet = AnimatorSet()
            // The pivot is 9 dp on each axis, the center of an 18 dp icon, so the icon shrinks
            // toward its middle.
            iconView.pivotX = iconSize / 2f
            iconView.pivotY = iconSize / 2f
            val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(
                iconView, "scaleX", 1f, 0.8f
            )
            // Each axis scales from 1 to 0.8 in 500 ms and back, forever, so one full pulse takes
            // 1 s.
            scaleX.duration = 500
            scaleX.repeatMode = ObjectAnimator.REVERSE
            scaleX.repeatCount = ObjectAnimator.INFINITE
            val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(
                iconView, "scaleY", 1f, 0.8f
            )
            scaleY.duration = 500
            scaleY.repeatMode = ObjectAnimator.REVERSE
            scaleY.repeatCount = ObjectAnimator.INFINITE
            // Both axes play together, so the icon keeps its proportions while scaling.
            animSet.playTogether(scaleX, scaleY)
            // The set is stored in the tag after it starts, so a later rebind or recycle can
            // cancel it.
            animSet.start()
            // 设置动画
            iconView.tag = animSet
        } else {
            helper.setBackgroundRes(R.id.lineView,
                R.drawable.read_page_watch_ad_task_dialog_star_item_line_normal)
            // Stars not yet watched show the normal icon with a normal line and no animation.
            iconView.setImageResource(R.drawable.read_page_watch_ad_task_dialog_star_item_icon_normal)
        }
    }
}
