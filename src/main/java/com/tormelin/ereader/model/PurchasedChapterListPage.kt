package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**用户已购章节列表用的实体*/
data class PurchasedChapterListPage (
    /**永久可看的章节ID列表*/
    @SerializedName("Items")
    val chapterIdList : ArrayList<String> = arrayListOf(),
    /**通过广告可看的章节列表*/
    @SerializedName("AdItems")
    val adChapterList : ArrayList<PurchasedChapterByAd> = arrayListOf()
)
