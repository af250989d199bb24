/*
 * Wraps a shelf entry with a type code that a multi-item adapter reads to choose its layout.
 */
package com.tormelin.ereader.model

import com.chad.library.adapter.base.entity.MultiItemEntity

class BookshelfAdapterItem(
    override val itemType: Int = TYPE_BOOK,
    val data: Any?
) : MultiItemEntity {
    /**
     * Type codes; itemType defaults to TYPE_BOOK.
     */
    companion object {
        const val TYPE_BOOK = 1
        const val TYPE_ADD = 2
        const val TYPE_ADMOB_AD = 3
    }
}
