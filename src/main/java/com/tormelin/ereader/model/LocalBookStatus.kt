/*
 * Immutable value pairing a book id with two flags, both false by default.
 */
package com.tormelin.ereader.model

data class LocalBookStatus(
    val bookId: String = "",
    val inBookshelf: Boolean = false,
    val hasReadRecord: Boolean = false
)
