/*
 * Lists languages by name and marks the row whose langId equals currentLangId, which starts from
 * CDLanguageBizManager's current id when the adapter is created. Assigning a new id redraws every
 * row so the mark moves.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.langresource.LangListItem
import com.tormelin.ereader3.R

class ChangeLanguageListAdapter: BaseQuickAdapter<LangListItem,BaseViewHolder>(R.layout.change_language_list_item) {

    var currentLangId: Int = CDLanguageBizManager.getCurrentLangId()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: LangListItem) {
        holder.itemView.isSelected = currentLangId == item.langId
        holder.setText(R.id.nameView,item.langName)
    }

}
