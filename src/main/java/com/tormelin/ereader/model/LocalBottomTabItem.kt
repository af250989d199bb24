/*
 * Tab display data whose title, color list and icons are reassignable vars that must be passed in,
 * with nullable styling; only type has a default (0).
 */
package com.tormelin.ereader.model

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

data class LocalBottomTabItem(
    val type: Int = 0,
    var titleStr: String,
    var titleColorList: ColorStateList?,
    var normalIconDrawable: Drawable?,
    var selectedIconDrawable: Drawable?
)
