/*
 * Room calls this pair to turn a message's PullMsgContent into one TEXT value and back; every call
 * builds a fresh Gson, so nothing is shared between calls.
 */
package com.tormelin.component.customservice.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.tormelin.component.customservice.model.PullMsgContent

/**
 * Stores PullMsgContent as its Gson JSON text in the `msg` column; a NULL column reads back as an
 * empty content.
 */
class PullMsgContentConverter {

    @TypeConverter
    fun toJson(content: PullMsgContent): String = Gson().toJson(content)

    @TypeConverter
    fun fromJson2(json: String?): PullMsgContent =
        json?.let { Gson().fromJson(it, PullMsgContent::class.java) } ?: PullMsgContent()
}
