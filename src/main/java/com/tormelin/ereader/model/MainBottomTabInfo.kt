/*
 * Describes one bottom navigation tab, with Gson mapping the capitalized JSON keys onto these
 * fields.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Colors are hex strings, and each icon has its own dynamic flag, so the default and selected
 * states can differ in kind.
 */
data class MainBottomTabInfo(
    @SerializedName("NavType")
    val type: Int = 0,
    @SerializedName("Title")
    val title:String = "",
    @SerializedName("TitleDefaultColor")
    val titleDefaultColor:String = "#aaaaaa",
    @SerializedName("TitleSelectedColor")
    val titleSelectedColor:String = "#ea328d",
    @SerializedName("DefaultIcon")
    val normalIcon:String = "",
    @SerializedName("SelectedIcon")
    val selectedIcon:String = "",
    @SerializedName("DefaultIconIsDynamic")
    val normalIconIsDynamic:Boolean = false,
    @SerializedName("SelectedIconIsDynamic")
    val selectedIconIsDynamic:Boolean = false


)
