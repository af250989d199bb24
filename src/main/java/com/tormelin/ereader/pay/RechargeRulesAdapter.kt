/*
 * Fills list rows from RechargeRule items, showing the title as given and the content with escaped
 * line breaks made real; binding errors are printed and the row stays partly set.
 */
package com.tormelin.ereader.pay

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.pay.base.model.RechargeRule
import com.tormelin.ereader3.R

class RechargeRulesAdapter : BaseQuickAdapter<RechargeRule, BaseViewHolder>(
	R.layout.recharge_rule_list_item
) {
	override fun convert(holder: BaseViewHolder, rule: RechargeRule) {
		try {
			holder.setText(R.id.titleView, rule.title)
			holder.setText(R.id.contentView, convertLineBreaks(rule.content))
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	// Turns escaped "\r\n" / "\n" sequences into real line breaks
	private fun convertLineBreaks(s: String): String {
		// "\\r\\n" is replaced first; otherwise its "\\n" part would become a newline and leave a
		// stray "\\r".
		return s.replace("\\r\\n", "\r\n").replace("\\n", "\n")
	}
}
