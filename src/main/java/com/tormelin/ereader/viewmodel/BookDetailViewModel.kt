/*
 * Backs the book detail screen. Each action checks its ids, runs one repository call in launchOnIO
 * and posts the outcome to its own LiveData, with one-shot events (read, buy, bulk-buy, mark,
 * report) on SingleLiveData. The shelf list is not owned here: it is the shared
 * BookshelfRepository LiveData, so shelf changes made anywhere reach this screen.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.architecture.SingleLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookDetail
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.CommitSubCommentResultPage
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.model.LocalBookStatus
import com.tormelin.ereader.model.LocalReportCommentResult
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.CommentRepository

/**
 * Book detail screen: loads each book's detail, its shelf and read state, adds it to the shelf,
 * buys it and removes the user's own comments.
 */
class BookDetailViewModel : BaseViewModel() {
    private val bookRepository = BookRepository()
    private val commentRepository = CommentRepository()

    /**
     * Holds the latest detail load; each later load replaces it.
     */
    val detailResult: MutableLiveData<Result2<BookDetail>> = MutableLiveData()
    val bookStatus: MutableLiveData<LocalBookStatus> = MutableLiveData()
    val bookshelfList: LiveData<ArrayList<BookshelfBook>> = BookshelfRepository.getInstance().bookshelfBooksLiveData
    val markResult: SingleLiveData<String> = SingleLiveData()
    val bookDetailEvent: SingleLiveData<ReadIntentionData?> = SingleLiveData()
    val buyResult: SingleLiveData<Result2<FullBook>> = SingleLiveData()
    val bulkBuyEvent: SingleLiveData<String?> = SingleLiveData()
    val reportResult: SingleLiveData<LocalReportCommentResult> = SingleLiveData()

    fun loadBookDetail(bookId: String?) {
        // A null or blank id loads nothing and posts nothing.
        if (bookId.isNullOrBlank()) return
        launchOnIO {
            when (val result = bookRepository.getBookDetail(bookId)) {
                is RequestResult.Success -> {
                    val detail = result.value?.bookDetail
                    // Copies each comment's content into emojiContent before posting, so the list
                    // finds that field already filled. A null detail still posts a Success that
                    // carries null.
                    detail?.commentList?.forEach { it.emojiContent = it.content }
                    detailResult.postValue(Result2.Success(detail, result.description))
                }
                is RequestResult.Error -> detailResult.postValue(Result2.Failure(result.exception))
            }
        }
    }

    /** Posts whether the book is on the local shelf and whether it has a read record. */
    fun onPageResume(bookId: String?) {
        if (bookId.isNullOrBlank()) return
        launchOnIO {
            val record = BookDataManager.getReadRecord(bookId)
            bookStatus.postValue(LocalBookStatus(bookId, BookDataManager.isBookOnShelf(bookId), record != null))
        }
    }

    /** Opens the reader where the read record left off, or at the first chapter. */
    fun startRead(bookId: String, bookName: String) {
        if (bookId.isBlank()) return
        launchOnIO {
            val record = BookDataManager.getReadRecord(bookId)
            // With no record the reader opens at chapter 0, page 0. A record at chapter 12, page 3
            // gives ReadIntentionData(bookId, bookName, 12, 3).
            bookDetailEvent.postValue(
                ReadIntentionData(bookId, bookName, record?.chapterIndex ?: 0, record?.chapterPageIndex ?: 0)
            )
        }
    }

    /** Chapters are bought through the bulk-buy sheet, opened at this chapter. */
    fun buyChapter(bookId: String, chapterId: String) {
        if (bookId.isBlank()) return
        // Set with value rather than postValue, so this must run on the main thread. The bookId is
        // only checked; it is not passed on.
        bulkBuyEvent.value = chapterId
    }

    fun buy(fullBook: FullBook) {
        launchOnIO {
            // A Success posts the FullBook passed in, not the server's reply, together with the
            // reply's description.
            when (val result = bookRepository.buyFullBook(fullBook.bookId)) {
                is RequestResult.Success -> buyResult.postValue(Result2.Success(fullBook, result.description))
                is RequestResult.Error -> buyResult.postValue(Result2.Failure(result.exception))
            }
        }
    }

    fun addToBookshelf(bookId: String, chapterId: String) {
        if (bookId.isBlank()) return
        launchOnIO {
            // Only a success is posted, and it carries just the book id; a failed add posts
            // nothing.
            if (BookshelfRepository.getInstance().addBook(bookId, chapterId) is RequestResult.Success) {
                markResult.postValue(bookId)
            }
        }
    }

    /** Removes one of the user's own comments; the position is handed back so the list can drop that row. */
    fun deleteComment(commentId: String, position: Int) {
        launchOnIO {
            val result = commentRepository.commitReport(commentId)
            if (result is RequestResult.Success) {
                val message = (result.value as? CommitSubCommentResultPage)?.message
                // The message shown is the page's message, else the reply's description, else an
                // empty string.
                reportResult.postValue(LocalReportCommentResult(true, commentId, position, message ?: result.description ?: ""))
            } else {
                // Any result that is not a Success is taken as an Error here. Its exception's
                // message, or an empty string, is posted together with false.
                val message = (result as RequestResult.Error).exception?.message ?: ""
                reportResult.postValue(LocalReportCommentResult(false, commentId, position, message))
            }
        }
    }
}
