/*
 * Wraps the watch-ad task read from JSON key Video3TaskInfo.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class ReadPageWatchAdTaskPage(
    @SerializedName("Video3TaskInfo")
    val watchAdTask: ReadPageWatchAdTask = ReadPageWatchAdTask()
)
