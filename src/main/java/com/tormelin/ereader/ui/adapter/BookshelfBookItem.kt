/*
 * Pairs a shelf book with a view type so a multi-type list adapter can pick its layout.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.tormelin.ereader.model.BookshelfBook

class BookshelfBookItem(override val itemType: Int, val book: BookshelfBook) : MultiItemEntity {
    companion object
}
