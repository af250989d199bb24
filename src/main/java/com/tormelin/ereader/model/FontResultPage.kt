package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * "Fonts"    字体列表
 */
data class FontResultPage(
        @SerializedName("Fonts")
        val fontList: ArrayList<Font> = arrayListOf()
)
