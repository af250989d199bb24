/*
 * Renders rule entries as a title and content. Escaped line breaks in the content text become real
 * ones.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.pay.base.model.DailyCoinsBundleRule
import com.tormelin.ereader3.R

class DailyCoinsBundleRulesAdapter : BaseQuickAdapter<DailyCoinsBundleRule, BaseViewHolder>(
    R.layout.daily_coins_bundle_rule_list_item
) {
    override fun convert(holder: BaseViewHolder, info: DailyCoinsBundleRule) {
        // If binding fails, the stack trace is printed and the row stays partly bound.
        try {
            holder.setText(R.id.titleView, info.title)
            holder.setText(R.id.contentView, normalizeLineBreaks(info.content))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * "\\r\\n" must be replaced first; otherwise replacing "\\n" would leave "\\r" before each new
     * line. Example: "a\\r\\nb" becomes "a\r\nb".
     */
    fun normalizeLineBreaks(s: String): String {
        // 字面量 "\\n" -> 真换行 "\n"
        return s.replace("\\r\\n", "\r\n").replace("\\n", "\n")
    }
}
