/*
 * Renders one bottom navigation tab with a title, an icon and a tip dot. bindItem fills it from a
 * LocalBottomTabItem and sizes the icon and dot differently when the chosen drawable is a Lottie
 * animation. setTipViewVisible toggles the dot.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieDrawable
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.model.LocalBottomTabItem
import com.tormelin.ereader3.R

class BottomTabItemView(context: Context) : FrameLayout(context) {
    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    private var iconView: ImageView
    private var titleView: TextView
    val tipView: View

    init {
        val contentView = inflate(context, R.layout.bottom_tab_item, this)
        titleView = contentView.findViewById(R.id.titleView)
        iconView = contentView.findViewById(R.id.iconView)
        tipView = contentView.findViewById(R.id.tipView)
        // The tip dot starts hidden until setTipViewVisible shows it.
        tipView.visibility = INVISIBLE
    }

    /**
     * Can be called repeatedly on the same view, so each branch resets title visibility, icon size
     * and tip margins instead of relying on earlier values.
     */
    fun bindItem(tabItem: LocalBottomTabItem, needShowRedSpot: Boolean) {
        // Stops an animated icon from an earlier bind before its drawable is replaced, so it does
        // not keep looping.
        if (iconView.drawable is LottieDrawable) {
            val drawable = iconView.drawable as LottieDrawable
            drawable.cancelAnimation()
        }
        titleView.text = tabItem.titleStr
        titleView.setTextColor(tabItem.titleColorList)
        // needShowRedSpot picks selectedIconDrawable, otherwise normalIconDrawable; the type of
        // the chosen drawable then drives the layout below.
        if (needShowRedSpot) {
            iconView.setImageDrawable(tabItem.selectedIconDrawable)
        } else {
            iconView.setImageDrawable(tabItem.normalIconDrawable)
        }

        val iconViewLp = iconView.layoutParams
        val tipViewLp = tipView.layoutParams

        // An animated icon stands alone: the title is hidden, and the icon gets the big height
        // with wrap-content width so the animation keeps its own proportions.
        if (iconView.drawable is LottieDrawable) {
            titleView.visibility = GONE
            val iconSize = resources.getDimensionPixelSize(R.dimen.main_bottom_tab_item_icon_big_size)
            iconViewLp.height = iconSize
            iconViewLp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            iconView.layoutParams = iconViewLp

            // Margins are set only when the dot's params support them; otherwise the dot keeps its
            // earlier position.
            if (tipViewLp is MarginLayoutParams) {
                val leftMargin = resources.getDimensionPixelSize(R.dimen.main_bottom_tab_item_tip_big_size_left_margin)
                tipViewLp.leftMargin = leftMargin
                tipViewLp.topMargin = 3.dp
                tipView.layoutParams = tipViewLp
            }

            val drawable = iconView.drawable as LottieDrawable
            // Loops without end until the next bindItem cancels it.
            drawable.repeatCount = LottieDrawable.INFINITE
            drawable.playAnimation()
        } else {
            // Static icons use a square of the normal size with the title shown, and the dot sits
            // 1dp down instead of 3dp.
            val iconSize = resources.getDimensionPixelSize(R.dimen.main_bottom_tab_item_icon_normal_size)
            titleView.visibility = VISIBLE
            iconViewLp.height = iconSize
            iconViewLp.width = iconSize
            iconView.layoutParams = iconViewLp


            if (tipViewLp is MarginLayoutParams) {
                val leftMargin = resources.getDimensionPixelSize(R.dimen.main_bottom_tab_item_tip_normal_left_margin)
                tipViewLp.leftMargin = leftMargin
                tipViewLp.topMargin = 1.dp
                tipView.layoutParams = tipViewLp
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space, so the tab layout does not shift.
     */
    fun setTipViewVisible(visible: Boolean) {
        if (visible) {
            tipView.visibility = View.VISIBLE
        } else {
            tipView.visibility = View.INVISIBLE
        }
    }
}
