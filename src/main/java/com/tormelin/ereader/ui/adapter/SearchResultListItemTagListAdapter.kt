/*
 * Binds one search-result tag per row: its icon is loaded asynchronously with Coil from iconUrl,
 * and its spannedName is set as the text. Any exception while binding is printed and kept from
 * propagating, so the row stays only as far as binding got.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.SearchBookTagInfo
import com.tormelin.ereader3.R

class SearchResultListItemTagListAdapter: BaseQuickAdapter<SearchBookTagInfo, BaseViewHolder>(R.layout.search_result_list_item_tag_item){
    override fun convert(holder: BaseViewHolder, item: SearchBookTagInfo) {
        try {
            holder.getView<ImageView>(R.id.iconView).apply {
                val iconUrl = item.iconUrl

                Coil.imageLoader(this.context).enqueue(
                    ImageRequest.Builder(this.context)
                        .data(iconUrl)
                        .target(this)
                        .build()
                )
            }
            holder.setText(R.id.nameView, item.spannedName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
