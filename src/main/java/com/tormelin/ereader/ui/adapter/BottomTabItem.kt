/*
 * Holds the icon and title resource ids for one bottom tab.
 */
package com.tormelin.ereader.ui.adapter

data class BottomTabItem(
        val iconResId: Int,
        val titleResId: Int
)
