/*
 * Pairs a book's identity, cover and coin cost with one chapter and its index; all fields have
 * defaults.
 */
package com.tormelin.ereader.model

data class FullBook(val bookId: String = "",
                    val bookName: String = "",
                    val author: String = "",
                    val coverUrl: String = "",
                    val needCoin: Int = 0,
                    val chapter: Chapter = Chapter(),
                    val chapterIndex: Int = 0)
