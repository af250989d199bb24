/*
 * Lists search suggestions, showing each item's highlight text and loading its icon into the row's
 * image view.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.model.SearchHintItem
import com.tormelin.ereader3.R

class SearchHintAdapter : BaseQuickAdapter<SearchHintItem, BaseViewHolder>(R.layout.search_hint_list_item) {
    var keyword = ""

    override fun convert(holder: BaseViewHolder, item: SearchHintItem) {
        holder.setText(R.id.hintItemView, item.hintHighlightStr)
        // Called without placeholder arguments, unlike the cover loads in SearchHotAdapter.
        ImageLoader.loadToImageView(holder.getView<ImageView>(R.id.hintIconView), item.icon)
    }
}
