/*
 * Binds each membership benefit row to its text and to an icon loaded from its URL. One default
 * drawable serves as both placeholder and error image.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.model.VipsMembershipBenefit
import com.tormelin.ereader3.R

class VipsMembershipBenefitListAdapter :
    BaseQuickAdapter<VipsMembershipBenefit, BaseViewHolder>(R.layout.vips_membership_benefit_list_item) {

    override fun convert(holder: BaseViewHolder, item: VipsMembershipBenefit) {
        ImageLoader.loadToImageView(
            holder.getView(R.id.benefitItemIcon),
            item.iconUrl,
            R.drawable.vips_membership_benefit_item_default_icon,
            R.drawable.vips_membership_benefit_item_default_icon
        )
        holder.setText(R.id.benefitItemText, item.text)
    }

}
