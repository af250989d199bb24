/*
 * Gson model that pairs a CfgId and rule text with the VipTaskBook list read from the lowercase
 * "books" key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class VipTaskPage(
    @SerializedName("CfgId")
    val cfgId: Int = 0,
    @SerializedName("books")
    val bookList: ArrayList<VipTaskBook> = ArrayList(),
    @SerializedName("Rule")
    val rule: String = ""
)
