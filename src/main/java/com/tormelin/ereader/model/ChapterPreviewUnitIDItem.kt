/*
 * Gson-mapped holder for a single UnitID string, defaulting to empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class ChapterPreviewUnitIDItem(
    @SerializedName(value = "UnitID")
    val unitID: String = ""
)
