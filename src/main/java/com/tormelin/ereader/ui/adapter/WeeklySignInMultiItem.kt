/*
 * Wraps a weekly sign-in entry as a list item whose item type defaults to 1.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.tormelin.ereader.model.WeeklySignInItem

class WeeklySignInMultiItem(
    override val itemType: Int = 1,
    val data: WeeklySignInItem = WeeklySignInItem()
) : MultiItemEntity {
}
