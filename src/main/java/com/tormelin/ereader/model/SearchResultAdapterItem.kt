package com.tormelin.ereader.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Items are told apart by their itemType. Omitting itemType makes an item
 * TYPE_BOOK.
 */
class SearchResultAdapterItem(
    override val itemType: Int = TYPE_BOOK,
    val data: Any?,
    val title: String?,
    val iconUrl: String?
) : MultiItemEntity {
    /**
     * These values must stay distinct, since each one picks a row layout.
     */
    companion object {
        const val TYPE_BOOK = 1
        const val TYPE_TITLE = 2
        const val TYPE_RECOMMEND = 3
    }
}
