/*
 * Drives the bulk-buy sheet. loadPage fetches the offers, purchase buys one and setAutoBuy flips
 * the book's switch; each posts a Result2 to its own LiveData behind a read-only view.
 * purchaseAfterRecharge reads the offers again, so the offer chosen before a recharge comes back
 * only when the server now marks it payable.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BulkBuyInfo
import com.tormelin.ereader.model.BulkBuyInfoPage
import com.tormelin.ereader.repository.BookRepository

/**
 * The bulk-buy sheet: the offers from a chapter on, buying one, and the book's auto-buy switch.
 */
class BulkBuyViewModel : BaseViewModel() {
    private val bookRepository = BookRepository()

    private val _pageResult = MutableLiveData<Result2<BulkBuyInfoPage>>()
    val pageResult: LiveData<Result2<BulkBuyInfoPage>> = _pageResult
    private val _buyResponse = MutableLiveData<Result2<*>>()
    val buyResponse: LiveData<Result2<*>> = _buyResponse
    private val _autoBuyResult = MutableLiveData<Result2<*>>()
    val autoBuyResult: LiveData<Result2<*>> = _autoBuyResult
    /** After a recharge: the offer chosen before it, when it can now be paid; null otherwise. */
    private val _bulkBuyInfo = MutableLiveData<BulkBuyInfo?>()
    val bulkBuyInfo: LiveData<BulkBuyInfo?> = _bulkBuyInfo

    fun loadPage(bookId: String, chapterId: String) {
        launchOnIO {
            // Every call posts exactly once: a Success with the reply's description, or a Failure
            // with its exception.
            _pageResult.postValue(
                when (val result = bookRepository.getBulkBuyInfo(bookId, chapterId)) {
                    is RequestResult.Success -> Result2.Success(result.value, result.description)
                    is RequestResult.Error -> Result2.Failure(result.exception)
                }
            )
        }
    }

    /** Buys `count` chapters from chapterId on. */
    fun purchase(bookId: String, chapterId: String, count: Int) {
        launchOnIO {
            // The Failure is typed Any so that both branches fit Result2<*>.
            _buyResponse.postValue(
                when (val result = bookRepository.bulkBuyAfterConfirmed(bookId, chapterId, count)) {
                    is RequestResult.Success -> Result2.Success(result.value, result.description)
                    is RequestResult.Error -> Result2.Failure<Any>(result.exception)
                }
            )
        }
    }

    fun purchaseAfterRecharge(bookId: String, chapterId: String, info: BulkBuyInfo) {
        launchOnIO {
            val result = bookRepository.getBulkBuyInfo(bookId, chapterId)
            // The chosen offer is matched by autoId in the freshly fetched list rather than
            // reused, so its status is the server's current one.
            val offer = (result as? RequestResult.Success)?.value?.bulkBuyInfoList?.firstOrNull { it.autoId == info.autoId }
            // Example: info has autoId 7, and the fresh list holds autoId 7 with batchBuyStatus 2,
            // so that fresh offer is posted. A status of 1, no match, or a failed fetch each post
            // null.
            _bulkBuyInfo.postValue(if (offer != null && offer.batchBuyStatus == 2) offer else null)
        }
    }

    fun setAutoBuy(bookId: String, autoBuy: Boolean) {
        launchOnIO {
            _autoBuyResult.postValue(
                when (val result = bookRepository.updateAutoBulkBuyStatus(bookId, autoBuy)) {
                    is RequestResult.Success -> Result2.Success(result.value, result.description)
                    is RequestResult.Error -> Result2.Failure<Any>(result.exception)
                }
            )
        }
    }
}
