/*
 * Shows the selectable coin top-up options in a BaseQuickAdapter grid or list, where a selected
 * row is taller and shows extra labels. setNewData marks default items as selected before the rows
 * are bound. convert then fills the title, price, an optional subtitle and an optional coupon
 * line, each with an icon that Coil loads asynchronously. Finally it sets the row heights and the
 * tip, hot and tag labels from the selection state.
 */
package com.tormelin.ereader.pay

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.TextView

import coil.imageLoader
import coil.request.ImageRequest
import coil.target.Target

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.pay.base.model.CoinShopItem
import com.tormelin.ereader3.R

class CoinShopCoinListAdapter :
    BaseQuickAdapter<CoinShopItem, BaseViewHolder>(R.layout.coin_shop_coin_list_item) {
    /**
     * These pixel sizes are worked out once, from the application context, when the adapter is
     * built. A selected row is 105dp, an unselected one 88dp, and a selected row with a tip gets
     * 12dp more.
     */
    private val extraHeight = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 12F)
    private val selectedHeight = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 105F)
    private val normalHeight = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 88F)

    /**
     * Only sets isSelected to true and never clears it. Several default items give several
     * selected rows, and a flag that is already true stays true. A null or empty list goes to
     * super unchanged.
     */
    override fun setNewData(list: MutableList<CoinShopItem>?) {
        if (!list.isNullOrEmpty()) {
            for (item in list) {
                if (item.isDefault) {
                    item.isSelected = true
                }
            }
        }
        super.setNewData(list)
    }

    override fun convert(holder: BaseViewHolder, item: CoinShopItem) {
        // An exception anywhere in binding is swallowed, which leaves the row partly bound from
        // that point on.
        try {
            val rootView = holder.getView<ViewGroup>(R.id.rootView)
            val contentRootView = holder.getView<ViewGroup>(R.id.contentRootView)
            contentRootView.isSelected = item.isSelected

            holder.setText(R.id.titleView, item.detail)
            holder.setText(R.id.priceView, item.title)

            val extStr = item.extStr
            // The text is cleared and the left drawable removed, so a recycled row does not keep a
            // previous item's subtitle icon.
            if (null == extStr || extStr.isEmpty()) {
                holder.setGone(R.id.subTitleView, false)
                holder.setText(R.id.subTitleView, "")
                val textView = holder.getView<TextView>(R.id.subTitleView)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                holder.setGone(R.id.subTitleView, true)
                holder.setText(R.id.subTitleView, item.extStr)
                //处理图片
                val target = object : Target {
                    override fun onStart(placeholder: Drawable?) {}

                    override fun onError(error: Drawable?) {}

                    override fun onSuccess(drawable: Drawable) {
                        runCatching {
                            val textView = holder.getView<TextView>(R.id.subTitleView)
                            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                        }
                    }
                }

                // The icon is requested at size 36 with no crossfade and is placed as the left
                // compound drawable of the subtitle.
                val request = ImageRequest.Builder(mContext)
                    .data(item.extIconUrl)
                    .size(36)
                    .crossfade(false)
                    .target(target)
                    .build()
                mContext.imageLoader.enqueue(request)
            }

            val couponRemark = item.couponRemark
            // This check uses isBlank, unlike the subtitle's isEmpty, so a remark made only of
            // spaces is hidden too.
            if (null == couponRemark || couponRemark.isBlank()) {
                holder.setGone(R.id.couponExtView, false)
                holder.setText(R.id.couponExtView, "")
                val textView = holder.getView<TextView>(R.id.couponExtView)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                holder.setGone(R.id.couponExtView, true)
                holder.setText(R.id.couponExtView, item.couponRemark)
                //处理图片
                val target = object : Target {
                    override fun onStart(placeholder: Drawable?) {}

                    override fun onError(error: Drawable?) {}

                    override fun onSuccess(drawable: Drawable) {
                        runCatching {
                            val textView = holder.getView<TextView>(R.id.couponExtView)
                            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                        }
                    }
                }

                val request = ImageRequest.Builder(mContext)
                    .data(item.couponExtIconUrl)
                    .size(36)
                    .crossfade(false)
                    .target(target)
                    .build()
                mContext.imageLoader.enqueue(request)
            }

            // In a selected row the tip moves from tipView to hotView, and the charge tag is shown
            // only when it is not blank.
            if (item.isSelected) {
                contentRootView.layoutParams.height = selectedHeight
                holder.setGone(R.id.tipView, false)
                holder.setText(R.id.tipView, "")
                val tip = item.tip
                if (null == tip || tip.isBlank()) {
                    rootView.layoutParams.height = selectedHeight
                    holder.setGone(R.id.hotView, false)
                    holder.setText(R.id.hotView, "")
                } else {
                    // Example: at a density where 1dp is 2px, the content box stays about 210px
                    // and the root grows to about 234px, which leaves room outside the content for
                    // the hot label.
                    rootView.layoutParams.height = selectedHeight + extraHeight
                    holder.setGone(R.id.hotView, true)
                    holder.setText(R.id.hotView, item.tip)
                }
                val chargeItemTag = item.chargeItemTag
                if (null == chargeItemTag || chargeItemTag.isBlank()) {
                    holder.setGone(R.id.chargeItemTagView, false)
                    holder.setText(R.id.chargeItemTagView, "")
                } else {
                    holder.setGone(R.id.chargeItemTagView, true)
                    holder.setText(R.id.chargeItemTagView, item.chargeItemTag)
                }
            } else {
                // Both boxes drop to the unselected height, and hotView and the charge tag are
                // always cleared. The tip shows in tipView here whenever it is not empty.
                rootView.layoutParams.height = normalHeight
                contentRootView.layoutParams.height = normalHeight
                val tip = item.tip
                if (null == tip || tip.isEmpty()) {
                    holder.setGone(R.id.tipView, false)
                    holder.setText(R.id.tipView, "")
                } else {
                    holder.setGone(R.id.tipView, true)
                    holder.setText(R.id.tipView, item.tip)
                }
                holder.setGone(R.id.hotView, false)
                holder.setText(R.id.hotView, "")
                holder.setGone(R.id.chargeItemTagView, false)
                holder.setText(R.id.chargeItemTagView, "")
            }
        } catch (ignored: Exception) {
        }
    }
}
