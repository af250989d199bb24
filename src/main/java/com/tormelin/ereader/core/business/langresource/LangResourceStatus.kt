/*
 * Gson-read reply of getLangResource: a resource file URL and a picture file URL, each paired with
 * an MD5 string.
 */
package com.tormelin.ereader.core.business.langresource

import com.google.gson.annotations.SerializedName

data class LangResourceStatus(
    @SerializedName("ResourceUrl")
    val strResourceUrl: String = "",

    @SerializedName("FileMD5")
    val strFileMD5: String = "",

    @SerializedName("PicResourceUrl")
    val picResourceUrl: String = "",

    @SerializedName("PicFileMD5")
    val picFileMD5: String = "",
)
