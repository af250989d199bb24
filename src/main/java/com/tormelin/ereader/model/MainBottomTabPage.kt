/*
 * Wraps the list of bottom tabs that Gson reads from BottomNavInfoList.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class MainBottomTabPage (
    @SerializedName("BottomNavInfoList")
    val bottomTabInfoList: ArrayList<MainBottomTabInfo> = ArrayList(),

){
}
