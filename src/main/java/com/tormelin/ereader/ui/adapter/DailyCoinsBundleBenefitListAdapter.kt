/*
 * Binds each DailyCoinsBundleBenefitItem into a daily_coins_bundle_benefit_list_item row, loading
 * iconUrl into the icon view through the app's ImageLoader and putting the title in the content
 * text; no views are hidden or registered for clicks.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.pay.base.model.DailyCoinsBundleBenefitItem
import com.tormelin.ereader3.R

class DailyCoinsBundleBenefitListAdapter :
    BaseQuickAdapter<DailyCoinsBundleBenefitItem, BaseViewHolder>(R.layout.daily_coins_bundle_benefit_list_item) {
    override fun convert(holder: BaseViewHolder, item: DailyCoinsBundleBenefitItem) {
        ImageLoader.loadToImageView(holder.getView(R.id.iconView),item.iconUrl)
        holder.setText(R.id.contentView,item.title)
    }
}
