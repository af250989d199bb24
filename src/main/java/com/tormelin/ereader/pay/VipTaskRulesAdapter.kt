/*
 * Binds each rule string in the list to ruleItemView of one vip_task_rule_item row.
 */
package com.tormelin.ereader.pay

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader3.R

class VipTaskRulesAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.vip_task_rule_item) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.ruleItemView, item)
    }
}
