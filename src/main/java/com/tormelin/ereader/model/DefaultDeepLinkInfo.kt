/*
 * Carries the default action read from the "DefaultNdaction" key, empty when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class DefaultDeepLinkInfo(
    @SerializedName("DefaultNdaction")
    val defaultNdAction: String = ""
)
