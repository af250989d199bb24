/*
 * Holds a card title and its list of bookstore index card data as one list item, with view type 4
 * by default.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.tormelin.ereader.model.BookstoreIndexCardData
import java.util.ArrayList

class IndexCardItem(
    override val itemType: Int = 4,
    val title: String = "",
    val dataList: ArrayList<BookstoreIndexCardData> = arrayListOf()
) : MultiItemEntity {
    companion object
}
