/*
 * Builds a ChapterViewModel from the book's four values whatever class is asked for, so it must
 * only be given to a ViewModelProvider that requests ChapterViewModel.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Creates the ChapterViewModel of one book.
 */
class ChapterViewModelFactory(
    private val bookId: String,
    private val bookName: String,
    private val bookAuthor: String,
    private val coverUrl: String
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ChapterViewModel(bookId, bookName, bookAuthor, coverUrl) as T
    }
}
