/*
 * Maps one purchase entry from JSON through Gson. Prices and pay time stay as raw strings, while
 * resource type, chapter index and source are integers.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and any key missing from the
 * JSON keeps its empty string or zero.
 */
data class PurchaseRecord(
    /**
     * 链接地址
     */
    @SerializedName("ActionUrl")
    val actionUrl: String = "",

    @SerializedName("BookID")
    val bookID: String = "",
    @SerializedName("BookName")
    val bookName: String = "",
    @SerializedName("OrderPrice")
    val orderPrice: String = "",

    @SerializedName("PayTime")
    val payTime: String = "",
    @SerializedName("ResType")
    val resType: Int = 0,

    /**
     * 章节名称
     */
    @SerializedName("SubName")
    val subName: String = "",

    @SerializedName("ChapterIndex")
    val chapterIndex: Int = 0,
    @SerializedName("BookSource")
    val bookSource: Int = 0,
    @SerializedName("PriceString")
    val priceString: String = "",
)
