/*
 * Wraps a BulkBuyInfo with a list item type so a multi-type adapter can show it.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.tormelin.ereader.model.BulkBuyInfo

class BulkBuyItem(override val itemType: Int, private var bulkBuyInfo: BulkBuyInfo) : MultiItemEntity {
    fun getBulkBuyInfo(): BulkBuyInfo {
        return bulkBuyInfo
    }
    companion object
}
