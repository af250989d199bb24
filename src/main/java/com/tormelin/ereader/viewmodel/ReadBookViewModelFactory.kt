/*
 * Supplies ViewModelProvider with a ReadBookViewModel tied to the book ID given at construction.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * 按书籍ID创建ReadBookViewModel的ViewModelFactory
 */
class ReadBookViewModelFactory(
    private val bookId: String
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Whatever class is requested, the result is a ReadBookViewModel.
        return ReadBookViewModel(bookId) as T
    }
}
