/*
 * Immutable pair of a book id and a content string, both empty by default.
 */
package com.tormelin.ereader.model

data class LocalEndBookRecommendChapterParseResult(
    val bookId: String = "",
    val content: String = ""
)
