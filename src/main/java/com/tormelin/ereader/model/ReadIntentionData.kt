/*
 * Holds a book's id and name with a chapter and page position that both start at zero, and is
 * Serializable.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class ReadIntentionData(
    var bookId: String,
    var bookName: String,
    var chapterIndex: Int = 0,
    var chapterPageIndex: Int = 0
) : Serializable
