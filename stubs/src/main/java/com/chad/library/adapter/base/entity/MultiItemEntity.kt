// Replacement of BaseRecyclerViewAdapterHelper's MultiItemEntity (com.chad.library.adapter.base), which no registry
// here serves, written from the app's callers: an item of a multi-type list tells BaseMultiItemQuickAdapter its view
// type, which picks the layout registered with addItemType.
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
